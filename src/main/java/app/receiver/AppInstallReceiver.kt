/*
 * Logs the label of each app named in a broadcast's extras to UltTracker. The LauncherHelper's
 * primary is cast to Context, and its secondary is cast to Flow to supply the event's page type
 * and name. All labels are gathered first and then logged in a second pass.
 */
package app.receiver

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.launcher.LauncherHelper
import app.quasalio.UltTracker
import jp.co.weltalin.android.kisekae.referral.Flow
import jp.co.weltalin.android.ult.UltConst

class AppInstallReceiver(
    val tracker: LauncherHelper
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        val pm = context.packageManager
        val extras = intent?.extras ?: return
        val packageNameList = mutableListOf<String>()
        // Only extras whose value is a ComponentName count: for extras {a: ComponentName of
        // package p, b: a String}, only p's application label is kept. An unknown package makes
        // getApplicationInfo throw NameNotFoundException out of onReceive, before anything is
        // logged.
        extras.keySet().forEach {
            val key = it
            val value = extras.get(key)
            val componentName = value as? ComponentName
            val packageInfo = componentName?.let { componentName ->
                return@let componentName.packageName?.let { packageName ->
                    pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                }
            }
            val appName = packageInfo?.let { pm.getApplicationLabel(it).toString() }
            if (appName != null) {
                packageNameList.add(appName)
            }
        }
        // Logs one APP_NAME event per collected label, so two extras naming the same app log it
        // twice.
        packageNameList.forEach { appName ->
            UltTracker.logEventKey(
                tracker.primary as Context,
                (tracker.secondary as Flow).pageType,
                (tracker.secondary as Flow).eventName,
                UltConst.Key.APP_NAME,
                appName
            )
        }
    }
}
