/*
 * Routes clicks by kind: 0 removes a hashtag from the upload form, 1 confirms a panel selection
 * and starts the preview download, and any other value moves a tapped content row of
 * PreviousItemAdapter into its selection. The untyped owner and payload are cast per kind, so they
 * must match.
 */
package com.quabevik.aqua.launcher.app.fenrevio

import android.view.View
import com.quabevik.aqua.launcher.app.view.FenrevioPanelSelectView
import com.quabevik.aqua.launcher.app.view.PanelSettingView
import java.util.ArrayList

class FenrevioPanelClickListener(
    val owner: Any?, val payload: Any?, val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                HashtagViewClickHandler.onHashtagRemoveClick(owner as FenrevioUploadFormPanel, payload as String, v)
            }

            1 -> {
                val holder = owner as FenreVioHolder
                val panelSelectView = payload as FenrevioPanelSelectView
                // Both !! throw if the holder has no preview state or settings view; the page
                // order is set before switching to Preview and starting the download.
                holder.previewState!!.pageOrder = panelSelectView.getSelectedIndexes()
                holder.panelSettingView!!.setMode(PanelSettingView.Mode.Preview)
                holder.downloadResources(null)
            }

            else -> {
                val holder = owner as PreviousItemAdapter.ContentViewHolder
                val adapter = payload as PreviousItemAdapter

                val item = holder.itemView.tag as PreviousItem

                // Rows already selected are ignored, so a second tap changes nothing.
                if (adapter.selectedItems.contains(item)) {
                    return
                }

                adapter.selectedItems.add(item)

                val selectedPageItems = ArrayList<PreviousItem>().apply {
                    adapter.items.forEach { fetchItem ->
                        if (fetchItem.getItemPage() == item.getItemPage()) {
                            add(fetchItem)
                        }
                    }
                }

                val pageCnt = selectedPageItems.size

                val headerItem = selectedPageItems.firstOrNull { it.isHeaderItem() }

                val itemList = mutableListOf(item)
                var startPos = adapter.items.indexOf(item)

                // The page's header goes along when this is its last remaining item
                if(pageCnt == 2 && headerItem != null) {
                    itemList.add(0, headerItem)
                    startPos = adapter.items.indexOf(headerItem)
                }

                adapter.items.removeAll(itemList)
                // startPos is read before removeAll, so it names where the removed range began.
                adapter.notifyItemRangeRemoved(startPos, itemList.size)
                adapter.selectedItems.addAll(itemList)

                adapter.onItemClick.invoke(itemList, startPos)
            }
        }
    }
}

/**
 * Click handling for the hashtag views of the fenrevio upload form.
 */
object HashtagViewClickHandler {
    /**
     * Drops the tag from the hashtags sent with the upload and hides the tapped hashtag view.
     */
    @JvmStatic
    fun onHashtagRemoveClick(panel: FenrevioUploadFormPanel, tag: String, view: View) {
        panel.hashtags = panel.hashtags - tag
        // A new collection is assigned to hashtags rather than changed in place; the tapped view
        // is hidden, not removed.
        view.visibility = View.GONE
    }
}
