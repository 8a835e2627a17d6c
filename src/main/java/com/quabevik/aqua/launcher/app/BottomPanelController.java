/*
 * Slides a bottom-anchored SnackbarView up into view and back down out of sight, and can hide it
 * again after a delay. The constructor adds the panel to the parent as GONE. show places it below
 * its resting spot and animates translationY to 0. hide animates it back down to the stored offset
 * and sets it GONE when that animation ends. Both methods share the visible flag and the one
 * auto-hide task posted on the Handler, and each removes any pending task before it acts.
 */
package com.quabevik.aqua.launcher.app;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import callback2.StringCallback;
import com.quabevik.aqua.launcher.view.SnackbarView;

public class BottomPanelController {
    public StringCallback listener;
    /**
     * One third of the display height in pixels, used as the start offset until a hide has
     * measured the panel. For example, a 1920-pixel-tall screen gives 640.
     */
    public int peekHeight;
    /**
     * Zero until the first hide of a visible panel records its measured height. After that, show
     * and hide both reuse it.
     */
    public int hiddenOffset;
    public SnackbarView panelView;
    public boolean visible = false;

    /**
     * Kept as one instance so that removeCallbacks finds and cancels exactly the task that show
     * posted.
     */
    public Runnable autoHideTask = this::hide;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the controller
     * must be built on a thread that has one.
     */
    public Handler handler = new Handler();

    public BottomPanelController(Context context, ViewGroup parent, StringCallback placeholder) {
        listener = placeholder;
        peekHeight = context.getResources().getDisplayMetrics().heightPixels / 3;

        panelView = new SnackbarView(context);
        FrameLayout.LayoutParams snackBarLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        parent.addView(panelView, snackBarLayoutParams);
        panelView.setVisibility(View.GONE);
    }

    public void hide() {
        handler.removeCallbacks(autoHideTask);
        if (panelView.getVisibility() == View.VISIBLE) {
            // If the panel has never been laid out, its height is 0 and the offset stays 0, so the
            // next show falls back to peekHeight.
            if (hiddenOffset == 0)
                hiddenOffset = panelView.getHeight();

            // Dropping the listener before cancelling stops the end callback of an earlier hide
            // from firing on cancel and setting the panel GONE.
            panelView.animate().setListener(null).cancel();

            panelView.animate().setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Visibility changes only once the slide has finished, so the panel stays
                    // drawn while it moves down.
                    panelView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}
            })
            .translationY(hiddenOffset)
            .start();

            visible = false;
        }
    }

    public final void show(boolean autoHide) {
        // A repeat show while the panel is shown does nothing, and that includes not restarting
        // the auto-hide timer.
        if (visible) return;

        // The jump to the hidden offset happens only for a panel that is gone and resting at 0. A
        // panel still sliding down is VISIBLE, so it reverses from its current position.
        if (panelView.getVisibility() != View.VISIBLE && panelView.getTranslationY() == 0) {
            int offset = hiddenOffset;
            if (hiddenOffset <= 0) offset = peekHeight;
            panelView.setTranslationY(offset);
        }

        visible = true;
        panelView.setVisibility(View.VISIBLE);

        panelView.animate().setListener(null).cancel();
        panelView.animate()
                .translationY(0)
                .start();

        if (autoHide) {
            handler.removeCallbacks(autoHideTask);
            // The panel hides itself after 5000 ms unless hide or another show call removes the
            // task first.
            handler.postDelayed(autoHideTask, 5000);
        }
    }
}
