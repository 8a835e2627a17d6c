/*
 * Opens the search page of one trending word: each click parses the item's url into a Uri and
 * hands it to the panel's openSearchUri.
 */
package app.launcher.home.core.base.search

import android.net.Uri
import android.view.View
import com.quabevik.aqua.launcher.app.view.SearchPanelView
import jp.co.weltalin.android.saloon.util.BuzzWordItem

/** Opens a trending word's search page. */
class SuddenWordClickListener(private val panel: SearchPanelView, private val item: BuzzWordItem) : View.OnClickListener {
    override fun onClick(v: View) {
        SearchPanelView.openSearchUri(panel, Uri.parse(item.url))
    }
}
