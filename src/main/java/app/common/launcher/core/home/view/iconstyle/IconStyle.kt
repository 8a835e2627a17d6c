package app.common.launcher.core.home.view.iconstyle

import android.content.Context
import app.common.launcher.core.home.HomePrefs

/** The chosen icon style and whether it applies to all icons, as stored. */
data class IconStyle(val styleId: String?, val isApplyAll: Boolean) {
    companion object {
        fun load(context: Context) =
            IconStyle(HomePrefs.iconStyleId.getValue(context), HomePrefs.applyAllIcons.getValue(context))
    }
}

/** The style shown when the frame opened and the one picked since; [onChanged] runs on each pick. */
class IconStyleState {
    var initial: IconStyle? = null
    var current: IconStyle? = null
    var onChanged: (() -> Unit)? = null
    val isChanged: Boolean get() = current != initial

    fun update(style: IconStyle) {
        current = style
        onChanged?.invoke()
    }
}
