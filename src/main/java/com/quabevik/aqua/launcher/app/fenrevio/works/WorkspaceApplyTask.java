/*
 * Wraps one workspace snapshot render as work that RunOnUISync runs on the UI thread. The view,
 * page index, scale and animate flag are fixed at construction. The result of
 * FenrevioSnapshots.renderWorkspace is returned to the caller.
 */
package com.quabevik.aqua.launcher.app.fenrevio.works;

import com.quabevik.aqua.launcher.app.fenrevio.FenrevioSnapshots;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.common.util.RunOnUISync;

import kotlin.jvm.internal.Intrinsics;

public final class WorkspaceApplyTask implements RunOnUISync.ExecuteOnUIThreadRunnable {

    public final int pageIndex;
    public final WorkspaceView workspaceView;
    public final boolean animate;
    public final float scale;

    public WorkspaceApplyTask(WorkspaceView workspaceView, int pageIndex, float scale, boolean animate) {
        this.workspaceView = workspaceView;
        this.pageIndex = pageIndex;
        this.scale = scale;
        this.animate = animate;
    }

    @Override
    public final Object onExecuteUIThread() {
        WorkspaceView workspaceView = this.workspaceView;
        int pageIndex = this.pageIndex;
        float scale = this.scale;
        boolean animate = this.animate;
        // A null view fails here, before any rendering starts.
        Intrinsics.checkNotNullParameter(workspaceView, "$workspaceView");
        // Only the page, scale and animate flag vary per task; the remaining arguments are the
        // same for every instance.
        return FenrevioSnapshots.renderWorkspace(workspaceView, null, pageIndex, scale, true, true, false, true, true, animate);
    }
}
