/*
 * Drop target bar that deletes dragged launcher items and logs each deletion for usage tracking.
 * The drag system asks isDragOver and then calls onDragEnter2 and onDragLeave, which tint the
 * dragged view and play or reset the background transition. drop removes an AbsItem through the
 * application and logs an event keyed by item kind and by whether the item is fake. setState
 * switches between DELETE and CANCEL, and CANCEL makes drop do nothing. Visibility is cached in
 * visibilityState and changes either at once or through an animator.
 */
package com.quabevik.aqua.launcher.app.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetHost;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.drag.DragOperation;
import com.quabevik.aqua.launcher.view.drag.DropTarget;

import app.ads.AppUtils2;
import app.cache.FakeAppUtil;
import app.quasalio.UltTracker;

import jp.co.weltalin.android.ult.UltConst;

public class DeleteZone extends FrameLayout implements DropTarget {

    public static final int defaultFlag = 0;
    public LauncherAppWidgetHost appWidgetHost;
    /**
     * Read from getVisibility during field initialisation, after the superclass constructor; both
     * visibility setters compare against it so they can skip repeated requests.
     */
    public int visibilityState = getVisibility();
    /**
     * The first child, set in onFinishInflate; setState and setText use it, so they must not run
     * before inflation has finished.
     */
    public TextView label;

    public DeleteZone(Context context, AttributeSet attrs) {
        super(context, attrs, defaultFlag);
    }

    @Override
    public boolean isDragOver(DragOperation dragOperation) {
        // A drag counts as over the zone only if the zone is shown and the drag has moved.
        if (isShown() && dragOperation.moved)
            return true;
        return false;
    }

    @Override
    public void drop(DragOperation dragOperation) {
        // state is null until setState runs, and only CANCEL stops the drop, so a null state
        // deletes just as DELETE does.
        if (state == State.CANCEL)
            return;

        if (dragOperation.dragObject instanceof AbsItem) {
            AbsItem item = (AbsItem) dragOperation.dragObject;

            // appWidgetHost is null if setAppWidgetHost was never called.
            LauncherApplication.getInstance2().removeItem(item, appWidgetHost);

            // This gives four log keys: H_D_FS for a fake shortcut, H_D_FW for a fake widget,
            // H_D_SH for a real shortcut and H_D_WG for a real widget. Other item kinds, or a null
            // name, log nothing.
            if (FakeAppUtil.isFakeItem(item)) {
                String fakeComponentName = FakeAppUtil.getFakePackageName(item);
                if (fakeComponentName != null) {
                    if (item instanceof ShortcutItem)
                        UltTracker.logEventSingle(getContext(), UltConst.PageType.HOMESCREEN, UltConst.EventName.DELETE_ICON, UltConst.Key.H_D_FS.getValue(), fakeComponentName);
                    else if (item instanceof AppWidgetItem)
                        UltTracker.logEventSingle(getContext(), UltConst.PageType.HOMESCREEN, UltConst.EventName.DELETE_ICON, UltConst.Key.H_D_FW.getValue(), fakeComponentName);

                }
            } else {
                String packageName = FakeAppUtil.getPackageName(item);
                if (packageName != null) {
                    if (item instanceof ShortcutItem)
                        UltTracker.logEventSingle(getContext(), UltConst.PageType.HOMESCREEN, UltConst.EventName.DELETE_ICON, UltConst.Key.H_D_SH.getValue(), packageName);
                    else if (item instanceof AppWidgetItem)
                        UltTracker.logEventSingle(getContext(), UltConst.PageType.HOMESCREEN, UltConst.EventName.DELETE_ICON, UltConst.Key.H_D_WG.getValue(), packageName);
                }
            }
        }
    }

    @Override
    public void onDragEnter2(DragOperation dragOperation) {
        // LightingColorFilter with this color as multiplier and 0 added scales each channel of the
        // drag view by the matching component of orange_ff5112.
        if (dragOperation != null)
            dragOperation.dragView.setColorFilter(new LightingColorFilter(getResources().getColor(R.color.orange_ff5112), 0));

        // The transition is either the background itself or the first layer of a layered background
        Drawable drawable = null;
        if (getBackground() instanceof TransitionDrawable) {
            drawable = getBackground();
        } else if (getBackground() instanceof LayerDrawable) {
            drawable = ((LayerDrawable) getBackground()).getDrawable(0);
        }
        // When the background is neither kind, drawable becomes the background itself, which then
        // fails the TransitionDrawable check, so nothing animates.
        if (drawable == null) {
            drawable = getBackground();
        }
        if (drawable instanceof TransitionDrawable) {
            ((TransitionDrawable) drawable).startTransition(0);
        }

        AppUtils2.hapticClick(this);
    }

