/*
 * Decides whether to offer a rating prompt and builds a dialog that asks for a store review.
 * createDialogIfNeeded reads a stored flag and the launcher install time, and returns a dialog
 * only when the flag is false and the install is older than the threshold; otherwise it returns
 * null. The dialog's listeners tie it to the animations: showing starts a delayed gauge animation
 * and an endless figure loop, and any dismissal stops that loop through the shared menAnimator
 * field. The flag is set only when the user presses confirm, so cancelling leaves the prompt
 * eligible for a later call.
 */
package com.quabevik.aqua.launcher.app;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.quabevik.aqua.launcher.analytics.BeaconEventHelper;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.ui.dialog.DialogUtils;
import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.quabevik.common.ui.dialog.BuzzDialog;
import com.quabevik.common.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class ReviewRecommender {

    /**
     * Repeating animator for the figures, shared by startAnim and cancelAnimation so that
     * dismissing the dialog can stop it; null before the first run and after a cancel.
     */
    private ValueAnimator menAnimator;

    /**
     * show dialog when using more than 2 weeks and not rated
     */
    public static final PrefsHelper.BoolKey WAS_SHOWN_REVIEW_DIALOG = new PrefsHelper.BoolKey("was_shown_review_dialog", false);

    /**
     * Returns null when the flag is already true or the install time is not old enough; the caller
     * must show the returned dialog itself.
     */
    public BuzzDialog createDialogIfNeeded(final Context context) {
        boolean alredayShown = WAS_SHOWN_REVIEW_DIALOG.getValue(context);
        if (!alredayShown) {
            long launcherInstalledTime = BeaconEventHelper.LAUNCHER_INSTALLED_TIME.getValue(context);
			// 14 days
            if (System.currentTimeMillis() - launcherInstalledTime > 1209600000L) {
                return createDialog(context);
            }
        }
        return null;
    }

    private BuzzDialog createDialog(final Context context) {
        final BuzzDialog buzzDialog = new BuzzDialog(context, R.style.Theme_ReviewRecommenderDialog);
        // The view is inflated without a parent, so the root's XML layout params are not applied;
        // setContentView supplies the dialog's own params.
        final View contentView = LayoutInflater.from(context).inflate(R.layout.review_recommender_dialog, null, false);
        buzzDialog.setContentView(contentView);
        final View confirm = contentView.findViewById(R.id.confirm);
        final View cancel = contentView.findViewById(R.id.cancel);

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both buttons, so it tells them apart by comparing the
                // clicked view with the captured references.
                if (v == confirm) {
                    UserEventTrackingHelper.pushGeneralEvent(context, "ue_press", "review_popup", "write_review");
                    LauncherApplication.getInstance().showMarket(context.getPackageName());
                    // This is the only place the flag becomes true; after it, createDialogIfNeeded
                    // always returns null.
                    WAS_SHOWN_REVIEW_DIALOG.setValue(context, true);
                    DialogUtils.safeDismiss(buzzDialog);
                } else if (v == cancel) {
                    // cancel() rather than dismiss so that the cancel listener logs the event;
                    // Dialog.cancel also dismisses, which reaches the dismiss listener and stops
                    // the animation.
                    buzzDialog.cancel();
                }
            }
        };

        // Every way of closing (confirm, cancel button, back key) ends in dismiss, so this is the
        // single point where the endless animator is stopped.
        buzzDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelAnimation();
            }
        });
        // Fires for the cancel button and for a back-key cancel, both logged as the same event;
        // confirm uses safeDismiss, so it is not logged here.
        buzzDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UserEventTrackingHelper.pushGeneralEvent(context, "ue_press", "review_popup", "cancel_review");
            }
        });
        buzzDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                startAnim(context, contentView);
            }
        });

        confirm.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);

        return buzzDialog;
    }

    /**
     * Only a running animator is cancelled and cleared; one that exists but is not running stays
     * in the field.
     */
    private void cancelAnimation() {
        if (menAnimator != null && menAnimator.isRunning()) {
            menAnimator.cancel();
            menAnimator = null;
        }
    }

    /**
     * Cancelling first keeps a second show from leaving two endless animators running. The 500 ms
     * delay lets the dialog lay out, since the star height and the parent width are read inside
     * the runnable.
     */
    private void startAnim(final Context context, final View contentView) {
        cancelAnimation();

        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null window token means the dialog was closed during the delay; its dismiss
                // listener has already run, so an animator started here would never be stopped.
                if (contentView.getWindowToken() == null) {
                    return;
                }
                View gauge = contentView.findViewById(R.id.star_gauge);
                final List<View> men = new ArrayList<View>();
                men.add(contentView.findViewById(R.id.img1));
                men.add(contentView.findViewById(R.id.img2));
                men.add(contentView.findViewById(R.id.img3));
                men.add(contentView.findViewById(R.id.img4));
                men.add(contentView.findViewById(R.id.img5));

                // Resets the gauge to its unscaled width so that a repeated show grows it again
                // from the start.
                gauge.setScaleX(1);
                ViewGroup parent = (ViewGroup) gauge.getParent();
                View star = contentView.findViewById(R.id.star1);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) gauge.getLayoutParams();
                // The gauge is given the first star's measured height, which is only known after
                // layout.
                lp.height = star.getHeight();
                gauge.setLayoutParams(lp);
                ViewPropertyAnimator animator = gauge.animate();
                // The scale factor is the parent's width in pixels, for example 600 for a 600 px
                // parent. The growth starts after 800 ms, lasts 1000 ms, and accelerates toward
                // the end.
                animator.setDuration(1000).scaleX(parent.getWidth()).setStartDelay(800).setInterpolator(new AccelerateInterpolator()).start();

                // Each 800 ms cycle steps the integer value through the five figure indexes, about
                // 160 ms per figure. A frame right at a cycle's end gets the end value 5, which is
                // the next cycle's first figure.
                menAnimator = ValueAnimator.ofInt(0, 5);
                // The listener is called on every frame but starts a figure's animation only when
                // the integer value changes.
                menAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    // Starts at -1 so that the first frame's value 0 already counts as a change.
                    int index = -1;
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final int index = (Integer) animation.getAnimatedValue();
                        if (this.index != index) {
                            this.index = index;
                            // The modulo keeps the end value 5 within the five-element list.
                            View v = men.get(index % men.size());
                            // A fresh Animation is loaded for each start rather than one shared
                            // instance being reused across figures.
                            Animation set = AnimationUtils.loadAnimation(context, R.anim.mens_animation);
                            v.startAnimation(set);
                        }
                    }
                });
                menAnimator.setInterpolator(new LinearInterpolator());
                menAnimator.setDuration(800);
                // It repeats until cancelAnimation stops it; nothing else ends it.
                menAnimator.setRepeatCount(ValueAnimator.INFINITE);
                menAnimator.setRepeatMode(ValueAnimator.RESTART);
                menAnimator.start();
            }
        }, 500);
    }
}
