package app.launcher.home.core.base.search

import android.view.View
import com.quabevik.aqua.launcher.app.view.SearchPanelView
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.saloon.ui.SearchActivity
import jp.co.weltalin.android.saloon.ybrowser.YBrowserSearchLauncher
import jp.co.weltalin.android.saloon.ybrowser.YBrowserVoiceSearch

/** The search panel's logo (the portal page), voice icon (voice search) and search box (the search screen). */
class SearchPanelClickListener(private val panel: SearchPanelView) : View.OnClickListener {
    override fun onClick(v: View) {
        when (v.id) {
            R.id.y_logo -> SearchPanelView.openSearchUri(panel, SearchPanelView.YAHOO_URL)
            R.id.voice_icon -> YBrowserSearchLauncher.openSearch(panel.context, YBrowserVoiceSearch)
            // 5: opened from the buzz-word panel ("saloon_buzzmenu")
            R.id.search_container -> SearchActivity.start(panel.context, 5)
        }
    }
}
