/*
 * Handles a tap on a usage tip notification. The "click" extra picks the tip type, and the tap is
 * logged with that type's link value (DRAWER or BMENU). The type's help page then opens in
 * `UsageWebViewActivity`, and this activity finishes at once without showing anything.
 */
package jp.co.weltalin.android.kisekae.notification.notify.use

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.quasalio.UltTracker
import app.util.LauncherUtils
import jp.co.weltalin.android.kisekae.notification.notify.use.webview.UsageWebViewActivity
import jp.co.weltalin.android.ult.UltConst.EventName
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Slk

class UsageNotificationStepActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only "app_drawer" and "home_menu" do anything; they match `UsageNotificationType.type`.
        // A null intent, a missing extra or any other value logs nothing and opens nothing, but
        // the activity still finishes.
        when (intent?.getStringExtra("click")) {
            "app_drawer" -> {
                UltTracker.logEventKey(this, PageType.HOMESCREEN, EventName.NOTIFY_USE, Key.CLICK, Slk.DRAWER.value)
                launchNotificationHelp(UsageNotificationType.APP_DRAWER)
            }
            "home_menu" -> {
                UltTracker.logEventKey(this, PageType.HOMESCREEN, EventName.NOTIFY_USE, Key.CLICK, Slk.BMENU.value)
                launchNotificationHelp(UsageNotificationType.HOME_MENU)
            }
        }

        finish()
    }

    private fun launchNotificationHelp(notificationType: UsageNotificationType) {
        val url = notificationType.helpPageUrl
        val intent = Intent(this, UsageWebViewActivity::class.java)
        intent.putExtra("url", url)
        // NEW_TASK allows the start from this finishing activity. CLEAR_TOP removes any activities
        // above an existing `UsageWebViewActivity` in its task instead of stacking another copy on
        // top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        LauncherUtils.launchActivity(this, intent)

    }

}
