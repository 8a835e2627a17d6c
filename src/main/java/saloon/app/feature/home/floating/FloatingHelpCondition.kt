package saloon.app.feature.home.floating

import android.content.Context
import androidx.annotation.DrawableRes
import com.quabevik.aqua.launcher.buzzhome.R

/**
 * Icons of the floating help menu's entries: the buzz menu, the info badge style and app adding,
 * the same drawables the launcher's own menus use for those actions.
 */
class FloatingHelpCondition(val contextProvider: () -> Context) {
    @DrawableRes
    fun buzzMenuIconRes(): Int = R.drawable.ic_action_launcher_menu

    @DrawableRes
    fun infoBadgeIconRes(): Int = R.drawable.ic_buzzmenu_sub_badgestyle

    @DrawableRes
    fun appAddIconRes(): Int = R.drawable.ic_buzzmenu_add_app
}
