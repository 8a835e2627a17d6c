/*
 * Sets the badge dot on each item a model tree traversal visits, using the single show value fixed
 * at construction for every item; the traverse context is not used.
 */
package com.quabevik.aqua.launcher.app.view;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;

public final class WorkspaceTraverseListener implements ModelTreeUtil.OnTraverseListener {

    public final WorkspaceView workspace;
    public final boolean flag;

    public WorkspaceTraverseListener(WorkspaceView workspaceView, boolean show) {
        this.workspace = workspaceView;
        this.flag = show;
    }

    @Override
    public final void onTravel(ModelTreeUtil.TraverseContext traverseContext, AbsItem absItem) {
        WorkspaceView workspaceView = this.workspace;
        boolean show = this.flag;
        workspaceView.setBadgeDot(absItem, show);
    }
}
