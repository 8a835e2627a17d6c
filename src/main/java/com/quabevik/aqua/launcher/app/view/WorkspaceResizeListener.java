/*
 * Links the resize layer's callbacks to the workspace: starting a resize or hiding the layer
 * clears the item popup's selection, grid guides show when a resize stops and hide with the layer,
 * and each resize update is posted to run later on the workspace's UI thread.
 */
package com.quabevik.aqua.launcher.app.view;

import android.view.View;

import androidx.room.t_2;

public class WorkspaceResizeListener implements ResizingLayerView.ResizingListener {

    public final WorkspaceView workspace;

    public WorkspaceResizeListener(WorkspaceView workspaceView) {
        this.workspace = workspaceView;
    }

    @Override
    public void onHidden() {
        this.workspace.workspaceItemPopup.onClearSelection();
        this.workspace.desktopView.setShowsGridGuides(false);
    }

    @Override
    public void onResizeStopped() {
        this.workspace.desktopView.setShowsGridGuides(true);
    }

    @Override
    public void onResized(View view, int left, int top, int width, int height) {
        // The reported bounds are not forwarded; only this listener and the resized view go into
        // the posted task.
        this.workspace.post(new t_2(this, view, 7));
    }

    @Override
    public void onResizeStarted(View view) {
        this.workspace.workspaceItemPopup.onClearSelection();
    }
}
