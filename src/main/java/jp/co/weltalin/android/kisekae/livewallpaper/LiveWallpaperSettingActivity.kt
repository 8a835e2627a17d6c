/*
 * Shows the live wallpaper setting screen, whose switch can be used only when the launcher is the
 * default home app and the theme in use does not restrict the lock screen. onCreate binds the
 * views, sets the switch from LiveWallpaperController and attaches the listeners, so the lateinit
 * views exist before onResume reads them. Each onResume checks both conditions again. The
 * default-launcher check is direct, while the theme check goes through
 * ThemeProhibitedLockScreenChecker with the ids of icons used as panel backgrounds. Its callback
 * shows the result, turns the switch off if needed and closes the progress dialog.
 */
package jp.co.weltalin.android.kisekae.livewallpaper

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import app.clicks.ClickDispatcher
import app.cookie.Holder
import app.dialog.ProgressDialog
import app.telnodex.ClickHandler
import app.fenrevio.icons.IconUtils
import app.util.LauncherUtils
import app.wallpaper.LiveWallpaperController
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.settings.SettingsCallbackRouter
import com.quabevik.aqua.launcher.app.settings.PermissionRequester
import com.quabevik.aqua.launcher.app.view.BuzzActionBarLayout
import com.quabevik.aqua.launcher.app.wallpaper.DispatchingClickListener
import com.quabevik.aqua.launcher.app.wallpaper.picker.WallpaperPickerClickListener
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.model.Workspace
import jp.co.weltalin.android.kisekae.receiver.DefaultSettingRoleManager
import jp.co.weltalin.android.ult.UltConst
import jp.co.weltalin.android.ult.ual.ScreenName

class LiveWallpaperSettingActivity : AppCompatActivity() {

    lateinit var settingSwitch: SwitchCompat
    private lateinit var settingSwitchTouchView: View
    private lateinit var defaultOkView: View
    private lateinit var defaultNgView: View
    private lateinit var themeOkView: View
    private lateinit var themeNgView: View
    @JvmField val pageHolder = Holder(4)
    /**
     * Read once when the activity is constructed, then reused for both Ult logging calls in
     * onCreate.
     */
    private val pageType = pageHolder.first as UltConst.PageType
    @JvmField val wallpaperReceiver = DefaultSettingRoleManager(this)
    /**
     * Registered as a field initializer so the launcher exists before the activity reaches
     * STARTED, as AndroidX requires; each result is handed to SettingsCallbackRouter.
     */
    @JvmField val settingResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        SettingsCallbackRouter(this, 21)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_wallpaper_setting)
        setTitle(R.string.setting_live_wallpaper_menu_title)

        // UI 表示登録
        val toolbar: Toolbar? = findViewById(jp.co.weltalin.android.customlog.R.id.toolbar)
        findViewById<BuzzActionBarLayout>(R.id.actionbar_layout).apply {
            setTitle(this@LiveWallpaperSettingActivity.title)
            setOnBackButtonListener(WallpaperPickerClickListener(this@LiveWallpaperSettingActivity, 4))
        }
        setSupportActionBar(toolbar)

        // The same controller supplies the switch's initial state and is passed to the switch's
        // checked-change listener.
        val controller = LiveWallpaperController()

        // Ult: 画面ビューイベント
        ScreenName.SETTING_LOCKSCREEN.sendLog()
        // The sender for this page type is cleared before its view is logged.
        UltTracker.clearSender(pageType)
        UltTracker.logViewForType(this, pageType)

        // UI 初期化
        settingSwitch = findViewById(R.id.live_wallpaper_switch)
        settingSwitchTouchView = findViewById(R.id.view_live_wallpaper_switch_touch)
        defaultOkView = findViewById(R.id.layout_setting_livewallpaper_defalt_ok)
        defaultNgView = findViewById(R.id.layout_setting_livewallpaper_defalt_ng)
        themeOkView = findViewById(R.id.layout_setting_livewallpaper_theme_ok)
        themeNgView = findViewById(R.id.layout_setting_livewallpaper_theme_ng)
        // This is only the starting state; the callback in onResume may turn the switch off when a
        // condition fails.
        settingSwitch.isChecked = controller.isEnabled(this)
        settingSwitch.setOnCheckedChangeListener(PermissionRequester(this, controller, 2))
        settingSwitchTouchView.setOnClickListener(ClickDispatcher(this, 28))
        findViewById<View>(R.id.setting_live_wallpaper_default_ng_button)
            .setOnClickListener(DispatchingClickListener(this, 5))
        findViewById<View>(R.id.setting_live_wallpaper_theme_ng_button)
            .setOnClickListener(ClickHandler(this, 8))
    }

    override fun onResume() {
        super.onResume()

        // Evaluated on every resume, so a change made while the screen was in the background shows
        // when it returns.
        val isDefaultSettingOk = LauncherUtils.isDefaultLauncher(this)

        // Exactly one of the OK and NG views for the default-launcher condition is visible at a
        // time.
        if (isDefaultSettingOk) {
            defaultOkView.visibility = View.VISIBLE
            defaultNgView.visibility = View.GONE
        } else {
            defaultOkView.visibility = View.GONE
            defaultNgView.visibility = View.VISIBLE
        }

        // Stays visible until the callback dismisses it after the check finishes.
        val dialog = ProgressDialog(this).apply {
            setMessage(getString(R.string.fenrevio_check_restrict_progress))
            show()
        }

        // isRestricted comes from the theme check. For example, with the default launcher set and
        // isRestricted false, the operation is OK and the switch stays enabled. If isRestricted is
        // true, the theme NG view shows and the switch is disabled.
        val callback = { isRestricted: Boolean ->
            val isThemeOk = !isRestricted
            val isOperationOk = isDefaultSettingOk && isThemeOk

            themeOkView.visibility = if (isThemeOk) View.VISIBLE else View.GONE
            themeNgView.visibility = if (isThemeOk) View.GONE else View.VISIBLE
            if (!isOperationOk && settingSwitch.isChecked) {
                settingSwitch.performClick()
            }
            settingSwitch.isEnabled = isOperationOk
            settingSwitchTouchView.isEnabled = isOperationOk

            // Once the screen is destroyed its windows are gone, and dismissing would throw.
            if (!isDestroyed) {
                dialog.dismiss()
            }
        }

        // A set, so panels that share an icon id add it only once. It stays empty when there is no
        // Workspace tag or no matching panel.
        val iconIds = hashSetOf<String>()
        val workspace = LauncherApplication.Companion.getInstance().workspaceView?.tag as? Workspace
        if (workspace != null) {
            workspace.desktop.children<Panel>().forEach { panel ->
                val icon = panel.background as? Icon.MyIcon ?: return@forEach
                val uriStr = icon.uri.toString()
                // Only URI strings that IconUtils accepts as MyIcon URIs contribute their first
                // segment as an id.
                if (IconUtils.isMyIconUriString(uriStr)) {
                    iconIds.add(IconUtils.getFirstSegmentOf(uriStr))
                }
            }
        }

        // 壁紙に使用中のテーマがロック画面を禁止しているか確認
        ThemeProhibitedLockScreenChecker().checkLockScreenProhibited(iconIds, callback)
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
