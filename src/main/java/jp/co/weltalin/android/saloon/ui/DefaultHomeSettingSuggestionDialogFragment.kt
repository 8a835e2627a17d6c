/*
 * Builds a dialog that suggests choosing this app as the default home app. Its confirm button
 * opens the system home settings and logs the click under a page type chosen from showTrigger.
 * Title, message, image and sub-message come from the DefaultSuggestionDisplayType in the
 * "display_type" argument, and nothing is filled in when that argument is missing or of another
 * type. Callers should set showTrigger and suggestionListener before the dialog is created: the
 * listener gets onShown while the dialog is built and onDismissed on dismissal, after which it is
 * cleared.
 */
package jp.co.weltalin.android.saloon.ui

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import app.dialog.AlertController2
import jp.co.weltalin.android.saloon.DefaultHomeSettingSuggestionDialogController.SuggestionListener
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.customlog.R as ResourceId
import jp.co.weltalin.android.saloon.DefaultHomeSettingSuggestionDialogController.DialogShowTrigger
import jp.co.weltalin.android.saloon.DefaultSuggestionDisplayType
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk

class DefaultHomeSettingSuggestionDialogFragment : DialogFragment() {

    var suggestionListener: SuggestionListener? = null
    var showTrigger: DialogShowTrigger = DialogShowTrigger.NONE

    /**
     * Lazy, so it is computed at the first confirm tap and never recomputed. FIRST_TIME_APP_HOME,
     * LAUNCH_FROM_OTHER_APP and MULTIPLE_CONDITIONS count as home-screen triggers, and every other
     * trigger, NONE included, does not.
     */
    val isCalledFromHomeScreen: Boolean by lazy {
        when (showTrigger) {
            DialogShowTrigger.FIRST_TIME_APP_HOME,
            DialogShowTrigger.LAUNCH_FROM_OTHER_APP,
            DialogShowTrigger.MULTIPLE_CONDITIONS -> true
            else -> false
        }
    }

    override fun onCreateDialog(state: Bundle?): Dialog {

        val layoutInflater = LayoutInflater.from(requireContext())

        val dialogView = layoutInflater.inflate(R.layout.default_home_setting_suggestion_dialog_fragment_layout, null).apply {

            findViewById<TextView>(R.id.confirmButton).setOnClickListener {
                // Both failures only log a warning, so the click below is still tracked even when
                // no settings screen opened.
                try {
                    startActivity(Intent(Settings.ACTION_HOME_SETTINGS))
                } catch (exception: ActivityNotFoundException) {
                    Log.w("DefaultHomeSettingSuggestionDialogFragment", "ACTION_HOME_SETTINGS は未サポートです")
                } catch (exception: SecurityException) {
                    Log.w("DefaultHomeSettingSuggestionDialogFragment", "ACTION_HOME_SETTINGS は未サポートです")
                }

                if (isCalledFromHomeScreen) {
                    UltTracker.logClickWithDefaults(requireContext(), PageType.DEFAULT_HOME_SELECT_POPUP, Sec.DIALOG, Slk.LAUNCH_ANDROID_SETTING)
                } else {
                    UltTracker.logClickWithDefaults(requireContext(), PageType.DEFAULT_HOME_SELECT, Sec.DIALOG, Slk.LAUNCH_ANDROID_SETTING)
                }
            }

            (arguments?.get("display_type") as? DefaultSuggestionDisplayType)?.let {
                // Only LAUNCH_FROM_OTHER_APP switches to the first-time title and keeps the
                // sub-message hidden.
                val isCalledFromForegroundMonitoring = showTrigger == DialogShowTrigger.LAUNCH_FROM_OTHER_APP

                findViewById<TextView?>(R.id.titleDefaultHomeSetting)?.setText(
                    if (isCalledFromForegroundMonitoring) R.string.default_home_setting_suggestion_dialog_first_title else R.string.default_home_setting_suggestion_dialog_home_title,
                )
                findViewById<TextView?>(ResourceId.id.message)?.setText(it.messageId)
                findViewById<ImageView?>(R.id.imageDefaultHomeSetting)?.setImageResource(it.imageId)

                val subMessage = it.readSubMessage(this@DefaultHomeSettingSuggestionDialogFragment.context)
                // The sub-message is made visible only when the display type returns text and the
                // trigger is not LAUNCH_FROM_OTHER_APP. The text is assigned in every case.
                findViewById<TextView?>(R.id.sub_message)?.let { subMessageView ->
                    subMessageView.isVisible = subMessage != null && !isCalledFromForegroundMonitoring
                    subMessageView.text = subMessage
                }
            }
        }

        // Called while the dialog is being built, before it actually appears on screen.
        suggestionListener?.onShown(showTrigger)

        // The view is always logged under DEFAULT_HOME_SELECT, whereas the confirm click switches
        // to the popup page type for home-screen triggers.
        UltTracker.logViewForType(activity, PageType.DEFAULT_HOME_SELECT)

        val alertDialog = AlertController2.Builder(requireContext()).run {
            params.customView = dialogView
            create()
        }

        // Touches outside the dialog do not cancel it. Back can still cancel it, which reaches
        // onCancel.
        alertDialog.setCanceledOnTouchOutside(false)

        return alertDialog
    }

    override fun onCancel(dialog: DialogInterface) {
        UltTracker.logClickWithDefaults(context, PageType.DEFAULT_HOME_SELECT, Sec.DIALOG, Slk.CANCEL)
    }

    /**
     * The listener is notified and then released, so a later dismissal of this fragment does not
     * call it again.
     */
    override fun onDismiss(dialog: DialogInterface) {
        suggestionListener?.onDismissed(showTrigger)
        suggestionListener = null
        super.onDismiss(dialog)
    }
}
