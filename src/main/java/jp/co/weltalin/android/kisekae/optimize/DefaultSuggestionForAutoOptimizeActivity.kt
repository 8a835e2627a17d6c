/*
 * Shows a prompt offering automatic memory optimization and records the user's answer. Accepting
 * stores AUTO_OPTIMIZE, enables AutoOptimizeService, cancels the notification work and asks for
 * default-home status, closing through the finish callback; declining stores DO_NOTHING and closes
 * at once; tapping the background only closes. Opening and closing both use a fade transition.
 */
package jp.co.weltalin.android.kisekae.optimize

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.quabevik.aqua.launcher.app.LauncherPrefs
import com.quabevik.aqua.launcher.buzzhome.R
import eventlog.EventLogger
import jp.co.weltalin.android.kisekae.receiver.DefaultHomeReceiver
import jp.co.weltalin.android.ult.UltConst
import app.quasalio.UltTracker

class DefaultSuggestionForAutoOptimizeActivity : androidx.appcompat.app.AppCompatActivity() {

    val eventLogger = EventLogger()
    val screenReceiver = DefaultHomeReceiver(this)

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        setContentView(R.layout.activity_default_suggestion_for_auto_optimize)

        UltTracker.logEventSlk(this, UltConst.PageType.HOMESCREEN, UltConst.EventName.DEFAULT_SUGGESTION_OPTMZ, UltConst.Key.DFLT_OPT, UltConst.Slk.IMPS)

        findViewById<TextView>(R.id.default_suggestion_for_auto_optimize_yes).setOnClickListener {
            // Writes the preference directly rather than through setActionType, so the recorded
            // monitoring source is left as it was and no notification is started.
            LauncherPrefs.HIGH_MEMORY_ACTION_TYPE.setValue(this, HighMemoryActionType.AUTO_OPTIMIZE.id)
            AutoOptimizeService.autoOptimizeEnabled = true
            HighMemoryActionType.cancelNotificationWorker(this)

            screenReceiver.requestDefaultHome(this, DefaultSuggestionFinishAction(this))
        }

        findViewById<TextView>(R.id.default_suggestion_for_auto_optimize_no).setOnClickListener {
            LauncherPrefs.HIGH_MEMORY_ACTION_TYPE.setValue(this, HighMemoryActionType.DO_NOTHING.id)
            HighMemoryActionType.cancelNotificationWorker(this)

            finish()
        }

        findViewById<View>(R.id.default_suggestion_for_auto_optimize_optimize_parent).setOnClickListener {
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
        // Any stop closes the prompt, so it is never left waiting in the back stack.
        finish()
    }

    companion object {
        const val DEFAULT_RESULT_CODE = 0
    }
}
