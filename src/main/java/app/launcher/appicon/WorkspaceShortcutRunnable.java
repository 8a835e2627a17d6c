/*
 * Captures a target, two views, a shortcut item and a panel at construction, and when run hands
 * all four unchanged to the target's addToVacantCell.
 */
package app.launcher.appicon;

import androidx.lifecycle.o_2;

import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;

public final class WorkspaceShortcutRunnable implements Runnable {
    public final o_2 target;
    public final WorkspaceView workspaceView;
    public final DesktopPanelView desktopPanelView;
    public final ShortcutItem shortcutItem;
    public final Panel panel;

    /**
     * No argument is checked for null; a null only surfaces when run calls addToVacantCell.
     */
    public WorkspaceShortcutRunnable(o_2 target, WorkspaceView workspaceView, DesktopPanelView desktopPanelView, ShortcutItem shortcutItem, Panel panel) {
        this.target = target;
        this.workspaceView = workspaceView;
        this.desktopPanelView = desktopPanelView;
        this.shortcutItem = shortcutItem;
        this.panel = panel;
    }

    /**
     * Copying the final fields into locals first has no effect on behaviour, since none of them
     * can change after construction.
     */
    @Override // java.lang.Runnable
    public final void run() {
        o_2 target = this.target;
        WorkspaceView workspaceView = this.workspaceView;
        DesktopPanelView desktopPanelView = this.desktopPanelView;
        ShortcutItem shortcutItem = this.shortcutItem;
        Panel panel = this.panel;
        target.addToVacantCell(workspaceView, desktopPanelView, shortcutItem, panel);
    }
}
