/*
 * Finds the search bar's text view and loads the in and out animations used when its placeholder
 * text changes.
 */
package app.search2

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.quabevik.aqua.launcher.buzzhome.R

class PlaceholderViews(view: View?) {
    @JvmField
    val searchText: TextView?
    @JvmField
    val outAnimation: Animation
    @JvmField
    val inAnimation: Animation

    init {
        val context = view?.context
        // A null view leaves searchText null, and listeners then skip the text change and
        // animation.
        searchText = view?.findViewById<TextView>(R.id.search_text)
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.omnibox_placeholder_out)
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.omnibox_placeholder_in)
    }
}
