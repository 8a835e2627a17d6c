/*
 * Keeps the edit view for a horizontal scroll view's scroll callbacks. It declares no methods, so
 * its behavior comes entirely from the interface.
 */
package app.workspaceedit.listeners;

import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView;
import com.quabevik.common.ui.view.CustomHorizontalScrollView;

public final class ScrollStateListener implements CustomHorizontalScrollView.ScrollListener {
    public final WorkspaceEditView workspace;

    public ScrollStateListener(WorkspaceEditView workspace) {
        super();
        this.workspace = workspace;
    }
}
