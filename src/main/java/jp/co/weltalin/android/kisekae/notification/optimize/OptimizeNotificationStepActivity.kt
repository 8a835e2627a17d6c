/*
 * Invisible step activity that turns a notification click into an action. It reads the "click"
 * extra and runs the optimizer on "optimize" or opens OptimizeSettingsActivity on "setting",
 * sending a matching tracking event, then finishes in every case.
 */
package jp.co.weltalin.android.kisekae.notification.optimize

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.quabevik.aqua.launcher.app.settings.OptimizeSettingsActivity
import jp.co.weltalin.android.kisekae.optimize.OptimizeLauncher
import jp.co.weltalin.android.ult.UltConst
import launch.ActivityStarter
import app.quasalio.UltTracker

class OptimizeNotificationStepActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing or unrecognized extra skips both branches, so the activity just closes.
        intent?.getStringExtra("click")?.let {
            when (it) {
                "optimize" -> {
                    OptimizeLauncher.launch(this)
                    UltTracker.sendEvent(this, UltConst.PageType.HOMESCREEN, UltConst.EventName.NOTIFY_OPTIMIZE,
                        UltConst.Key.ON, UltConst.Slk.OK.value)
                }
                "setting" -> {
                    ActivityStarter.start(
                        this,
                        Intent(this, OptimizeSettingsActivity::class.java),
                    )
                    UltTracker.sendEvent(this, UltConst.PageType.HOMESCREEN, UltConst.EventName.NOTIFY_OPTIMIZE,
                        UltConst.Key.SETTING, UltConst.Slk.OK.value)
                }
            }
        }
        finish()
    }

    companion object {
        /**
         * Builds the intent carrying the "click" value that onCreate dispatches on; the
         * notification passes "optimize" or "setting".
         */
        @JvmStatic
        fun createIntent(context: Context, value: String) =
            Intent(context, OptimizeNotificationStepActivity::class.java).apply {
                putExtra("click", value)
            }
    }
}
