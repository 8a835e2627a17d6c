/*
 * When the out animation ends, swaps the search text to the new string and plays the in animation,
 * so the text fades out and back in.
 */
package app.search2

import android.view.animation.Animation

internal class PlaceholderAnimationListener(
        private val placeholder: PlaceholderViews,
        private val text: String?
): Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationRepeat(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        // A null text keeps the current words but still plays the in animation.
        text?.let {
            placeholder.searchText?.text = it
        }
        placeholder.searchText?.startAnimation(placeholder.inAnimation)
    }
}
