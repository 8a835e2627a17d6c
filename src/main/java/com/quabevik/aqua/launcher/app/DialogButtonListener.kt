/*
 * Handles button clicks for three dialogs, chosen by the type given at construction: 0 is the
 * workspace lock confirmation, 1 opens the login page, and any other value cancels clearing the
 * search history. Only type 0 checks which button was pressed.
 */
package com.quabevik.aqua.launcher.app

import android.content.Context
import android.content.DialogInterface
import app.dialog.AlertController2
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.UltConst

class DialogButtonListener(val context: Context, val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type) {
            0 -> {
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        HomePrefs.WORKSPACE_DISPLAY_OPTION_LOCK_WORKSPACE.setValue(context, true)
                        // The cast assumes the type 0 dialog is an AlertController2; its checkbox
                        // state decides whether this notice is suppressed from now on.
                        if ((dialog as AlertController2).checked) {
                            LauncherPrefsKeys.NoticePrefs.NOTIMSG_DONTSHOW_PREFS_LOCK_SCREEN.setValue(context, true)
                        }
                    }

                    else -> return
                }
            }

            1 -> {
                HomepackbuzzActivity.Launcher.openActivity(
                    context,
                    null,
                    context.getString(
                        R.string.homepackbuzz_service_host
                    ).let { "https://$it/login" },
                    null
                )
            }

            else -> {
                // Every button of this dialog logs the cancel click; dialog must be non-null here
                // or the !! throws.
                UltTracker.logClickWithDefaults(context, UltConst.PageType.APP_SEARCH_PANEL, UltConst.Sec.APP_SRCH, UltConst.Slk.CLEAR_SEARCH_HISTORY_CANCEL)
                dialog!!.cancel()
            }
        }
    }
}
