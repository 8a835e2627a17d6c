/*
 * Applies the side effects of the desktop panels preview's show animation. At start it makes the
 * preview visible, refreshes the workspace, stops the workspace from controlling wallpaper
 * offsets, centres the wallpaper horizontally, hides the multi-panel background and marks the
 * preview SHOWN. At end it re-lays out the grid and re-enables the preview, which is assumed to
 * have been disabled while animating.
 */
package com.quabevik.aqua.launcher.app.view;

import android.animation.Animator;
import android.app.WallpaperManager;
import android.view.View;
import android.widget.FrameLayout;

import com.quabevik.aqua.launcher.app.HomeActivity;
import com.quabevik.aqua.launcher.app.HomeActivityCallbacks;

public class DesktopPanelsAnimatorListener implements Animator.AnimatorListener {
        
    private final DesktopPanelsPreview preview;

    public DesktopPanelsAnimatorListener(DesktopPanelsPreview preview) {
        this.preview = preview;
    } 

	@Override
	public void onAnimationCancel(Animator animator) {
	}

	@Override
	public void onAnimationEnd(Animator animator) {
        preview.gridView.requestLayout();
        preview.setEnabled(true);
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
	}

	@Override
	public void onAnimationStart(Animator animator) {
        preview.setVisibility(View.VISIBLE);

		// The preview's showAnimationListener must be a HomeActivityCallbacks; any other type
		// throws ClassCastException here.
		HomeActivity activity = ((HomeActivityCallbacks)preview.showAnimationListener).activity;
        HomeActivity.Companion.refreshViews(activity.getWorkspaceView());
        
        WorkspaceView workspaceView = activity.getWorkspaceView();
        if (workspaceView != null) {
            workspaceView.setDisableControlWallpaper(true);
        }

        // An x offset of 0.5 centres the wallpaper. A SecurityException from setWallpaperOffsets
        // is swallowed so the preview still finishes showing.
        try {
            WallpaperManager wpManager = WallpaperManager.getInstance(activity);
            FrameLayout frameLayout = activity.getWorkspaceView();
            wpManager.setWallpaperOffsets(frameLayout != null ? frameLayout.getWindowToken() : null, 0.5f, 0.0f);
        } catch(SecurityException e) {
            // ignored
        }

        View multiPanelBgView = activity.getMultiPanelBgView();
        multiPanelBgView.setVisibility(View.GONE);

        // The status changes only after every view above has been prepared.
        this.preview.status = DesktopPanelsPreview.Status.SHOWN;
	}
	
}
