/*
 * A footer bar that inflates its layout and attaches a separate dispatching click listener, each
 * with its own int code, to four entries. footerEditorViewListener holds the callback that outside
 * code supplies. fadeOut plays a 250 ms alpha animation and calls back when it ends.
 */
package com.quabevik.aqua.launcher.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import app.clicks.ClickDispatcher
import app.telnodex.ClickHandler
import com.quabevik.aqua.launcher.app.view.FooterMenuCallback
import com.quabevik.aqua.launcher.app.wallpaper.DispatchingClickListener
import com.quabevik.aqua.launcher.app.wallpaper.picker.WallpaperPickerClickListener
import com.quabevik.aqua.launcher.buzzhome.R
import java.util.concurrent.TimeUnit

class FooterEditorView(context: Context, set: AttributeSet?) : ConstraintLayout(context, set, 0) {

    @JvmField
    var footerEditorViewListener: FooterMenuCallback? = null

    companion object {
        val ANIMATION_DURATION = TimeUnit.MILLISECONDS.toMillis(250)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_footer_editor_view, this, true)

        findViewById<View>(R.id.view_change_wallpaper)
            ?.setOnClickListener(WallpaperPickerClickListener(this, 1))

        findViewById<View>(R.id.view_change_icon_style)
            ?.setOnClickListener(ClickDispatcher(this, 24))

        findViewById<View>(R.id.view_advanced_customization)
            ?.setOnClickListener(DispatchingClickListener(this, 4))

        findViewById<View>(R.id.text_view_home_menu_add_screen)
            ?.setOnClickListener(ClickHandler(this, 3))
    }


    fun fadeOut(listener: () -> Unit) {
        // Cancelling any running animation first makes a repeated fadeOut restart from full
        // opacity.
        clearAnimation()
        // The fade stops at 0.05, not 0. Because fillAfter is left at its default, the view
        // returns to full opacity once the animation ends unless the listener hides it.
        val animation = AlphaAnimation(1.0f, 0.05f).apply {
            interpolator = DecelerateInterpolator()
            duration = ANIMATION_DURATION
            setAnimationListener(AnimationEndCallbackListener(listener))
        }

        startAnimation(animation)
    }

    fun setFooterEditorViewListener(listener: FooterMenuCallback) {
        footerEditorViewListener = listener
    }
}
