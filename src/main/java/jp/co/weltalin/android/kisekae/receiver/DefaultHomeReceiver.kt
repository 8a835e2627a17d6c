package jp.co.weltalin.android.kisekae.receiver

import android.content.Context
import androidx.appcompat.app.AppCompatActivity

/**
 * Asks, for a screen, to make this launcher the default home (the home role, or the system's home
 * settings before Android 10), then runs the screen's follow-up. Build it while the activity is
 * created: the role request registers for the activity's result.
 */
class DefaultHomeReceiver(activity: AppCompatActivity) {
    private val roleManager = DefaultSettingRoleManager(activity)

    fun requestDefaultHome(context: Context, onFinished: () -> Unit) {
        roleManager.request(context, onFinished)
    }
}
