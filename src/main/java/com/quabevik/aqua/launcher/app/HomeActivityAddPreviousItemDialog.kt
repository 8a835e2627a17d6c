/*
 * Builds and shows a confirmation dialog for previous fenrevio items. OK hands the items to the
 * activity, and Cancel shows a follow-up message unless the suggestion dialog is up. The shown
 * page, each button click and the dismissal all go to UltTracker under the PREVIOUS_ITEMS_DIALOG
 * page type.
 */
package com.quabevik.aqua.launcher.app

import android.app.Dialog
import android.content.DialogInterface
import com.quabevik.aqua.launcher.app.fenrevio.PreviousItem
import com.quabevik.aqua.launcher.app.view.PreviousItemContainerView
import com.quabevik.aqua.launcher.buzzhome.R
import app.dialog.ButtonDialogBuilder
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import app.quasalio.UltTracker
import com.quabevik.common.ui.dialog.DialogUtils

/**
 * Offers to add previous fenrevio items. onCompleted gets the shown dialog, or null when the list
 * is empty.
 */
internal class HomeActivityAddPreviousItemDialog(
        private val activity: HomeActivity,
        private val onCompleted: (Dialog?) -> Unit,
        private val isForceStopLockScreen: Boolean) : (List<PreviousItem>) -> Unit {
    override fun invoke(previousFenrevioItems: List<PreviousItem>) {
        // Reset before the empty check, so the pending-click flag clears even when no dialog is
        // shown.
        activity.isPendingClick = false
        if (previousFenrevioItems.isEmpty()) {
            onCompleted.invoke(null)
            return
        }
        val builder = ButtonDialogBuilder(activity)
        builder.setTitle2(R.string.add_previous_item_dialog_title)
        builder.setTitle3(R.string.add_previous_item_dialog_messege)
        // Turns the builder's cancelable flag off, so the user must pick one of the two buttons.
        builder.params.cancelable = false
        val buttonsBuilder = builder.setNegativeButton(R.string.cancel, { di, which ->
                    UltTracker.logClickWithDefaults(activity, PageType.PREVIOUS_ITEMS_DIALOG, Sec.DIALOG, Slk.CANCEL)
                    // While the home-setting suggestion dialog is showing, Cancel only marks the
                    // activity active and shows neither follow-up message.
                    val controller = activity.homeSettingSuggestionController
                    if (controller != null && controller.dialogShowing) {
                        activity.isActive = true
                        return@setNegativeButton
                    }
                    // The constructor flag picks the follow-up: the force-stop lock-screen message
                    // when true, otherwise the previous-fenrevio snackbar.
                    if (isForceStopLockScreen) {
                        activity.showForceStopLockScreenMessage()
                    } else {
                        activity.showPreviousFenrevioSnackbar()
                    }
                }).setPositiveButton(R.string.ok, { di, which -> onPreviousItemsOkClicked(activity, previousFenrevioItems, di, which) })
        // Clears the page's tracker sender on any dismissal, whichever button closed the dialog.
        buttonsBuilder.params.dismissListener = DialogInterface.OnDismissListener { UltTracker.clearSender(PageType.PREVIOUS_ITEMS_DIALOG) }
        val dialog = buttonsBuilder.create()
        DialogUtils.safeShow(dialog)
        UltTracker.logViewForType(activity, PageType.PREVIOUS_ITEMS_DIALOG)
        // onCompleted gets the dialog after safeShow without any check that it actually appeared.
        onCompleted.invoke(dialog)
    }

    companion object {
        /**
         * OK handler: refreshes the previous items with OpenFrom.DOWNLOAD_THEME, then logs the OK
         * click.
         */
        fun onPreviousItemsOkClicked(activity: HomeActivity, previousFenrevioItems: List<PreviousItem>, di: DialogInterface?, which: Int) {
            activity.refreshPreviousItems(previousFenrevioItems, PreviousItemContainerView.OpenFrom.DOWNLOAD_THEME)
            UltTracker.logClickWithDefaults(activity, PageType.PREVIOUS_ITEMS_DIALOG, Sec.DIALOG, Slk.OK)
        }
    }
}
