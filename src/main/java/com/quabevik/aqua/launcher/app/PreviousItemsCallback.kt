package com.quabevik.aqua.launcher.app

import android.widget.Toast
import com.quabevik.aqua.launcher.app.fenrevio.PreviousItem
import com.quabevik.aqua.launcher.app.view.PreviousItemContainerView
import com.quabevik.aqua.launcher.buzzhome.R

/**
 * Receives the previous fenrevio items once they are loaded. An empty list only shows a toast and
 * opens no panel.
 */
class PreviousItemsCallback(
    private val activity: HomeActivity
) : (List<PreviousItem>) -> Unit {

    override fun invoke(previousFenrevioItems: List<PreviousItem>) {
        // Cleared before the empty check, so the pending-click state is reset on both outcomes.
        activity.isPendingClick = false

        if (previousFenrevioItems.isNotEmpty()) {
            activity.refreshPreviousItems(previousFenrevioItems, PreviousItemContainerView.OpenFrom.BACKUP)
        } else {
            Toast.makeText(activity, R.string.nothing_previous_items, Toast.LENGTH_LONG).show()
        }
    }
}
