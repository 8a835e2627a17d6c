/*
 * Holds optional editor header and footer views and gives a shared fade-in animation factory.
 */
package com.quabevik.aqua.launcher.view

import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import com.quabevik.aqua.launcher.app.view.FooterEditorHomeScreenView
import com.quabevik.aqua.launcher.app.view.HeaderEditorHomeScreenView
import java.util.concurrent.TimeUnit

class EditorHomeScreenFader(
    val header: HeaderEditorHomeScreenView?,
    val footer: FooterEditorHomeScreenView?) {

    companion object {
        /**
         * This is 190 ms, since the value is converted from milliseconds to milliseconds.
         */
        val FADE_DURATION = TimeUnit.MILLISECONDS.toMillis(190)

        fun makeFadeInAnimation(): AlphaAnimation {
            // Each call returns a new animation, so callers never share animation state.
            return AlphaAnimation(0.05f, 1.0f).apply {
                interpolator = DecelerateInterpolator()
                duration = FADE_DURATION
            }
        }
    }

    /**
     * Reads false when there is no footer.
     */
    val isFooterOpened : Boolean get() = footer?.isShowing ?: false
}
