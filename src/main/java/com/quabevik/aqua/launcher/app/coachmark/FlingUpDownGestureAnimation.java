/*
 * A CoachMarkAnimation that draws a hand image centered on the canvas and slides it up or down.
 * startAnimation converts a 200 dp travel to pixels, places the hand and starts an AnimatorSet
 * that fades in, slides and fades out, twice in a row. The animators call the owner's
 * UpdateCallback on every frame so it can redraw, and draw paints the hand at its current alpha
 * and bounds. After the set ends, a Handler reruns it 2500 ms later until cancel sets isCanceled
 * and removes the set's listeners and the pending restart.
 */
package com.quabevik.aqua.launcher.app.coachmark;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;

public class FlingUpDownGestureAnimation implements CoachMarkAnimation {

    public enum AnimationType {
        FlingUp, FlingDown
    }

    /**
     * Converted to pixels in startAnimation, e.g. 400 px at density 2.0.
     */
    private static final float ANI_DST_TRANSLATION_Y_IN_DP = 200;
    private static final long SHOWING_ANI_DURATION = 500;
    private static final long HIDING_ANI_DURATION = 500;
    private static final long TRANSLATION_ANI_DURATION = 150;	
    
    private final AnimationType aniType;
    /**
     * The hand's rest bounds; every slide frame is offset from this rectangle.
     */
    private final Rect handInitalRect = new Rect();

    private Drawable handDrawable;
    private int translationYDistance;
    /**
     * Read by the restart runnable, so a restart posted before cancel does nothing.
     */
    private boolean isCanceled = false;

    private Animator lastAnimator;
    private Handler handler;
    
    private int handDrawableResId;

    public FlingUpDownGestureAnimation(AnimationType aniType, int handDrawableId) {
        this.aniType = aniType;
        // A no-argument Handler binds to the Looper of the constructing thread, so restarts run
        // there.
        this.handler = new Handler();
        this.handDrawableResId = handDrawableId;
    }

    @Override
    public void startAnimation(Context context, int canvasWidth, int canvasHeight, UpdateCallback updateCallback) {
        // Cancels the previous run first so its animator and pending restart don't run alongside
        // the new one.
        cancel();

        translationYDistance = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ANI_DST_TRANSLATION_Y_IN_DP,
                context.getResources().getDisplayMetrics());
        // Reset after cancel() just set it to true.
        isCanceled = false;

        setupDrawables(context, canvasWidth, canvasHeight);

        lastAnimator = createAniamtor(updateCallback);
        lastAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        handDrawable.draw(canvas);
    }

    @Override
    public void cancel() {
        isCanceled = true;

        handler.removeCallbacks(restartAnimationRunnable);
        if(lastAnimator != null) {
            // Listeners are removed before cancelling because cancelling the set fires its end
            // callback, which would post another restart.
            lastAnimator.removeAllListeners();
            lastAnimator.cancel();
            lastAnimator = null;
        }
    }

    private Animator createAniamtor(final UpdateCallback updateCallback) {
        int dstTranslationY = translationYDistance;
        if(aniType == AnimationType.FlingUp) {
            // A negative offset moves the hand up the screen.
            dstTranslationY *= -1;
        }

        handDrawable.setAlpha(0);
        ValueAnimator showingAnimator = ValueAnimator.ofInt(0, 255);
        showingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer)animation.getAnimatedValue();
                handDrawable.setAlpha(alpha);
                updateCallback.onUpdated();
            }
        });
        showingAnimator.setDuration(SHOWING_ANI_DURATION);

        // Offset runs from 0 to plus or minus the travel and is added to both the top and the
        // bottom of the rest rectangle.
        ValueAnimator handTransAnimator = ValueAnimator.ofInt(0, dstTranslationY);
        handTransAnimator.setInterpolator(new DecelerateInterpolator());
        handTransAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int y = (Integer) animation.getAnimatedValue();
                handDrawable.setBounds(handInitalRect.left, handInitalRect.top + y,
                        handInitalRect.right, handInitalRect.bottom + y);
                updateCallback.onUpdated();
            }
        });
        handTransAnimator.setDuration(TRANSLATION_ANI_DURATION);
        handTransAnimator.setInterpolator(new DecelerateInterpolator());

        ValueAnimator dismissAnimator = ValueAnimator.ofInt(255, 0);
        dismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer)animation.getAnimatedValue();
                handDrawable.setAlpha(alpha);
                // Returns the hand to rest once fully faded, so the next slide starts from the
                // same spot.
                if(alpha == 0) {
                    handDrawable.setBounds(handInitalRect.left, handInitalRect.top,
                            handInitalRect.right, handInitalRect.bottom);
                }
                updateCallback.onUpdated();
            }
        });
        dismissAnimator.setDuration(HIDING_ANI_DURATION);

        final AnimatorSet sets = new AnimatorSet();
        // The clones form a second cycle; each cycle takes 500 + 150 + 500 = 1150 ms, so one run
        // lasts 2300 ms.
        sets.playSequentially(showingAnimator, handTransAnimator, dismissAnimator, showingAnimator.clone(), handTransAnimator.clone(), dismissAnimator.clone());
        sets.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Runs on every start, including restarts, so each run begins hidden at rest.
                handDrawable.setAlpha(0);
                handDrawable.setBounds(handInitalRect);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Queues a replay of the same set 2500 ms after it ends.
                handler.postDelayed(restartAnimationRunnable, 2500);
            }

        });

        return sets;
    }

    private void setupDrawables(Context context, int canvasWidth, int canvasHeight) {
        Resources res = context.getResources();
        handDrawable = res.getDrawable(handDrawableResId);
        handInitalRect.set(0, 0, handDrawable.getIntrinsicWidth(), handDrawable.getIntrinsicHeight());
        // Centered horizontally and shifted down by half the travel, e.g. canvas 1080x1920, hand
        // 200x300 and travel 400 give left 440 and top 960 - 150 + 200 = 1010.
        handInitalRect.offset(canvasWidth/2 - handInitalRect.width()/2, canvasHeight/2 - handInitalRect.height()/2 + translationYDistance/2);
        handDrawable.setBounds(handInitalRect);
    }

    private Runnable restartAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            if(isCanceled)
                return;

            // Replays the same set, whose listener posts again at each end, so the loop runs until
            // cancel.
            if(lastAnimator != null)
                lastAnimator.start();
        }
    };
}
