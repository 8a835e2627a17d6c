/*
 * Turns selrovel dialog and notification broadcasts into usage log events. An incoming action must
 * be non-empty and carry the selrovel prefix. The key_id extra is then resolved through
 * LauncherHelper into a Context and a string map, and the action chooses between a click or a view
 * event on the power-connect dialog or notification page. Broadcasts lacking key_id, or with an
 * unknown action under the prefix, log nothing.
 */
package jp.co.weltalin.android.saloon.selrovel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import jp.co.weltalin.android.ult.UltConst
import app.launcher.LauncherHelper
import app.quasalio.UltTracker

/**
 * SelroVel のダイアログ・通知の利用状況ログ
 */
class SelroVelLoggerReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return

        val intentAction = intent.action
        if (intentAction.isNullOrEmpty()) return

        // Only broadcasts under the selrovel action prefix are logged, and anything else is
        // ignored.
        if (!intentAction.startsWith("jp.co.weltalin.android.lib.selrovel.")) return

        val contextId = intent.getStringExtra("key_id")
        if (contextId != null) {
            // This local shadows the context parameter, so from here context means the helper, not
            // the receiver's Context.
            val context = LauncherHelper(context, contextId, 15)
            // Kind 15 holds the Context and a map with the id.
            val logContext = context.primary as Context
            @Suppress("UNCHECKED_CAST")
            val customKey = context.secondary as Map<String, String>
            // The three dialog taps map to OK, NEGATIVE and NEUTRAL; a notification tap is logged
            // as OK on the notification section.
            when(intentAction) {
                "jp.co.weltalin.android.lib.selrovel.DialogTappedPositive" -> {
                    UltTracker.logClickCustom(logContext, UltConst.PageType.POWER_CONNECT_DIALOG, UltConst.Sec.DIALOG, UltConst.Slk.OK, customKey)
                }
                "jp.co.weltalin.android.lib.selrovel.DialogTappedNegative" -> {
                    UltTracker.logClickCustom(logContext, UltConst.PageType.POWER_CONNECT_DIALOG, UltConst.Sec.DIALOG, UltConst.Slk.NEGATIVE, customKey)
                }
                "jp.co.weltalin.android.lib.selrovel.DialogTappedNeutral" -> {
                    UltTracker.logClickCustom(logContext, UltConst.PageType.POWER_CONNECT_DIALOG, UltConst.Sec.DIALOG, UltConst.Slk.NEUTRAL, customKey)
                }
                "jp.co.weltalin.android.lib.selrovel.DialogShow" -> {
                    // View events receive a HashMap copy of the custom keys, while click events
                    // take the map as is.
                    UltTracker.logViewCustom(logContext, UltConst.PageType.POWER_CONNECT_DIALOG, HashMap(customKey))
                }
                "jp.co.weltalin.android.lib.selrovel.NotificationTapped" -> {
                    UltTracker.logClickCustom(logContext, UltConst.PageType.POWER_CONNECT_NOTIFICATION, UltConst.Sec.NOTIFICATION, UltConst.Slk.OK, customKey)
                }
                "jp.co.weltalin.android.lib.selrovel.NotificationShow" -> {
                    UltTracker.logViewCustom(logContext, UltConst.PageType.POWER_CONNECT_NOTIFICATION, HashMap(customKey))
                }
                else -> Unit
            }
        }
    }
}
