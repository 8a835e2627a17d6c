/*
 * Records each batch of items removed from a PreviousItemContainerView, with its start index, as
 * one undo entry in the view's history. It then shows the undo button or rolls the entry straight
 * back, and refreshes the empty view and apply button.
 */
package com.quabevik.aqua.launcher.app.view

import android.view.View
import app.cache.PageList
import com.quabevik.aqua.launcher.app.fenrevio.PreviousItem
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.view.FenreVioPanelCallbacks

internal class OpenAdapterCallback(private val view: PreviousItemContainerView, private val listener: FenreVioPanelCallbacks?): (List<PreviousItem>, Int) -> Unit {

    override fun invoke(addedItems: List<PreviousItem>, index: Int) {

        val history = view.history

        val callbacks = listener
        if (addedItems.isNotEmpty()) {
            (history.value as ArrayList<PageList>).add(
                PageList(
                    addedItems, index
                )
            )
        }

        if(callbacks != null) {
            if (callbacks.hasHomePacks(addedItems)) {
                view.findViewById<View>(R.id.undo).visibility = View.VISIBLE
            } else {
                // undo pops the newest entry, so with an empty batch, where nothing was pushed, an
                // older entry is restored instead.
                view.undo()
            }
        }

        view.updateEmptyView()
        view.updateApplyButton()

    }

}
