/*
 * Holds a possibly null view, a visibility callback, and two end-margin pixel sizes from dimension
 * resources, each 0 when the view is null.
 */
package app.anim2

import android.view.View
import com.quabevik.aqua.launcher.buzzhome.R

class SearchTextMarginHolder(val view: View?, val onVisibilityChanged: (Boolean) -> Unit) {

    val endMarginDiff = view?.resources?.getDimensionPixelSize(R.dimen.search_text_view_end_margin_diff) ?: 0
    val endMarginFill = view?.resources?.getDimensionPixelSize(R.dimen.search_text_view_end_margin_fill) ?: 0
}
