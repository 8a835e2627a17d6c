/*
 * Offers a dialog fragment asking the user to make this app the default home, unless it already
 * is. showDialog picks a device-specific display type, builds the fragment with the caller's
 * listener and trigger, and adds it under its qualified class name. dismissDialog looks the
 * fragment up by that same tag and dismisses it. The dialogShowing flag is shared by both:
 * showDialog sets it and refuses to show again while it is set, and only dismissDialog clears it.
 */
package jp.co.weltalin.android.saloon

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.core.os.bundleOf
import com.quabevik.aqua.launcher.app.DefaultHomeAttractionViewLayoutType
import com.quabevik.aqua.launcher.app.DeviceChecks
import com.quabevik.aqua.launcher.app.LauncherApplication
import app.ads.AppUtils2
import jp.co.weltalin.android.saloon.ui.DefaultHomeSettingSuggestionDialogFragment
import app.cache.SystemUtil

class DefaultHomeSettingSuggestionDialogController(val activity: Activity) {
    /**
     * Cleared only by dismissDialog, so showDialog stays blocked after one successful show until
     * dismissDialog runs.
     */
    var dialogShowing = false

    val isListLayout = run {
        val currentType = LauncherApplication.HomeSettingsHelper.getCurrentHomeType(activity)
        currentType == DefaultHomeAttractionViewLayoutType.FOCUSED || currentType == DefaultHomeAttractionViewLayoutType.LIST
    }

    fun dismissDialog() {
        dialogShowing = false
        // The flag is cleared before this cast, so it resets even when the activity is a plain
        // Activity.
        val activity = activity as? FragmentActivity ?: return
        (activity.supportFragmentManager.findFragmentByTag(DefaultHomeSettingSuggestionDialogFragment::class.qualifiedName) as DefaultHomeSettingSuggestionDialogFragment?)?.dismiss()
    }

    fun showDialog(type: DialogShowTrigger, suggestionListener: SuggestionListener?) {
        if (SystemUtil.isDefaultLauncher(activity) || dialogShowing) {
            return
        }

        // A non-fragment activity returns here before the flag is set, so no state changes and a
        // later call can still try again.
        val activity = activity as? FragmentActivity ?: return
        dialogShowing = true

        if (type == DialogShowTrigger.INSTALL_WIZARD) {
            AppUtils2.resetLastChosenHomeActivity(activity)
        }

        activity.supportFragmentManager.beginTransaction().apply {
            // The first matching check wins, so a device that passes a Huawei check gets HUAWEI
            // even if a later check would also match.
            val displayType = when {
                DeviceChecks.isHuawei -> {
                    DefaultSuggestionDisplayType.HUAWEI
                }
                DeviceChecks.isHuaweiVnsL22() -> {
                    DefaultSuggestionDisplayType.HUAWEI
                }
                DeviceChecks.isOppo -> {
                    DefaultSuggestionDisplayType.OPPO
                }
                DeviceChecks.isSamsung -> {
                    DefaultSuggestionDisplayType.GALAXY
                }
                else -> {
                    DefaultSuggestionDisplayType.NORMAL
                }
            }

            val dialog = DefaultHomeSettingSuggestionDialogFragment().apply {
                this.suggestionListener = suggestionListener
                showTrigger = type
                arguments = bundleOf("display_type" to displayType)
            }
            add(dialog, DefaultHomeSettingSuggestionDialogFragment::class.qualifiedName)
        }.commitAllowingStateLoss()
    }

    /** Told when the suggestion dialog is shown and when it goes away, with what showed it. */
    interface SuggestionListener {
        fun onShown(trigger: DialogShowTrigger)

        fun onDismissed(trigger: DialogShowTrigger)
    }

    enum class DialogShowTrigger {
        INSTALL_WIZARD,
        FIRST_TIME_APP_HOME,
        LAUNCH_FROM_OTHER_APP,
        MULTIPLE_CONDITIONS,
        NONE,
    }
}
