/*
 * Opens a browser search described by a YBrowserSearch. If the browser is missing, it shows an
 * install dialog; if the browser is too old, it shows an update dialog. Otherwise it starts the
 * search intent and logs the click. Both dialogs go through showDialog, which inflates the given
 * layout and wires the action button to a store intent. Tracking codes are attached to the action
 * button and to the cancel path. The install check runs first, so isUpdateRequired is only asked
 * once the browser is known to be installed.
 */
package jp.co.weltalin.android.saloon.ybrowser

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import com.quabevik.aqua.launcher.app.CancelActionListener2
import com.quabevik.aqua.launcher.app.wallpaper.DispatchingClickListener
import app.dialog.AlertController2
import jp.co.weltalin.android.ult.UltConst
import com.quabevik.common.ui.dialog.DialogUtils
import app.util.LauncherUtils
import app.quasalio.UltTracker
import app.effect.FileUtils2

object YBrowserSearchLauncher {

    // Offers to install or update the browser when needed, otherwise starts the search.
    @JvmStatic
    fun openSearch(context: Context, search: YBrowserSearch) {

        if (!FileUtils2.isYBrowserInstalled()) {
            // The referrer suffix comes from the section value, so each search kind tags its
            // install link without needing its own store intent.
            val storeUrl = "market://details?id=jp.co.weltalin.android.ybrowser&referrer=buzzbrowser_search_" + search.ultSection.value
            showDialog(context,
                search.getInstallLayoutId(),
                search.getInstallCancelButtonId(),
                search.getInstallButtonId(),
                Intent("android.intent.action.VIEW", Uri.parse(storeUrl)),
                search.ultSection, UltConst.Slk.CANCEL_INSTALL_YBRWOSER, UltConst.Slk.INSTALL_YBRWOSER
            )
        } else if (search.isUpdateRequired(context)) {
            // Unlike the install branch, the update branch takes its store intent from the search
            // object itself.
            val marketIntent = search.createMarketIntent()
            showDialog(context,
                search.getUpdateLayoutId(),
                search.getUpdateCancelButtonId(),
                search.getUpdateButtonId(),
                marketIntent,
                search.ultSection, UltConst.Slk.CANCEL_UPDATE_YBRWOSER, UltConst.Slk.UPDATE_YBRWOSER
            )
        } else {
            val searchIntent = search.createSearchIntent()
            // The click is logged only when startActivitySafely reports that the activity started,
            // so failed launches leave no RUN_APP record.
            if (LauncherUtils.startActivitySafely(context, searchIntent, true)) {
                UltTracker.logClickWithDefaults(context, UltConst.PageType.YAHOO_SEARCH, search.ultSection, UltConst.Slk.RUN_APP)
            }
        }

    }

    @SuppressLint("InflateParams")
    @JvmStatic
    fun showDialog(context: Context,
                   layout: Int, cancelBtn: Int, actionBtn: Int, intent: Intent, sec: UltConst.Sec,
                   cancelSlk: UltConst.Slk, actionSlk: UltConst.Slk) {

        val builder = AlertController2.Builder(context)
        // Inflated without a parent because the view is handed to the dialog as its custom view;
        // the lint annotation silences the warning about that.
        val dialogView = LayoutInflater.from(context).inflate(layout, null, false)
        val params = builder.params
        params.customView = dialogView
        // Cancelling the dialog by other means than the buttons is tracked with the cancel code
        // passed in.
        params.cancelListener = CancelActionListener2(context, sec, cancelSlk, 2)

        // The dialog must exist before the listeners are attached, since both button listeners
        // take it as an argument.
        val dialog = builder.create()
        // The action button gets the store or search intent together with the dialog, the section
        // and the action tracking code.
        val clickListener = SearchClickListener(context, intent, dialog, sec, actionSlk)
        dialogView.findViewById<View>(actionBtn).setOnClickListener(clickListener)
        dialogView.findViewById<View>(cancelBtn).setOnClickListener(DispatchingClickListener(dialog, 8))
        DialogUtils.safeShow(dialog)
    }

}
