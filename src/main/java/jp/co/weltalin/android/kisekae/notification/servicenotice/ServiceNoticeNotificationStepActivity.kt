/*
 * Handles a tap on a service notice notification. It logs a click event carrying the notice type
 * and whether this app is currently the default launcher. It then hands the notice URL to
 * `HomepackbuzzActivity.Launcher.showDelayed` and finishes.
 */
package jp.co.weltalin.android.kisekae.notification.servicenotice

import android.app.Activity
import android.os.Bundle
import app.cache.SystemUtil
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity
import jp.co.weltalin.android.ult.UltConst.EventName
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Slk

class ServiceNoticeNotificationStepActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras do not stop the flow: the type is logged as "unknown" and a fixed notice
        // page URL opens instead.
        val noticeType = intent.getStringExtra("type") ?: "unknown"
        val url = intent.getStringExtra("url") ?: "https://m.app.example/about/notice/"

        UltTracker.logEvent(
            this, PageType.HOMEPACKBUZZ, EventName.INFO_NOTIFICATION, hashMapOf(
                Pair(Key.CLICK.value, noticeType),
                Pair(
                    Key.DF_DAILY.value, if (SystemUtil.isDefaultLauncher(this)) {
                        // ON or OFF reflects the default-launcher state at the moment of the tap,
                        // not when the notice was sent.
                        Slk.ON.value
                    } else {
                        Slk.OFF.value
                    }
                )
            )
        )

        HomepackbuzzActivity.Launcher.showDelayed(this, null, url, null)
        // Finishing immediately keeps this step out of the back stack. The page opens from the
        // call above.
        finish()
    }
}