    @Override
    public void onDragOver(DragOperation dragOperation) {
    }

    @Override
    public void onDragLeave(DragOperation dragOperation) {
        Drawable drawable = null;
        // Clears the filter set in onDragEnter2, so the drag view shows its normal colors again.
        if (dragOperation != null)
            dragOperation.dragView.setColorFilter(null);

        // The transition is either the background itself or the first layer of a layered background
        if (getBackground() instanceof TransitionDrawable) {
            drawable = getBackground();
        } else if (getBackground() instanceof LayerDrawable) {
            drawable = ((LayerDrawable) getBackground()).getDrawable(0);
        }
        if (drawable == null) {
            drawable = getBackground();
        }
        if (drawable instanceof TransitionDrawable) {
            ((TransitionDrawable) drawable).resetTransition();
        }
    }

    @Override
    public void onDropEnd() {
    }

    @Override
    public boolean isDropDeferred(DragOperation dragOperation) {
        return false;
    }

    @Override
    public boolean canAcceptDrop(DragOperation dragOperation) {
        // Every drag is accepted; only the CANCEL state inside drop refuses one.
        return true;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The cast assumes the first child is a TextView.
        label = (TextView)getChildAt(0);
    }

    public void setAppWidgetHost(LauncherAppWidgetHost appWidgetHost) {
        this.appWidgetHost = appWidgetHost;
    }

    /**
     * Unlike the drag callbacks, this checks only the background itself, not the first layer of a
     * LayerDrawable.
     */
    public void setBackgroundTransition(boolean start) {
        Drawable bg = getBackground();
        if (bg instanceof TransitionDrawable) {
            if (start)
                ((TransitionDrawable) bg).startTransition(0);
            else
                ((TransitionDrawable) bg).resetTransition();
        }
    }

    public State state;

    public enum State {
        DELETE(R.string.delete), CANCEL(android.R.string.cancel);

        private int resId;
        private State(int resId) {
            this.resId = resId;
        }

        public int getTitleResId() {
            return resId;
        }
    }

    public State getState() {
        return state;
    }

    /**
     * DELETE gets the delete icon and selector background, and any other state gets the cancel
     * icon and dashed background.
     */
    public void setState(State state) {
        this.state = state;

        int iconResId;
        int backgroundResId;
        if (state == State.DELETE) {
            iconResId = R.drawable.delete_zone_icon;
            backgroundResId = R.drawable.bg_selector_delete_zone;
        } else {
            iconResId = R.drawable.ic_cancel_move;
            backgroundResId = R.drawable.dash_round_rect_deletezone;
        }

        setBackgroundResource(backgroundResId);
        label.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        setText(state.getTitleResId());
    }

    public void setText(int resId) {
        label.setText(resId);
    }

    public void setText(String text) {
        label.setText(text);
    }

    @Override
    public void setVisibility(int visibility) {
        if (this.visibilityState == visibility)
            return;

        this.visibilityState = visibility;
        super.setVisibility(visibility);
    }

    /**
     * With translateInOut, visibilityState changes at once, but the real visibility changes in
     * animatorListener: VISIBLE on start and GONE on end. An animated INVISIBLE request is
     * therefore never applied to the view.
     */
    public void setVisibilityAnimated(int visibility, boolean translateInOut) {
        if (visibility == visibilityState)
            return;

        this.visibilityState = visibility;
        boolean top = false;
        // top is true only for FrameLayout params whose gravity is exactly TOP; a combined gravity
        // such as TOP|CENTER_HORIZONTAL fails this check.
        if (getLayoutParams() instanceof FrameLayout.LayoutParams && ((FrameLayout.LayoutParams)getLayoutParams()).gravity == Gravity.TOP)
            top = true;
        if (translateInOut) {
            ValueAnimator animator = new ValueAnimator();
            // Each value from 0 to 1, over the default 300 ms duration, goes to
            // DeleteZoneAnimationListener together with top.
            animator.setFloatValues(0f, 1f);
            animator.addUpdateListener(new DeleteZoneAnimationListener(this, top));
            animator.addListener(animatorListener);
            animator.start();
        } else {
            super.setVisibility(visibility);
        }
    }

    /**
     * One listener is shared by every animated change and reads visibilityState only when called,
     * so a request made during an animation decides what the callbacks apply.
     */
    public Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (visibilityState == VISIBLE)
                DeleteZone.super.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // If a VISIBLE request arrived during the animation, the end callback leaves the view
            // shown.
            if (visibilityState == GONE)
                DeleteZone.super.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    };

    @Override
    public View getDropTargetView() {
        return this;
    }
}
