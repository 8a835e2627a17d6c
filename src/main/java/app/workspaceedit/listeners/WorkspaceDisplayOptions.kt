/*
 * A snapshot of seven boolean workspace display preferences, covering the status bar, dock,
 * indicator, labels, cycling, workspace lock and status bar transparency. They are read by load,
 * which the constructor calls, and load can be called again to refresh them. Equality compares all
 * seven fields, which lets PairChangeTracker detect an edit by comparing two snapshots.
 */
package app.workspaceedit.listeners

import android.content.Context
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys

class WorkspaceDisplayOptions(context: Context) {
    /**
     * The false defaults are overwritten straight away by load in the init block.
     */
    var showStatusBar : Boolean = false
    var showDock : Boolean = false
    var showIndicator : Boolean = false
    var showLabel : Boolean = false
    var showCycle : Boolean = false
    var showWorkspace : Boolean = false
    var showTransparency : Boolean = false

    init {
        load(context)
    }

    /**
     * Each field is overwritten from preferences, so any unsaved changes made to the fields are
     * lost.
     */
    fun load(context : Context) {
        showStatusBar = LauncherPrefsKeys.workspaceDisplayOptionStatusbar.getValue(context)
        showDock = LauncherPrefsKeys.workspaceDisplayOptionDock.getValue(context)
        showIndicator = LauncherPrefsKeys.workspaceDisplayOptionIndicator.getValue(context)
        showLabel = LauncherPrefsKeys.workspaceDisplayOptionLabel.getValue(context)
        showCycle = LauncherPrefsKeys.workspaceDisplayOptionCycle.getValue(context)
        showWorkspace = LauncherPrefsKeys.workspaceDisplayOptionLockWorkspace.getValue(context)
        showTransparency = LauncherPrefsKeys.workspaceDisplayOptionStatusbarTransparency.getValue(context)
    }

    override fun equals(other: Any?): Boolean {
        return other is WorkspaceDisplayOptions
                && other.showStatusBar == showStatusBar
                && other.showDock == showDock
                && other.showIndicator == showIndicator
                && other.showLabel == showLabel
                && other.showCycle == showCycle
                && other.showWorkspace == showWorkspace
                && other.showTransparency == showTransparency
    }

    override fun hashCode(): Int {
        // Boolean hashCode gives 1231 for true and 1237 for false, and each field is added and
        // then multiplied by 31 in order. The last field is added without a final multiply.
        var hash = showStatusBar.hashCode() * 31
        hash = (showDock.hashCode() + hash) * 31
        hash = (showIndicator.hashCode() + hash) * 31
        hash = (showLabel.hashCode() + hash) * 31
        hash = (showCycle.hashCode() + hash) * 31
        hash = (showWorkspace.hashCode() + hash) * 31
        return showTransparency.hashCode() + hash
    }
}
