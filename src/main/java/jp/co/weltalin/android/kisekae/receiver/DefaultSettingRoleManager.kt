/*
 * Asks the user to make this app the default home through RoleManager and calls a completion
 * callback when done. request stores the callback. It then either launches the role request
 * through the launcher registered at construction, or initializes the launcher application and
 * calls back at once. The second path runs when the OS is older than Android Q, the role is
 * unavailable, or the role is already held. The activity result goes to onResume, which measures
 * the time since launch for logging and then invokes the stored callback.
 */
package jp.co.weltalin.android.kisekae.receiver

import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.quabevik.aqua.launcher.app.LauncherApplication
import jp.co.weltalin.android.ult.UltConst
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import app.quasalio.UltTracker

class DefaultSettingRoleManager {
    private lateinit var defaultSettingLauncher: ActivityResultLauncher<Intent>
    /**
     * Set just before launching, so it stays 0 until the first launch.
     */
    private var requestStartTime: Long = 0
    var onRequestFinished: (() -> Unit)? = null

    constructor(activity: ComponentActivity) {
        // Every result, whatever its result code, is handled by onResume.
        defaultSettingLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onResume() }
    }

    /**
     * Must be built before the fragment is created, or this throws IllegalStateException.
     */
    constructor(fragment: Fragment) {
        // Fragment#registerForActivityResult
        defaultSettingLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onResume() }
    }

    @JvmOverloads
    fun request(context: Context, onRequestFinished: () -> Unit = {}) {
        this.onRequestFinished = onRequestFinished
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ensureLauncherInitialized()
            onRequestFinished()
            return
        }

        val roleManager = ContextCompat.getSystemService(context, RoleManager::class.java)
        if (roleManager != null &&
            roleManager.isRoleAvailable(RoleManager.ROLE_HOME) &&
            !roleManager.isRoleHeld(RoleManager.ROLE_HOME)) {
            // 計測のための開始時刻
            requestStartTime = SystemClock.elapsedRealtime()
            //このインテント発行でデフォルトホーム設定ダイアログの表示
            defaultSettingLauncher.launch(
                roleManager.createRequestRoleIntent(RoleManager.ROLE_HOME),
                null
            )
        } else {
            ensureLauncherInitialized()
            onRequestFinished()
        }
    }


    fun onResume() {
        val requestEndTime = SystemClock.elapsedRealtime()
        // Only a result that returns within 250 ms of launching initializes the launcher here.
        if(requestEndTime - requestStartTime < 250) {
            ensureLauncherInitialized()
        }

        // ULTログを送る
        // デフォルトホーム設定画面の表示時間を計測
        // 10ms刻みでログ送出
        if(requestEndTime - requestStartTime < 2000) {
            val context = LauncherApplication.instance.applicationContext
            // Latency is floored to 10 ms steps, so 1237 ms logs "1230"; results that arrive after
            // 2000 ms are not logged.
            UltTracker.logEventKey(
                context,
                UltConst.PageType.HOMESCREEN,
                UltConst.EventName.ROLE_MANAGER,
                UltConst.Key.LATENCY,
                (10L * ((requestEndTime - requestStartTime) / 10L)).toString()
            )
        }

        // Runs the callback stored by the last request, if there is one.
        onRequestFinished?.invoke()
    }

    fun ensureLauncherInitialized() {
        val context = LauncherApplication.instance.applicationContext
        LauncherApplication.initialize(context)
    }

}
