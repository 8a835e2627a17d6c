/*
 * Shows a five-column grid of icon styles with apply, cancel and apply-to-all controls, plus a
 * network error view with a retry button. An IconStyleState holds the initial and current style,
 * and its onChanged callback enables the apply button only while it reports a change and the panel
 * is visible. refreshIcons resets that state from stored preferences, then either reuses the
 * existing adapter or runs an IconLoader on a background executor. The loader's callbacks post
 * progress, grid, error-view and adapter updates back to the main thread. showWithAnimation and
 * dismiss both end in refreshIcons, so each opening starts from the stored values.
 */
package com.quabevik.aqua.launcher.app.view

import app.common.launcher.core.home.HomePrefs
import app.common.launcher.core.home.StyleFrame
import app.common.launcher.core.home.iconload.IconLoadTask
import app.common.launcher.core.home.iconload.IconLoader
import app.workspaceedit.listeners.Checkable
import app.common.launcher.core.home.view.iconstyle.IconStyle
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleAdapter
import com.quabevik.aqua.launcher.view.EditorHomeScreenFader
import app.common.launcher.core.home.view.iconstyle.IconStyleState

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.common.util.ThreadPoolManager

import kotlin.math.max

class StyleIconPreviewFrame @JvmOverloads constructor(
    ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(ctx, attrs, defStyleAttr), StyleFrame {

    private var onCancelCallback: (() -> Unit)? = null
    var onFrameListener: (() -> Unit)? = null

    private val styleState = IconStyleState()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var loading = false
    private var adapter: IconStyleAdapter? = null
    /**
     * Reloads the style from storage rather than reading the selected item, so the state follows
     * whatever is stored when the callback fires.
     */
    private val adapterListener = IconStyleAdapter.ItemSelectListener { styleState.update(IconStyle.load(ctx)) }

    private lateinit var iconGrid: RecyclerView
    private var progressBar: ProgressBar? = null
    private lateinit var applyButton: View
    private lateinit var applyAllCheck: CheckBox
    private lateinit var networkErrorView: View

    override val hasChanges: Boolean get() = styleState.isChanged

    init {
        LayoutInflater.from(ctx).inflate(R.layout.layout_style_icon_preview_frame, this, true)

        val iconStyleDefault = IconStyle.load(ctx)

        applyAllCheck = findViewById<CheckBox>(R.id.check_apply_all_theme).apply {
            isChecked = iconStyleDefault.isApplyAll
        }

        findViewById<View>(R.id.check_all_icon_style)?.setOnClickListener {
            // Toggles are ignored while the progress bar shows or while loading is set; loading is
            // set only by setGridVisible(true), which is the path that shows the network error
            // view.
            if (!loading && !(progressBar?.isShown ?: false)) {
                applyAllCheck.isChecked = !applyAllCheck.isChecked
                // The preference is written before IconStyle.load so the reload sees the new
                // apply-all value.
                HomePrefs.applyAllIcons.setValue(ctx, applyAllCheck.isChecked)
                styleState.update(IconStyle.load(ctx))
            }
        }

        findViewById<View>(R.id.button_cancel)?.setOnClickListener { onCancelCallback?.invoke() }

        // Starts disabled; only styleState.onChanged and refreshIcons change it afterwards.
        applyButton = findViewById<View>(R.id.button_apply).apply { isEnabled = false }
        applyButton.setOnClickListener { notifyFrameListener() }

        iconGrid = findViewById<RecyclerView>(R.id.recycler_view_grid_icon).apply {
            setHasFixedSize(true)
            layoutManager = GridLayoutManager(ctx, 5)
            addItemDecoration(SpacingDecoration())
        }

        progressBar = findViewById(R.id.progress)
        findViewById<View>(R.id.icon_style_menu_header)
        networkErrorView = findViewById(R.id.network_error_view)
        findViewById<View>(R.id.border)

        // Both fields start equal, so the panel opens with no pending change.
        styleState.current = iconStyleDefault
        styleState.initial = iconStyleDefault
        styleState.onChanged = { setApplyEnabled(styleState.isChanged) }

        // Network error view initialization
        findViewById<TextView>(R.id.itemicon_error_title).text =
            ctx.getString(R.string.wallpaper_browse_network_connection_error_msg_title)
        findViewById<ImageView>(R.id.itemicon_error_image).setImageResource(R.drawable.noti_icon_1)
        findViewById<TextView>(R.id.itemicon_error_message).apply {
            text = ctx.getString(R.string.itemicon_network_connection_error_msg)
            visibility = View.INVISIBLE
            // Hidden with zero height, so the message takes no space in the error layout.
            height = 0
        }
        findViewById<Button>(R.id.itemicon_retry_button).apply {
            text = ctx.getString(R.string.itemicon_network_connection_error_retry_button_title)
            setOnClickListener { refreshIcons() }
        }
    }

    fun setOnCancelCallback(callback: () -> Unit) {
        onCancelCallback = callback
    }

    override fun notifyFrameListener() { onFrameListener?.invoke() }

    /**
     * Resets the checkbox, the apply button and both style fields, and hides the error view,
     * before deciding whether to load.
     */
    fun refreshIcons() {
        val style = IconStyle.load(context)

        applyAllCheck.isChecked = style.isApplyAll
        applyButton.isEnabled = false
        setGridVisible(false)

        styleState.current = style
        styleState.initial = style

        // A hidden panel stops here, with its state reset but nothing loaded; dismiss relies on
        // this.
        if (visibility == GONE) return

        val lastTime = HomePrefs.refreshTime.getValue(context)
        val currentTime = System.currentTimeMillis()
        val refreshIntervalSec = context.resources.getInteger(R.integer.iconstyle_refresh_interval)
        // For example, with lastTime 1000 and an interval of 600, a reload is forced only once
        // currentTime exceeds 1600.
        val isTimeOver = currentTime > lastTime + refreshIntervalSec

        val currentAdapter = adapter
        // The cached adapter is reused only if it has items and the interval has not passed;
        // otherwise the loader runs.
        if (currentAdapter != null && currentAdapter.items.isNotEmpty() && !isTimeOver) {
            scrollToChecked()
        } else {
            setLoading(true)
            val loader = IconLoader(
                context,
                { result ->
                    mainHandler.post {
                        // Callbacks may arrive off the main thread, so every view change is
                        // posted; the posts run in order, so the grid is shown before the new
                        // adapter is attached.
                        setLoading(false)
                        setGridVisible(false)
                    }
                    // An empty result keeps whatever adapter the grid already had.
                    if (result.isNotEmpty()) {
                        mainHandler.post {
                            adapter = IconStyleAdapter(context, result).also {
                                it.listener = adapterListener
                            }
                            iconGrid.adapter = adapter
                        }
                    }
                },
                {
                    // Hides the progress bar and shows the error view in place of the grid, which
                    // also sets loading.
                    mainHandler.post {
                        setLoading(false)
                        setGridVisible(true)
                    }
                },
                {
                    mainHandler.post {
                        // Redraws the existing items without replacing the adapter.
                        adapter?.notifyDataSetChanged()
                    }
                }
            )
            // isTimeOver is handed to the task together with the loader.
            ThreadPoolManager.getGeneralExecutor().execute(IconLoadTask(loader, isTimeOver))
        }
    }

    private fun scrollToChecked() {
        adapter?.notifyDataSetChanged()
        // Yields -1 when there is no adapter or no checked item; max clamps that to 0, so the grid
        // scrolls to the top.
        val checkedPosition = adapter?.items?.indexOfFirst { it is Checkable && it.isChecked() } ?: -1
        iconGrid.scrollToPosition(max(checkedPosition, 0))
    }

    fun showWithAnimation() {
        val anim = EditorHomeScreenFader.makeFadeInAnimation()
        visibility = VISIBLE
        startAnimation(anim)
        refreshIcons()
    }

    private fun setGridVisible(enabled: Boolean) {
        // loading mirrors the error view's visibility and is what the apply-all click checks.
        loading = enabled
        networkErrorView.visibility = if (loading) VISIBLE else GONE
        iconGrid.visibility = if (loading) GONE else VISIBLE
    }

    override fun onCancel() {
        // When the state reports a change, the current style's id and apply-all flag are written
        // to preferences before the listener is notified.
        if (styleState.isChanged) {
            styleState.current?.let {
                HomePrefs.iconStyleId.setValue(context, it.styleId)
                HomePrefs.applyAllIcons.setValue(context, it.isApplyAll)
                scrollToChecked()
            }
        }
        notifyFrameListener()
    }

    private fun setApplyEnabled(enabled: Boolean) {
        // A hidden panel never enables the button, even with a pending change.
        applyButton.isEnabled = enabled && visibility == VISIBLE
    }

    private fun setLoading(enabled: Boolean) {
        // INVISIBLE keeps the views' space in the layout, unlike the GONE used for the error view.
        progressBar?.visibility = if (enabled) VISIBLE else INVISIBLE
        iconGrid.visibility = if (enabled) INVISIBLE else VISIBLE
    }

    fun dismiss(listener: (() -> Unit)?) {
        // Hiding first makes refreshIcons return after resetting state, without starting a load.
        visibility = GONE
        listener?.invoke()
        refreshIcons()
    }

    private class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // One pixel on each side leaves two pixels between neighbouring cells.
            outRect.set(1, 1, 1, 1)
        }
    }
}
