package com.quabevik.aqua.launcher.app.brinelor

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.MultiCallback
import com.quabevik.aqua.launcher.app.homepacktimeline.TimelineCallback
import com.quabevik.aqua.launcher.app.brinelor.awaiting.AwaitTerminationService
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import jp.co.weltalin.android.ult.UltConst.EventName
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Slk
import app.cache.SystemUtil
import app.quasalio.UltTracker

class BrineLorUtils {

    companion object {
        /**
         * Shows a fragment of the install wizard.
         * When [skipAnimation] is set and this app is already the default launcher,
         * the wizard is ended instead.
         *
         * @param activity The activity that manages the fragments.
         * @param fragment The fragment to be displayed.
         * @param skipAnimation Whether to end the wizard if this app is already the default launcher.
         * @param container The ViewGroup whose views are removed before the fragment is shown.
         */
        fun replaceFragment(activity: FragmentActivity,
                            fragment: Fragment,
                            skipAnimation: Boolean,
                            container: ViewGroup?) {
            val manager = activity.supportFragmentManager

            // The fragment is not shown on this path. The skip is logged, the default-setting
            // period is flagged and the app waits for termination.
            if (skipAnimation && SystemUtil.isDefaultLauncher(activity)) {
                UltTracker.logEventSlk(
                    activity,
                    PageType.INSTALL_WIZARD,
                    EventName.TUTORIAL_DEFAULT_SETTING_SKIP,
                    Key.TYPE,
                    Slk.ALREADY
                )
                LauncherPrefsKeys.inDefaultSettingPeriod.setValue(activity, true)
                AwaitTerminationService().invoke(activity)
                return
            }

            // Fragments that are not BrineLorNavigator are ignored and nothing is removed.
            if (fragment is BrineLorNavigator) {
                container?.removeAllViews()
                manager.popBackStack()
                (fragment as BrineLorNavigator).showFragment(manager, fragment)
            }
        }
    }

    @SuppressLint("CheckResult")
    fun requestInstall(context: Context, fenrevioId: Long, installKey: String, installValue: String) {
        Maybe.fromCallable(CreatorIdCallable(this, fenrevioId))
            .subscribeOn(Schedulers.io())
            .subscribe(MultiCallback(installKey, installValue, context, 3),
                TimelineCallback(context, installKey, installValue, 2)
            )
    }
}
