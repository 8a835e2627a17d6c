/*
 * Shows a non-cancelable alert built from an AlertConfig read from the fragment arguments, or a
 * plain error dialog if that argument is missing. Title and message fall back to string resources
 * when null. A positive button is added only for a valid URL, and its handler is attached after
 * showing by AlertShowListener. The companion opens a URL by trying a fixed list of browser
 * packages in order, then an intent without a package.
 */
package ui.availablearea

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.URLUtil
import androidx.fragment.app.DialogFragment
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.yrequiredcondition.config.AlertConfig

/**
 * 利用可能エリアのアラートダイアログ
 *
 */
class AvailableAreaDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This early return skips every step below, so the error dialog has no button and stays
        // cancelable.
        val alertConfig = arguments?.getParcelable<AlertConfig>("yrequiredcondition_available_area")
            ?: return AlertDialog.Builder(activity)
                .setTitle(getString(R.string.yrequiredcondition_error_dialog_title))
                .setMessage(getString(R.string.yrequiredcondition_error_dialog_message))
                .create()

        val alertTitle = alertConfig.title
            ?: getString(R.string.yrequiredcondition_available_area_dialog_title)
        val message = alertConfig.message
            ?: getString(R.string.yrequiredcondition_available_area_dialog_message)

        // 物理キーでキャンセルできないようにする
        isCancelable = false

        val alertDialogBuilder = AlertDialog.Builder(activity)
            .setTitle(alertTitle)
            .setMessage(message)
        // URLUtil.isValidUrl returns false for null, and in that case the dialog has no button at
        // all.
        if (URLUtil.isValidUrl(alertConfig.url)) {
            // The listener is null here because AlertShowListener sets the button's own click
            // listener later. That replaces the dialog's default dismiss-on-click behaviour.
            alertDialogBuilder.setPositiveButton(
                getString(R.string.yrequiredcondition_available_area_dialog_button),
                null
            )
        }
        return alertDialogBuilder.create().apply {
            // The dialog itself is also made non-cancelable, for the back key and for touches
            // outside it.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setOnShowListener(AlertShowListener(dialog = this, owner = this@AvailableAreaDialog, config = alertConfig))
        }
    }


    companion object {
        /**
         * Mutates the given intent in place, so each call overwrites the package set by the
         * previous one. A null or empty name clears the restriction. It returns true only when
         * startActivity succeeds, and catches only ActivityNotFoundException.
         */
        internal fun tryLaunch(packageName: String?, activity: Activity, intent: Intent): Boolean {
            return try {
                if (packageName.isNullOrEmpty()) {
                    intent.setPackage(null)
                } else {
                    intent.setPackage(packageName)
                }
                activity.startActivity(intent)
                true
            } catch (e: ActivityNotFoundException) {
                false
            }
        }

        /**
         * プリセットのブラウザを順に試してインテントを起動
         */
        fun openInBrowser(activity: Activity, clickUrl: String?) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl))
            val presetBrowserPkgs = listOf(
                "com.android.chrome",
                "org.mozilla.firefox",
                "com.microsoft.emmx",
                "com.sec.android.app.sbrowser",
                "com.android.browser"
            )

            // 非presetブラウザ端末のため1つもヒットしない場合はnullのままActivityに投げてその場を切り抜ける
            val targetPackage = presetBrowserPkgs.firstOrNull { tryLaunch(it, activity, intent) }
            // firstOrNull stops at the first package that launches, so later ones are never tried.
            // If none launched, the intent is sent with no package so the system resolves a
            // handler, and a failure there is ignored.
            if (targetPackage == null) {
                tryLaunch(null, activity, intent)
            }
        }
    }
}
