/*
 * Shows the install-complete dialog from a custom layout and logs its view under a fixed page
 * type. The cancel and open buttons hand their taps to shared listener classes. On dismiss it
 * clears the tracker sender. If the beginner-popup preference is still true, it clears it and
 * places the popup near the workspace's floating icon.
 */
package app.install

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.DialogFragment
import app.beginner.popup.BeginnerPopup
import app.dialog.AlertController2
import app.quasalio.UltTracker
import com.quabevik.appwidget.TaggedClickListener
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.buzzhome.R
import app.ui.click.ButtonClickListener
import jp.co.weltalin.android.ult.UltConst

/**
 * When the dialog is dismissed it can show the beginner popup, at most once per
 * SHOULD_SHOW_BEGINNER_POPUP flag.
 */
class CompleteBrineLorDialog : DialogFragment() {

    companion object {
        /**
         * Logging the view and clearing the sender both use this page type.
         */
        val PAGE_TYPE: UltConst.PageType = UltConst.PageType.DIALOG_COMPLETE_INSTALL_WIZARD
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_fragment_complete_install_wizard, null, false)
        UltTracker.logViewForType(context, PAGE_TYPE)

        view.findViewById<View>(R.id.cancel).setOnClickListener(ButtonClickListener(this, 14))
        view.findViewById<View>(R.id.open).setOnClickListener(TaggedClickListener(this, view, 3))
        val builder = AlertController2.Builder(context)
        // The inflated layout is the dialog's whole custom content.
        builder.params.customView = view
        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        UltTracker.clearSender(PAGE_TYPE)

        val beginnerPopup = BeginnerPopup(requireContext())
        val key = LauncherPrefsKeys.SHOULD_SHOW_BEGINNER_POPUP
        // The flag is cleared before the workspace and icon are checked, so if either is null the
        // popup is skipped and never offered again.
        if (key.getValue(beginnerPopup.context)) {
            key.setValue(beginnerPopup.context, false)
            val workspaceView = LauncherApplication.HomeSettingsHelper.requireInstance().workspaceView
            if (workspaceView != null) {
                val floatingIconView = workspaceView.floatingIconView
                if (floatingIconView != null) {
                    val location = IntArray(2) { 0 }
                    // Fills location with the icon's x and y in window pixels.
                    floatingIconView.getLocationInWindow(location)
                    val density = beginnerPopup.context.resources.displayMetrics.density
                    // Place the popup up and to the left of the floating icon
                    val x = (-146 * density).toInt() + location[0]
                    // The offsets are in dp scaled by density; at density 2.0 they move the popup
                    // 292 pixels left and 40 pixels up from the icon.
                    val y = (-20 * density).toInt() + location[1]
                    beginnerPopup.popup.showAtLocation(floatingIconView, 0, x, y)
                }
            }
        }
    }
}
