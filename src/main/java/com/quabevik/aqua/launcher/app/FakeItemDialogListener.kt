/*
 * Handles the two outcomes of a BriroZo dialog for a fake item. onReady removes the item's view
 * from its parent, deletes the tagged item from storage and dismisses the dialog.
 * onReadyWithPackage opens the market page for the package, adding a campaign parameter when one
 * applies, then dismisses the dialog and logs a download event under the tracking key.
 */
package com.quabevik.aqua.launcher.app

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.ShortcutItem
import jp.co.weltalin.android.ult.UltConst
import com.quabevik.aqua.launcher.app.shrunk.e_2
import app.quasalio.UltTracker
import java.util.Objects

class FakeItemDialogListener(private val activity:HomeActivity,
                             private val trackingKey: UltConst.Key,
                             private val itemView: View?) : BriroZoDialog.BriroZoCallback {
    override fun onReady(dialog: BriroZoDialog?) {
        val itemViewParent = itemView?.parent
        // Removal and deletion happen only while the view is attached to a ViewGroup; a null or
        // detached view skips both, and the dialog is still dismissed.
        if(itemViewParent is ViewGroup) {
            itemViewParent.removeView(itemView)
            val item = itemView?.tag as? AbsItem
            if(item != null) {
                LauncherApplication.getInstance().itemDao.delete(item)
            }
        }

        // The dialog is dismissed only when the activity has a dialog manager, and the manager
        // itself isn't used.
        activity.dialogManager?.let {
            e_2.safeDismiss(dialog)
        }
    }

    override fun onReadyWithPackage(dialog: BriroZoDialog, fakeItemPackageName: String) {
        val fakeable = dialog.fakeable  ?: return

        var promotionParam: String? = null

        // A shortcut whose original intent has the QR reader action gets a fixed parameter. Every
        // other case looks up the package in the campaign table, and that lookup can return null.
        if (fakeable is ShortcutItem) {
            val item = fakeable
            val intent = item.originalIntent
            promotionParam = if (intent != null && TextUtils.equals(intent.action, "jp.co.weltalin.android.ybrowser.YBrowserMain.qrreader")) {
                "buzzbrowser_qr_shortcut"
            } else {
                PromotionConstants.packageCampaignParams[fakeItemPackageName]
            }
        } else {
            promotionParam = PromotionConstants.packageCampaignParams[fakeItemPackageName]
        }

        // With no parameter, the market page opens through the overload that takes only the
        // package.
        if (promotionParam != null) {
            LauncherApplication.getInstance().openMarketPageWithSource(fakeItemPackageName, promotionParam)
        } else {
            LauncherApplication.getInstance().openMarketPageWithSource(fakeItemPackageName)
        }

        activity.dialogManager?.let {
            e_2.safeDismiss(dialog)
        }

        // The event label joins the download value and the package name with a colon.
        UltTracker.logEventSingle(activity, UltConst.PageType.HOMESCREEN, UltConst.EventName.FAKE_DLG, trackingKey.value,
                UltConst.Slk.DOWNLOAD.value + ":" + fakeItemPackageName)

        Objects.requireNonNull(LauncherApplication.getInstance().homepackbuzzStatsDelegator)
    }
}
