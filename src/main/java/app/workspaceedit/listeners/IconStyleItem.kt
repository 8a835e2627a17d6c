/*
 * Menu entry for one icon style, identified by styleId. Its icon is an IconStyleRequest built from
 * an "iconstyle-titleimg" URI. A click writes an "iconstyle" URI for the style into the icon-style
 * preference and then runs onNotify. isChecked compares the style name taken from the stored value
 * with styleId. Equality, hashCode and the item id all depend only on styleId.
 */
package app.workspaceedit.listeners

import android.content.Context
import android.net.Uri
import android.view.View
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleRequest
import com.quabevik.aqua.launcher.buzzhome.R
import app.fenrevio.icons.IconUtils

class IconStyleItem(
    val styleId: String?,
    private val context: Context,
    private val onNotify: () -> Unit) : AbsEditMenuItem(0, 0), Checkable {

    /**
     * Both resource ids passed to the base class are 0, so getIcon returns this icon field and
     * getTitle returns the null title.
     */
    init {
        val uri = Uri.Builder().scheme("iconstyle-titleimg").appendPath(styleId).build()
        this.icon = IconStyleRequest(uri.toString())
    }

    override fun getLayout(): Int { return R.layout.ws_edit_menu_item_iconstyle }

    /**
     * styleId must be non-null here and in hashCode, because the non-null assertion throws
     * otherwise.
     */
    override fun getItemId2(): Long { return styleId!!.hashCode().toLong() }

    override fun equals(other: Any?): Boolean {
        return (other as? IconStyleItem)?.styleId == this.styleId
    }

    override fun hashCode(): Int {
        return styleId!!.hashCode()
    }

    override fun isChecked(): Boolean {
        val value = LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_ICONSTYLE.getValue(context)
        // A null or empty stored value means no style is chosen, and that is the case
        // NoneIconStyleItem reports as checked.
        if (value.isNullOrEmpty()) return false
        return styleId == IconUtils.getIconStyleName(value)
    }

    override fun onClick(view: View?) {
        val uri = Uri.Builder().scheme("iconstyle").appendPath(styleId).build()
        LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_ICONSTYLE.setValue(context, uri.toString())
        onNotify.invoke()
    }
}
