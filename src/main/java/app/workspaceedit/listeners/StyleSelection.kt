/*
 * An icon style id paired with a flag for whether it applies to all icons. apply writes both
 * values to preferences. Equality and the hash cover both fields, so trackers see a change when
 * either one differs.
 */
package app.workspaceedit.listeners

import android.content.Context
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys

class StyleSelection(
    val styleId: String?,
    val enabled: Boolean) {

    fun apply(app: Context?) {
        LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_ICONSTYLE.setValue(app, styleId)
        LauncherPrefsKeys.isApplyAllIconStyle.setValue(app, enabled)
    }

    override fun equals(other: Any?): Boolean {
        return other is StyleSelection
                && styleId == other.styleId
                && enabled == other.enabled
    }

    override fun hashCode(): Int {
        return (styleId?.hashCode() ?: 0) * 31 + enabled.hashCode()
    }
}
