/*
 * Takes a snapshot of launcher preferences and of each desktop panel's grid size and margins when
 * it is built, then logs analytics events for layout and toggle changes. Each preference field is
 * read once in the constructor, so it keeps the value the screen opened with. The init block walks
 * the desktop's panel views in order. Both logging methods send the same page type and event name
 * from the companion object.
 */
package app.workspaceedit.listeners

import android.content.Context
import app.animation2.FeatureFlags
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgePrefs
import com.quabevik.aqua.launcher.app.view.DesktopView
import com.quabevik.aqua.launcher.model.Panel
import jp.co.weltalin.android.ult.UltConst.EventName
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Slk
import app.quasalio.UltTracker

class EditMenuTracker(val context: Context?, desktopView: DesktopView) {

    val badgeStyle: String? = InfoBadgePrefs.getCurrentShapeName(context)

    val touchEffect: String? = LauncherPrefsKeys.touchEffectType.getValue(context)
    val themeName: String? = FeatureFlags.seasonEffect.getValue(context)

    val showWorkspace: Boolean? = LauncherPrefsKeys.workspaceDisplayOptionLockWorkspace.getValue(context)
    val showCycle: Boolean? = LauncherPrefsKeys.workspaceDisplayOptionCycle.getValue(context)
    val showTransparency: Boolean? = LauncherPrefsKeys.workspaceDisplayOptionStatusbarTransparency.getValue(context)

    val showStatusBar: Boolean? = LauncherPrefsKeys.workspaceDisplayOptionStatusbar.getValue(context)
    val showDock: Boolean? = LauncherPrefsKeys.workspaceDisplayOptionDock.getValue(context)

    val showIndicator : Boolean? = LauncherPrefsKeys.workspaceDisplayOptionIndicator.getValue(context)
    val iconSize : Int? = LauncherPrefsKeys.desktopTransitionEffect.getValue(context)

    /**
     * cellSizes gains an entry for each panel view, but the margin lists skip views whose tag is
     * not a Panel. The margin lists can therefore be shorter than cellSizes, and their indices
     * need not line up with it.
     */
    val inMargins: ArrayList<Int> = arrayListOf()
    val outMargins: ArrayList<Int> = arrayListOf()
    val cellSizes: ArrayList<Pair<Int, Int>> = arrayListOf()

    init {
        desktopView.let {
            // Stops at the first missing panel view, so panels after a gap are not recorded.
            for (i in 0 until desktopView.childCount) {
                val v = desktopView.getPanelViewAt(i)
                if (v == null) {
                    break
                } else {
                    val x = v.numXCells
                    val y = v.numYCells
                    cellSizes.add(x to y)

                    // The cell size of this view is already added before this skip happens.
                    val panel = v.tag as? Panel ?: continue
                    inMargins.add(panel.inMargin)
                    outMargins.add(panel.outMargin)
                }
            }
        }
    }

    fun logLayoutChange(context: Context?, oldValue: Int?, newValue: Int, title: String?, panelId: Int) {

        // A null old value counts as a change, so the first report is always logged.
        if (oldValue == null || oldValue != newValue) {
            UltTracker.logEvent(context, PAGE_TYPE, EVENT_NAME, hashMapOf(
                Key.LAYOUT.value to title + when (newValue) {
                    1 -> Slk.SIZE_SMALL.value
                    2 -> Slk.SIZE_MIDDLE.value
                    3 -> Slk.SIZE_LARGE.value
                    else -> Slk.NONE.value
                },
                Key.PANEL.value to panelId.toString()
            ))
        }
    }

    fun logToggle(context: Context?, oldValue: Boolean, newValue: Boolean, keyText: String?) {

        // Only a real flip is logged, with the ON or OFF label appended to keyText.
        if (oldValue == newValue) return

        UltTracker.logEventKey(context, PAGE_TYPE, EVENT_NAME, Key.LAYOUT,
            keyText + (if (newValue) Slk.ON.value else Slk.OFF.value)
        )
    }

    companion object {

        @JvmField
        val PAGE_TYPE: PageType = PageType.BUZZMENU

        @JvmField
        val EVENT_NAME: EventName = EventName.CUSTOMIZE

    }

}
