/*
 * Hosts the floating launcher inside a WorkspaceView: the anchor icon and the full view are added
 * as children, and the anchor is positioned with translationX/Y. Dragging shifts the anchor's
 * translation. At drag end it snaps to the nearer side at a clamped height, and that spot is saved
 * to FloatingPrefs so setupViews can restore it. Workspace gesture detection is off while the
 * anchor is dragged or the view is expanded, and back on afterwards. After stop() both views are
 * null, so package handlers and the animation callback check for null.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.app.controller.FloatingLauncherController;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.libcore.R;

public class FloatingViewControllerWorkspace extends AbsFloatingViewController {

    private final WorkspaceView workspaceView;

    public FloatingViewControllerWorkspace(Context context, FloatingLauncherController.QuickAccessLauncher quickAccessLauncher, WorkspaceView workspaceView) {
        super(context, quickAccessLauncher);
        this.workspaceView = workspaceView;

        init();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) { }

    protected void handleAdd(String packageName) {
        // Package changes reach the full view only while it exists; after stop() they are dropped.
        if (floatingFullView != null) {
            floatingFullView.updateForPackage(packageName);
        }
    }

    protected void handleUpdate(String packageName) {
        if (floatingFullView != null) {
            floatingFullView.updatePackage(packageName);
        }
    }

    protected void handleRemovePackage(String packageName) {
        if (floatingFullView != null) {
            floatingFullView.removePackage(packageName);
        }
    }

    @Override
    protected int getCurrentX() {
        // Translation is truncated to int, so 812.7 becomes 812.
        return (int) anchorView.getTranslationX();
    }

    @Override
    protected int getCurrentY() {
        return (int) anchorView.getTranslationY();
    }

    @Override
    protected void onShrink() {
        workspaceView.setEnableGestureDetection(true);
    }

    @Override
    protected void onExpand() {
        workspaceView.setEnableGestureDetection(false);
    }

    @Override
    public void setupViews() {
        super.setupViews();

        // The anchor gets a fixed size from dimens while the full view fills the workspace. The
        // full view is added second, so by default it is drawn above the anchor.
        anchorView.setLayoutParams(new ViewGroup.LayoutParams(
                context.getResources().getDimensionPixelOffset(R.dimen.floating_anchor_container_width),
                context.getResources().getDimensionPixelOffset(R.dimen.floating_anchor_container_height)));
        floatingFullView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        workspaceView.addView(anchorView);
        workspaceView.addView(floatingFullView);

        int posX = FloatingPrefs.FLOATING_ANCHOR_VIEW_X.getValue(context);
        int posY = FloatingPrefs.FLOATING_ANCHOR_VIEW_Y.getValue(context);
        // A value of -1 in the prefs means no position has been saved yet. The default X puts the
        // anchor at the right edge, pushed HIDDEN_AREA pixels further: a 1080 px screen with a 150
        // px anchor gives 930 + HIDDEN_AREA. Defaults are written back so later runs read them
        // directly.
        if (posX == -1) {
            posX = context.getResources().getDisplayMetrics().widthPixels - anchorView.getLayoutParams().width + HIDDEN_AREA;
            FloatingPrefs.FLOATING_ANCHOR_VIEW_X.setValue(context, posX);
        }
        if (posY == -1) {
            TypedValue typedValue = new TypedValue();
            // The Y default is a fraction of screen height read from a float dimen, for example
            // 1920 * 0.5 = 960.
            context.getResources().getValue(R.dimen.quick_access_anchor_position_y_weight, typedValue, true);
            posY = (int) (context.getResources().getDisplayMetrics().heightPixels * typedValue.getFloat());
            FloatingPrefs.FLOATING_ANCHOR_VIEW_Y.setValue(context, posY);
        }

        // A non-null result from checkValidation replaces both coordinates; null keeps them as
        // they are.
        int[] xy = checkValidation(posX, posY);
        if (xy != null) {
            posX = xy[0];
            posY = xy[1];
        }

        anchorView.setTranslationX(posX);
        anchorView.setTranslationY(posY);
    }

    @Override
    protected void onDragEndFloatingIcon() {
        // screenWidth holds half the display width, not the full width.
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
        int endPositionX, endPositionY;

        // The anchor's centre decides the side. On a 1080 px screen, translationX 300 with a 150
        // px anchor gives a centre of 375, which is under 540, so the anchor snaps to
        // getMinXValue().
        if (screenWidth > anchorView.getTranslationX() + (int) (anchorView.getWidth() * 0.5f)) {
            endPositionX = getMinXValue();
        } else {
            endPositionX = getMaxXValue();
        }

        // Y is kept between 1/24 of the height and 23/24 of it minus the anchor width; for 1920 px
        // that range is 80 to 1840 - 150 = 1690.
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        endPositionY = Math.max(screenHeight / 24, (int) anchorView.getY());
        endPositionY = Math.min(screenHeight * 23 / 24 - anchorView.getWidth(), endPositionY);

        int[] xy = checkValidation(endPositionX, endPositionY);
        if(xy != null) {
            endPositionX = xy[0];
            endPositionY = xy[1];
        }

        anchorView.animate().translationX(endPositionX).translationY(endPositionY).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // stop() can null the anchor while the 150 ms animation runs.
                if (anchorView == null) {
                    return;
                }
                if (isOnLeft()) {
                    onDropToLeft();
                } else {
                    onDropToRight();
                }
            }
        }).start();

        // The target position is saved at once, before the animation finishes.
        FloatingPrefs.FLOATING_ANCHOR_VIEW_X.setValue(context, endPositionX);
        FloatingPrefs.FLOATING_ANCHOR_VIEW_Y.setValue(context, endPositionY);

        // Re-enables the workspace gestures that were turned off during the drag.
        workspaceView.setEnableGestureDetection(true);
    }

    @Override
    protected void onDraggingFloatingicon(float dx, float dy) {
        // dx and dy are deltas added to the current translation, not absolute positions.
        float movedX = anchorView.getTranslationX() + dx;
        float movedY = anchorView.getTranslationY() + dy;

        anchorView.setTranslationX(movedX);
        anchorView.setTranslationY(movedY);

        workspaceView.setEnableGestureDetection(false);
    }

    @Override
    protected boolean isOnLeft() {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
        // Uses getX (left edge plus translation) compared with half the display width.
        return anchorView.getX() < screenWidth;
    }

    @Override
    public void stop() {
        // Views are removed and the fields nulled before super.stop(); after this, the handlers
        // and the animation callback see null and return early.
        workspaceView.removeView(anchorView);
        workspaceView.removeView(floatingFullView);
        floatingFullView = null;
        anchorView = null;
        super.stop();
    }
}
