/*
 * Menu entry for having no icon style. It shares the icon-style layout, and its title and icon
 * come from the resource ids given to the base class. It is checked when the stored icon-style
 * preference is null or empty. A click clears that preference to null and then runs onNotify.
 */
package app.workspaceedit.listeners

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.buzzhome.R

class NoneIconStyleItem(
    private val context: Context,
    private val onNotify: () -> Unit)
    : AbsEditMenuItem(R.drawable.ic_ws_edit_menu_none, R.string.ws_edit_menu_margin_0), Checkable {

    override fun getLayout(): Int {
        return R.layout.ws_edit_menu_item_iconstyle
    }

    override fun isChecked(): Boolean {
        val value = LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_ICONSTYLE.getValue(context)
        return TextUtils.isEmpty(value)
    }

    override fun onClick(view: View?) {
        LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_ICONSTYLE.setValue(context, null)
        onNotify.invoke()
    }


}
