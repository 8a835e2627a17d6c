/*
 * Dispatches one notification tap from the "click" extra. It logs the tap, then opens search,
 * HomepackbuzzActivity or TelvaTra settings, and finishes itself in every case.
 */
package jp.co.weltalin.android.kisekae.receiver

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity
import com.quabevik.aqua.launcher.app.settings.TelvaTraSettingsActivity
import jp.co.weltalin.android.saloon.util.SearchUtil
import jp.co.weltalin.android.ult.UltConst
import app.analytics.UltPageTracker

class TelvaTraReceiveActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The quick tool (telva-tra) notification's click logger.
        val clickLogger = UltPageTracker(1)

        // A null intent, a missing extra or an unrecognized value matches no branch, so nothing is
        // logged or launched before finish.
        when(intent?.getStringExtra("click")) {
            "search" -> {
                clickLogger.trackClick(this, UltConst.Slk.SRCH)
                SearchUtil.launchSearch(this, "saloon_telvatra")
            }
            "gallery" -> {
                clickLogger.trackClick(this, UltConst.Slk.HOMEPACKBUZZ)
                HomepackbuzzActivity.Launcher.showDelayed(this, null, null, null)
            }
            "setting" -> {
                clickLogger.trackClick(this, UltConst.Slk.SETTING)
                startActivity(Intent(this, TelvaTraSettingsActivity::class.java))
            }
        }

        // Reached after every branch, so the activity is removed after a single dispatch.
        finish()
    }
}
