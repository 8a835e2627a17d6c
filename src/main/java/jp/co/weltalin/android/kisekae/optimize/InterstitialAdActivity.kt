/*
 * Shows a post-optimization dialog that invites the user to make the launcher the default home
 * screen, logging the view and each click. Choosing setting records interstitial as the source in
 * two preferences, logs the event and requests default-home status, finishing through the
 * callback; choosing no or tapping the background just closes. The position sent with the logs
 * comes from the challenge counter: 5 maps to 1, 15 to 2 and any other value to 3. The dialog
 * fades in and out and finishes whenever it stops.
 */
package jp.co.weltalin.android.kisekae.optimize

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.quabevik.aqua.launcher.app.LauncherPrefs
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.kisekae.receiver.DefaultHomeReceiver
import jp.co.weltalin.android.ult.UltConst
import app.quasalio.UltTracker

class InterstitialAdActivity: androidx.appcompat.app.AppCompatActivity() {

    val screenReceiver = DefaultHomeReceiver(this)

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        setContentView(R.layout.activity_interstitial_ad)

        UltTracker.startPage(UltConst.PageType.AFTER_OPTIMIZE_DIALOG)
        UltTracker.logViewCustom(this, UltConst.PageType.AFTER_OPTIMIZE_DIALOG, hashMapOf("position" to when (LauncherPrefs.INTERSTITIAL_AD_CHALLENGE_COUNT.getValue(this)) {
            5 -> "1"
            15 -> "2"
            else -> "3"
        }))

        findViewById<View>(R.id.setting).setOnClickListener {
            // The counter is read again at click time, so the logged position follows its current
            // value, not the one shown at view time.
            UltTracker.logClickCustom(this, UltConst.PageType.AFTER_OPTIMIZE_DIALOG, UltConst.Sec.DIALOG, UltConst.Slk.MAIN, hashMapOf(UltConst.Key.POSITION.value to when (LauncherPrefs.INTERSTITIAL_AD_CHALLENGE_COUNT.getValue(this)) {
                5 -> "1"
                15 -> "2"
                else -> "3"
            }))

            LauncherPrefs.UNDER_MONITORING_DEFAULT_SUGGESTION_FOR_AUTO_OPTIMIZE_FROM.setValue(this, "interstitial")
            LauncherPrefs.DEFAULT_HOME_FROM.setValue(this, "interstitial_ad")

            UltTracker.logEventKey(this, UltConst.PageType.HOMESCREEN, UltConst.EventName.DEFAULT_HOME_FROM, UltConst.Key.SHOW, "interstitial_ad")

            screenReceiver.requestDefaultHome(this, InterstitialAdFinishAction(this))
        }

        findViewById<View>(R.id.no_setting).setOnClickListener {
            finish()
        }

        findViewById<View>(R.id.interstitial_ad_parent).setOnClickListener {
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Back is only logged here and then passed to super, so the default back handling
                // is kept.
                UltTracker.logClick(this, UltConst.PageType.AFTER_OPTIMIZE_DIALOG, UltConst.Sec.DIALOG, UltConst.Slk.OTHER)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        const val DEFAULT_RESULT_CODE = 0
    }

}
