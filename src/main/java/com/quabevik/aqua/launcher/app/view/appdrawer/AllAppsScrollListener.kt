/*
 * On every scroll state change of the app drawer list, clears the adapter's pending new items and
 * resets its animation base count to zero.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import androidx.recyclerview.widget.RecyclerView

class AllAppsScrollListener(private val recyclerView: AllAppsRecyclerView) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        this.recyclerView.run {
            appDrawerAdapter?.run {
                newItems.clear()
                animationBaseCount = 0
            }
        }
    }
}
