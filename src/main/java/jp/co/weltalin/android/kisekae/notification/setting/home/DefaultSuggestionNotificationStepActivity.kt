/*
 * Records which reminder was tapped, opens the system's home-app settings screen and finishes at
 * once. The value comes from the intent extra and defaults to the zero-day slk when it is absent.
 * It feeds two tracking events and the stored opened-from preference.
 */
package jp.co.weltalin.android.kisekae.notification.setting.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import app.login.LoginUtils
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.app.DeviceChecks
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.version.Version3022700
import jp.co.weltalin.android.kisekae.notification.setting.home.worker.LaterDaysNotificationWorker
import jp.co.weltalin.android.ult.UltConst

/**
 * 通知タップ後、ホーム設定画面へ遷移する（ナビゲーション）パーツ
 */
class DefaultSuggestionNotificationStepActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 設定通知タップで呼び出されたときは`logs_value`が付いている
        val utmValue =
            intent?.getStringExtra(LaterDaysNotificationWorker.NS_FLAG_NOTIFICATION) ?: UltConst.Slk.ZERO_DAY_1.value
        // Ult:【サジェスト/設定】
        if (utmValue == Version3022700.updateSlk) {
            LauncherPrefsKeys.defaultSuggestionConversionLogValue.setValue(this, utmValue)
        }
        UltTracker.logEventKey(
            context = this,
            pageType = UltConst.PageType.HOMESCREEN,
            eventName = UltConst.EventName.DEFAULT_SUGGESTION,
            key = UltConst.Key.SETTING,
            value = utmValue
        )
        // Ult:【デフォルトホーム設定⇔からクリックから表示】（Show）
        val openedFrom = "notification_$utmValue"
        LauncherPrefsKeys.defaultSettingOpenedFrom.setValue(this, openedFrom)
        UltTracker.logEventKey(
            context = this,
            pageType = UltConst.PageType.HOMESCREEN,
            eventName = UltConst.EventName.DEFAULT_HOME_FROM,
            key = UltConst.Key.SHOW,
            value = openedFrom
        )
        // 'Default Home' Setting Screen(ホーム設定画面)へ遷移
        startActivity(
            if (DeviceChecks.isHuawei) {
                LoginUtils.createHomeSettingsIntent(this)
            } else {
                Intent(Settings.ACTION_HOME_SETTINGS)
            }
        )
        // finish runs right after the settings screen is started, and no content view is set, so
        // this activity shows no UI of its own.
        finish()
    }


}
