/*
 * Acts as a tap target that shows no screen of its own: it logs a lock-screen notification click,
 * opens a help article in the browser or viewer `LauncherIntents.openUrl` picks, and then closes
 * itself.
 */
package jp.co.weltalin.android.kisekae.notification.livewallpaper

import android.app.Activity
import android.os.Bundle
import app.ads.LauncherIntents
import app.quasalio.UltTracker
import jp.co.weltalin.android.ult.UltConst.EventName
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Slk

class LiveWallpaperNotificationStepActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UltTracker.logEventKey(
            this,
            PageType.HOMESCREEN,
            EventName.NOTIFY_LOCKSCREEN,
            Key.ACTION,
            Slk.CLICK.value
        )

        // The click is logged before the page opens, so it is counted even if opening the URL
        // fails.
        LauncherIntents.openUrl(this, "https://help.example/s/article/H000014519")

        finish()
    }

}
