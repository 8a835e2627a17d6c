/*
 * Builds a cancelable dialog from the dialog_quick_tool layout with AlertController2.Builder. A
 * view is logged through UltTracker when the dialog is created. A close is logged when the dialog
 * is cancelled. The setting and close texts get click handlers built from this fragment and a
 * fixed number.
 */
package jp.co.weltalin.android.saloon.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.quabevik.aqua.launcher.app.wallpaper.picker.WallpaperPickerClickListener
import com.quabevik.aqua.launcher.buzzhome.R
import app.dialog.AlertController2
import app.telnodex.ClickHandler
import jp.co.weltalin.android.ult.UltConst
import app.quasalio.UltTracker
import app.quasalio.UpdateDialogLog

class TelvaTraDialogFragment : DialogFragment() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Set in onCreateDialog, and onCancel reads it, so onCancel must not run before the dialog has
     * been created.
     */
    lateinit var logSender: UpdateDialogLog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        logSender = UpdateDialogLog(context)
        val pageType = UpdateDialogLog.pageType
        // Clears the sender for this page type before the view is logged with the new sender's
        // logs.
        UltTracker.clearSender(pageType)
        UltTracker.logView(context, pageType, logSender.logs)

        val dialogView = LayoutInflater.from(requireActivity())
            .inflate(R.layout.dialog_quick_tool, null)
        dialogView.findViewById<TextView>(R.id.telvatra_dialog_setting).setOnClickListener(ClickHandler(this, 12))
        dialogView.findViewById<TextView>(R.id.telvatra_dialog_close).setOnClickListener(WallpaperPickerClickListener(this, 7))

        val builder = AlertController2.Builder(requireActivity())
        builder.params.let { params ->
            params.customView = dialogView
            params.cancelable = true
        }

        val dialog = builder.create()
        // A touch outside the dialog cancels it, and cancelling reaches onCancel, so it is logged
        // like a back press.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {
        UltTracker.logClickWithDefaults(
            logSender.context, UpdateDialogLog.pageType,
            UpdateDialogLog.sec, UltConst.Slk.CLOSE_BK)
    }
}
