/*
 * Opens the activity's add-previous-item dialog, passing the stored result's isOverwrite flag
 * first and the caller's confirm flag second.
 */
package com.quabevik.aqua.launcher.app

import com.quabevik.aqua.launcher.app.fenrevio.AppliedFenrevioSuccessInfo

internal class HomeActivityShowAddPreviousItemAction(
        private val activity: HomeActivity,
        private val result: AppliedFenrevioSuccessInfo) : (Boolean) -> Unit {
    override fun invoke(confirm: Boolean) {
        val add = result.isOverwrite
        activity.showAddPreviousItemDialog(add, confirm)
    }
}
