/*
 * Routes app drawer item events into the owning recycler view: taps go to its click listener,
 * while long presses open the item menu and start a drag.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.view.View
import com.quabevik.aqua.launcher.model.AbsItem
import logging.ErrorLogger

class AllAppsItemListener(private val recyclerView: AllAppsRecyclerView) : AppsRecyclerAdapter.AppDrawerActionListener {

    override fun onItemClick(view: View) {
        recyclerView.itemClickListener?.onClick(view)
    }

    override fun onItemLongClick(view: View) = recyclerView.run {
        // Cleared so AllAppsTouchListener watches the following moves again, and moving past the
        // slop closes the menu opened below.
        dragEnabled = false
        menuOpener.invoke(view)
        pendingDragView = view

        with(recyclerView) {
            try {
                (view.tag as? AbsItem)?.let {
                    // Only a view tagged with an AbsItem starts a drag.
                    dragController?.startDragFromView(view, this, it)
                }
            } catch (e: IllegalArgumentException) {
                ErrorLogger.logException(e)
            }

            Unit
        }
    }
}
