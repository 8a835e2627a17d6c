/*
 * Custom layout with apply and cancel buttons around a wallpaper selection, driven by a
 * WallpaperApplyListener. setWallpaperDesktopViewApplyListener installs callbacks so that change
 * notifications toggle the apply button. Pressing apply, or dismissing with a pending change,
 * passes the selected image to the listener's onChangeListener. Cancel only forwards to
 * cancelCallback.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.quabevik.aqua.launcher.app.Dismissible
import com.quabevik.aqua.launcher.buzzhome.R

class WallpaperView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs, 0), Dismissible {
    private lateinit var cancelButton: View
    private lateinit var applyButton: View
    private var applyListener: WallpaperApplyListener? = null
    var cancelCallback: (() -> Unit)? = null
    private var frameListener: (() -> Unit)? = null

    init {
        inflateContentView(context)
        findViews()
    }

    private fun inflateContentView(context: Context) {
        inflate(context, R.layout.layout_wallpaper_view, this)
    }

    private fun findViews() {
        cancelButton = findViewById<View>(R.id.button_cancel).also {
            it.setOnClickListener { onClickCancel() }
        }
        applyButton = findViewById<View>(R.id.button_apply).also {
            // Starts disabled until the listener reports a change through onChangeAction.
            it.isEnabled = false
            it.setOnClickListener {
                applyChange()
            }
        }
    }

    private fun onClickCancel() {
        cancelCallback?.invoke()
    }

    private fun applyChange() {
        applyListener?.let {
            val selectedImage = it.selectedImage
            // Apply does nothing unless a selection exists that differs from the original; it
            // neither hides the view nor resets the listener.
            if (!it.hasChanged() || selectedImage == null) {
                return
            }
            it.onChangeListener?.invoke(selectedImage)
        }
    }

    // Enabled only while this view itself is visible
    fun updateApplyButton(enable: Boolean) {
        applyButton.isEnabled = enable && visibility == View.VISIBLE
    }

    fun getGalleryFragment(): GalleryWallpaperFragment? {
        // Returns null when the context is not a FragmentActivity or the frame holds a different
        // fragment type.
        val activity = context as? FragmentActivity
        return activity?.supportFragmentManager?.findFragmentById(R.id.fragment_frame_content_wallpaper) as? GalleryWallpaperFragment
    }

    fun switchButtons(isGallery: Boolean) {
        applyButton.visibility = if (isGallery) View.VISIBLE else View.GONE
        cancelButton.visibility = if (isGallery) View.VISIBLE else View.GONE
    }

    override fun dismiss() {
        val listener = applyListener
        // Dismissing commits a pending change as apply would, then runs frameListener, shows both
        // buttons again and clears the gallery search history.
        if (listener != null && listener.hasChanged()) {
            val image = listener.selectedImage
            if (image != null) {
                listener.onChangeListener?.invoke(image)
            }
        }
        frameListener?.invoke()
        switchButtons(true)
        getGalleryFragment()?.resetSearchHistory()
    }

    /**
     * True only while a change is pending; with no listener set it is false.
     */
    override fun canDismiss(): Boolean {
        return applyListener?.hasChanged() ?: false
    }

    fun setOnCancelCallback(cancelCallback: () -> Unit) {
        this.cancelCallback = cancelCallback
    }

    fun setOnFrameListener(frameListener: (() -> Unit)?) {
        this.frameListener = frameListener
    }

    fun setWallpaperDesktopViewApplyListener(applyListener: WallpaperApplyListener?) {
        this.applyListener = applyListener
        applyListener?.apply {
            // Replaces any action set earlier through setOnChange; re-checking hasChanged on each
            // notification also turns the button off when the selection returns to the original.
            onChangeAction = {
                updateApplyButton(hasChanged())
            }
            onDisableAction = {
                applyButton.isEnabled = false
            }
        }
    }

}
