/*
 * Handles two clicks by kind: 0 appends the payload as a hashtag on the upload form, and any other
 * value moves a whole page of PreviousItemAdapter into the selection when its header is tapped.
 */
package com.quabevik.aqua.launcher.app.fenrevio

import android.view.View
import java.util.ArrayList

class PreviousFenrevioClickListener(
    val target: Any?, val payload: Any?, val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                (target as FenrevioUploadFormPanel).appendHashtag(payload as String)
            }

            else -> {
                val holder = target as PreviousItemAdapter.HeaderViewHolder
                val adapter = payload as PreviousItemAdapter

                val item = holder.itemView.tag as PreviousItem

                // A header already in the selection is ignored.
                if (adapter.selectedItems.contains(item)) {
                    return
                }

                // Move every item of the clicked page into the selection
                val selectedPageItems = ArrayList<PreviousItem>().apply {
                    adapter.items.forEach { fetchItem ->
                        if(fetchItem.getItemPage() == item.getItemPage()) {
                            add(fetchItem)
                        }
                    }
                }

                // The start index is taken before removal, then the page's rows leave items, join
                // selectedItems and are reported as one removed range.
                val startPos = adapter.items.indexOf(selectedPageItems[0])
                adapter.items.removeAll(selectedPageItems)
                adapter.selectedItems.addAll(selectedPageItems)
                adapter.notifyItemRangeRemoved(startPos, selectedPageItems.size)

                adapter.onItemClick.invoke(selectedPageItems, startPos)
            }
        }
    }
}
