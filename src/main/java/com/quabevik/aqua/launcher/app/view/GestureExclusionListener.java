/*
 * Once the workspace has laid out, this shows the workspace's gesture exclusion view and excludes
 * that view's whole area from system gestures. It then unregisters itself, so it runs once.
 */
package com.quabevik.aqua.launcher.app.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

public class GestureExclusionListener implements ViewTreeObserver.OnGlobalLayoutListener {

	public final WorkspaceView workspace;

	public GestureExclusionListener(WorkspaceView workspace) {
		this.workspace = workspace;
	}

	@Override
	public void onGlobalLayout() {
		workspace.gestureExclusionView.setVisibility(View.VISIBLE);

		ArrayList<Rect> excludeRects = new ArrayList<Rect>();
		// The rect is in the view's own coordinates, so (0, 0, width, height) covers the full view
		// at its post-layout size.
		excludeRects.add(new Rect(0,0, workspace.gestureExclusionView.getWidth(), workspace.gestureExclusionView.getHeight()));

		workspace.gestureExclusionView.setSystemGestureExclusionRects(excludeRects);
		workspace.gestureExclusionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}
}
