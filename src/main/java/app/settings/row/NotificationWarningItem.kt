/*
 * Settings row that shows a warning text from a string resource next to a button. The text is
 * filled in when the view is created, and the button listener is attached on every bind. The row
 * is always enabled, and taps on the row itself do nothing.
 */
package app.settings.row

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.quabevik.appwidget.ActionClickListener
import com.quabevik.aqua.launcher.buzzhome.R

class NotificationWarningItem(
    val textResId: Int,
    val onButtonClick: () -> Unit
) : SettingsItem {

    @SuppressLint("InflateParams")
    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        // Inflating without a parent, which is why the lint warning is suppressed, drops the
        // layout params declared on the XML root.
        return inflater.inflate(
            R.layout.settings_list_row_notification_warning,
            null,
            false
        ).apply {
            // The text is set only at creation, so bindView does not change it on a recycled view.
            findViewById<TextView>(R.id.text_notification_waring).setText(textResId)
        }
    }

    override fun bindView(parent: ViewGroup, convertView: View, coolMenuItem: SettingsItem) {
        // The listener is attached again on every bind, so a recycled view reports clicks with
        // this item.
        convertView.findViewById<Button>(R.id.button_set_notification_on)
            .setOnClickListener(ActionClickListener(this, 17))
    }

    override fun isEnabled(context: Context): Boolean = true
    /**
     * Only the button reacts, because a click on the row itself is ignored.
     */
    override fun onItemClick(listView: ListView, view: View) {}
}
