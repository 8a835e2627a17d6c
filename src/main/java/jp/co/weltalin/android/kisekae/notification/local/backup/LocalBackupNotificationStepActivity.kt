/*
 * Invisible step activity opened from the backup notification. It records a click event, hands a
 * notice page URL to HomepackbuzzActivity.Launcher.showDelayed and finishes within onCreate.
 */
package jp.co.weltalin.android.kisekae.notification.local.backup

import android.app.Activity
import android.os.Bundle
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity
import jp.co.weltalin.android.ult.UltConst
import app.quasalio.UltTracker

class LocalBackupNotificationStepActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UltTracker.sendEvent(applicationContext, UltConst.PageType.HOMESCREEN, UltConst.EventName.BACKUP_PUSH,
            UltConst.Key.ACTION, UltConst.Slk.CLICK.value)

        // The application context is passed because this activity finishes immediately afterwards.
        HomepackbuzzActivity.Launcher.showDelayed(applicationContext, null, "https://m.launcher.example/about/notice/871", null)

        finish()
    }
}
