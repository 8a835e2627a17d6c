/*
 * Connects the positive button of a shown AlertDialog to an ActionClickListener, passing the
 * owner, the config and the number 3.
 */
package ui.availablearea

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Button
import com.quabevik.aqua.launcher.app.iconedit.viewholder.ActionClickListener
import jp.co.weltalin.android.yrequiredcondition.config.AlertConfig

/**
 * Attaches the click handler to the positive button once the dialog is shown.
 */
internal class AlertShowListener(
    private val dialog: AlertDialog,
    private val owner: AvailableAreaDialog,
    private val config: AlertConfig
) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
        // getButton gives null before the dialog is shown and when no positive button was added,
        // so this runs in onShow and uses a null check.
        val button: Button? = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        button?.setOnClickListener(ActionClickListener(owner, config, dialog, 3))
    }
}
