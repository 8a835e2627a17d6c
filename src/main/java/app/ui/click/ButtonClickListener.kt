package app.ui.click

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import androidx.room.t_2
import app.dialog.ButtonDialogBuilder
import app.install.CompleteBrineLorDialog
import app.quasalio.FakeOtherWidgetLog
import app.quasalio.UltTracker
import com.quabevik.appwidget.colorpicker.ColorPickerActivity
import com.quabevik.appwidget.view.DialogClickListener2
import com.quabevik.appwidget.view.EditorDetailEditHeaderView
import com.quabevik.aqua.launcher.app.BriroZoWidgetDialog
import com.quabevik.aqua.launcher.app.floatinglauncher.AddFloatingAppPopupView
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity
import com.quabevik.aqua.launcher.app.settings.AddAppPopupController
import com.quabevik.aqua.launcher.app.settings.FloatingIconSettingsActivity
import com.quabevik.aqua.launcher.app.settings.FloatingIconType
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.common.ui.view.ClearableEditText
import jp.co.weltalin.android.ult.UltConst
import widget.style.HeaderFooterText

/**
 * One click listener shared by several screens. The kind picks the branch and fixes the type of
 * target, so the two constructor arguments must match.
 */
class ButtonClickListener(@JvmField val target: Any, @JvmField val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> (target as ColorPickerActivity).finish() // btnLeft cancels; no result is set
            2 -> { // EditorDetailEditHeaderView: edit the focused header text in a dialog
                val headerView = target as EditorDetailEditHeaderView
                val contentView = LayoutInflater.from(headerView.context).inflate(R.layout.add_text_dialog, null)
                val textEntryView = contentView.findViewById<ClearableEditText>(R.id.textEdit)
                val focusData = headerView.widgetData?.focusData
                if (focusData is HeaderFooterText) {
                    textEntryView.getEditTextView()?.setText(focusData.header)
                }
                // Placed after setText so the cursor lands after the last character.
                textEntryView.getEditTextView()?.let { it.setSelection(it.length()) }
                val builder = ButtonDialogBuilder(headerView.context)
                builder.params.title = headerView.context.getString(R.string.header)
                builder.params.customView = contentView
                builder.setPositiveButton(R.string.ok, DialogClickListener2(headerView, textEntryView, 0))
                        .setNegativeButton(R.string.cancel, null)
                        .create().show()
                // The keyboard is asked for 300 ms after the dialog shows.
                headerView.handler.postDelayed(t_2(headerView, textEntryView, 2), 300L)
            }
            7 -> { // BriroZoWidgetDialog: delete button
                val dialog = target as BriroZoWidgetDialog
                // Without a callback the click is not logged either.
                val callback = dialog.callback ?: return
                UltTracker.logClickWithDefaults(dialog.ultTracker.context, FakeOtherWidgetLog.pageType,
                        FakeOtherWidgetLog.sec, UltConst.Slk.DELETE)
                callback.onReady(dialog)
            }
            11 -> (target as AddFloatingAppPopupView).selectTabView(v)
            12 -> (target as CompoundButton).isChecked = true // a note checks its radio button
            14 -> (target as CompleteBrineLorDialog).dismiss()
            17 -> (target as AddAppPopupController).hidePopup() // a click outside the popup
            19 -> { // FloatingIconSettingsActivity: the OFF touch area
                val activity = target as FloatingIconSettingsActivity
                activity.updateRadioButtons(FloatingIconType.OFF)
                FloatingIconType.save(activity, FloatingIconType.OFF)
            }
            21 -> { // PagerContainerChildView: its OK and Cancel go to the page's button listener (true for OK)
                val page = target as com.quabevik.aqua.launcher.app.view.addeditview.PagerContainerChildView
                page.buttonClickListener?.onButtonClick(v, v === page.okButton)
            }
            22 -> { // the home menu's link to the theme gallery, as its theme gallery entry opens it
                val dialog = target as Dialog
                HomepackbuzzActivity.Launcher.openActivity(dialog.context, v, null, null)
                dialog.dismiss()
            }
        }
    }
}
