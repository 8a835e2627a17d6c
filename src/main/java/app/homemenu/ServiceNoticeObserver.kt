/*
 * Keeps the panel's list and its empty-text view in step with the notice adapter. Whenever the
 * data is reset, or items are inserted or removed, it re-reads the item count. It shows the list
 * and hides the empty text when there are items, and does the reverse when there are none. Range
 * changes and moves keep the count as it is, so they are not handled.
 */
package app.homemenu

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.view.homemenu.ServiceNoticePanelView

class ServiceNoticeObserver(val panel: ServiceNoticePanelView) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() {
        updateEmptyState()
    }

    override fun onItemRangeInserted(startPosition: Int, itemCount: Int) {
        updateEmptyState()
    }

    override fun onItemRangeRemoved(startPos: Int, itemCount: Int) {
        updateEmptyState()
    }

    fun updateEmptyState() {
        val count: Int = panel.noticeAdapter.itemCount
        // A count of zero counts as empty; for example, removing the last notice hides the list
        // and shows the empty text.
        val emptyState = count <= 0
        val alertList = panel.notificationList
        var alertListVisibility: Int = View.VISIBLE
        if (emptyState) {
            alertListVisibility = View.GONE
        }
        // Both views are nullable on the panel. A missing view is skipped while the other is still
        // updated.
        alertList?.visibility = alertListVisibility
        val emptyView = panel.emptyText
        var emptyViewVisibility: Int = View.GONE
        if (emptyState) {
            emptyViewVisibility = View.VISIBLE
        }
        emptyView?.visibility = emptyViewVisibility
    }
}
