/*
 * Runs a looping coach-mark animation in which a hand image appears over two copies of an arrow
 * image, and the arrows then slide toward each other twice before everything fades. startAnimation
 * cancels any earlier run, lets setupDrawables size and place the three drawables for the canvas,
 * then builds one AnimatorSet through createAniamtor and createTranslateAnimator and starts it.
 * Every update listener changes the shared drawables' alpha or bounds and calls
 * updateCallback.onUpdated so the host can repaint through draw. When the set ends, a restart of
 * the same set is posted to the handler after ANIMATION_INTERVAL, and cancel stops both the set
 * and any pending restart.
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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;

import com.quabevik.aqua.launcher.libcore.R;

public class PinchZoomInGestureAnimation implements CoachMarkAnimation {
    private static final float ANI_DST_TRANSLATION_Y_IN_DP = 30F;
    
    /**
     * Arrow offsets in dp, added to the hand's top-left corner for the left arrow and its
     * top-right corner for the right arrow; setupDrawables converts them to pixels for the current
     * display.
     */
    private static final float LEFT_HANDLE_OFFSETX_IN_DP = -15F;
    private static final float LEFT_HANDLE_OFFSETY_IN_DP = 45F;
    private static final float RIGHT_HANDLE_OFFSETX_IN_DP = -60F;
    private static final float RIGHT_HANDLE_OFFSETY_IN_DP = -20F;
    /**
     * Fractions of the available width and height at which the hand's center is placed; 0.5
     * centers it.
     */
    private static final float []HAND_CENTER_POISITON = {0.5F, 0.5F};
    
    /**
     * Durations in milliseconds; ANIMATION_INTERVAL is the pause between the end of one cycle and
     * its restart.
     */
    private static final long SHOWING_ANI_DURATION = 500;
    private static final long HIDING_ANI_DURATION = 500;
    private static final long TRANSLATION_ANI_DURATION = 1000;    
    private static final long ANIMATION_INTERVAL = 500;
    
    private Drawable leftArrowDrawable;
    private Drawable rightArrowDrawable;    
    private Drawable handDrawable;
    
    /**
     * Start bounds of each arrow, computed once per startAnimation and reused to reset the arrows
     * at every cycle start and after the first slide.
     */
    private final Rect leftArrowInitalRect = new Rect();
    private final Rect rightArrowInitalRect = new Rect();
    
    /**
     * Half the horizontal and vertical gap between the arrows' start corners, so that when each
     * arrow covers the full distance the two meet.
     */
    private int translationXDistance;
    private int translationYDistance;
    
    /**
     * Set by cancel and cleared by startAnimation; draw and the restart path both check it.
     */
    private boolean isCanceled = false;
    
    /**
     * Created in the constructor, so restarts are posted to the Looper of the thread that
     * constructed this object.
     */
    private Handler handler;
    private Animator lastAnimator;
    private int offsetX = 0;
    private int offsetY = 0;

    private Runnable restartAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // lastAnimator is null after cancel, so this check and the flag both stop a restart
            // that was already queued.
            if(!isCanceled && PinchZoomInGestureAnimation.this.lastAnimator != null)
                lastAnimator.start();   
        }
    };
    
    /**
     * offsetX and offsetY move the top-left of the area in which the hand is centered; the
     * no-argument form uses the whole canvas.
     */
    public PinchZoomInGestureAnimation(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        
        handler = new Handler();
    }
    
    public PinchZoomInGestureAnimation() {
        this(0, 0);
    }
    
    @Override
    public void startAnimation(Context context, int canvasWidth, int canvasHeight, UpdateCallback updateCallback) {
        // Cancelling first drops the previous set's listeners and any queued restart, so only one
        // loop drives the drawables.
        cancel();
        
        // cancel has just set the flag, so it must be cleared or draw and restarts would stay
        // disabled.
        isCanceled = false;
        
        setupDrawables(context, canvasWidth, canvasHeight);
        lastAnimator = createAniamtor(updateCallback);
        lastAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        // The drawing order puts the hand on top of both arrows; nothing is drawn once cancelled.
        if(!isCanceled) {
            leftArrowDrawable.draw(canvas);
            rightArrowDrawable.draw(canvas);
            handDrawable.draw(canvas);
        }
    }

    @Override
    public void cancel() {
        isCanceled = true;
        handler.removeCallbacks(restartAnimationRunnable);
        if(lastAnimator != null) {
            // Listeners are removed before cancelling so the set's end listener, with its
            // onAnimationEnd callback, does not run.
            lastAnimator.removeAllListeners();
            lastAnimator.cancel();
            lastAnimator = null;
        }
    }
    
    private Animator createAniamtor(final UpdateCallback updateCallback) {        
        leftArrowDrawable.setAlpha(0);
        rightArrowDrawable.setAlpha(0);
        handDrawable.setAlpha(0);
        
        // Fades all three drawables in from 0 to 255 over SHOWING_ANI_DURATION.
        ValueAnimator showingAnimator = ValueAnimator.ofInt(0, 255);
        showingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer)animation.getAnimatedValue();
                leftArrowDrawable.setAlpha(alpha);
                rightArrowDrawable.setAlpha(alpha);
                handDrawable.setAlpha(alpha);
                updateCallback.onUpdated();
            }
        });
        showingAnimator.setDuration(SHOWING_ANI_DURATION);
        
        // The final fade touches only the arrows, because the hand has already faded out inside
        // the translation set.
        ValueAnimator dismissAnimator = ValueAnimator.ofInt(255, 0);
        dismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer)animation.getAnimatedValue();
                leftArrowDrawable.setAlpha(alpha);
                rightArrowDrawable.setAlpha(alpha);
                updateCallback.onUpdated();
            }
        });
        dismissAnimator.setDuration(HIDING_ANI_DURATION);
        
        Animator arrowTransAnimator = createTranslateAnimator(updateCallback);
        
        AnimatorSet sets = new AnimatorSet();
        // One cycle runs fade-in, the translation set, then fade-out: 500 + (300 delay + 500 +
        // 1000 + two fades with no set duration + 1000) + 500 ms, followed by the 500 ms pause.
        sets.playSequentially(showingAnimator, arrowTransAnimator, dismissAnimator);
        
        sets.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Each restart reuses this same set, so the alphas and arrow bounds left by the
                // previous cycle are reset here before the first frame.
                leftArrowDrawable.setAlpha(0);
                rightArrowDrawable.setAlpha(0);
                handDrawable.setAlpha(0);
                
                leftArrowDrawable.setBounds(leftArrowInitalRect);
                rightArrowDrawable.setBounds(rightArrowInitalRect);
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                // Called at the end of every cycle, not only the last, because the loop restarts
                // itself.
                updateCallback.onAnimationEnd();
                
                if(!isCanceled) {
                    // Removing first keeps at most one restart queued.
                    handler.removeCallbacks(restartAnimationRunnable);
                    handler.postDelayed(restartAnimationRunnable, ANIMATION_INTERVAL);
                }
            }
        });
        
        return sets;
    }
    
    private Animator createTranslateAnimator(final UpdateCallback updateCallback) {
        AnimatorSet animations = new AnimatorSet();
        
        ValueAnimator dismissHandAnimator = ValueAnimator.ofInt(255, 0);
        dismissHandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer)animation.getAnimatedValue();
                handDrawable.setAlpha(alpha);
                updateCallback.onUpdated();
            }
        });
        // The delay is 1 * 3 * 500 / 5 = 300 ms, so the hand stays fully visible briefly before
        // fading over 500 ms.
        dismissHandAnimator.setStartDelay(1 * 3 * SHOWING_ANI_DURATION / 5);
        dismissHandAnimator.setDuration(SHOWING_ANI_DURATION);
        
        
        // Animates 0 to 1 only to drive timing; the listener scales the distances by the
        // decelerated fraction, not by the int value.
        ValueAnimator arrowTransAnimator1 = ValueAnimator.ofInt(0, 1);
        arrowTransAnimator1.setInterpolator(new DecelerateInterpolator());
        arrowTransAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                int dx = (int)(translationXDistance * t);
                int dy = (int)(translationYDistance * t);
                
                // The left arrow moves right and up while the right arrow moves left and down by
                // the same amounts, so arrows starting with the right one above and to the right
                // meet at the midpoint when t reaches 1; for example, translationYDistance 65 and
                // t 0.5 give dy 32.
                leftArrowDrawable.setBounds(leftArrowInitalRect.left + dx, leftArrowInitalRect.top - dy, leftArrowInitalRect.right + dx, leftArrowInitalRect.bottom - dy);
                rightArrowDrawable.setBounds(rightArrowInitalRect.left - dx, rightArrowInitalRect.top + dy, rightArrowInitalRect.right - dx, rightArrowInitalRect.bottom + dy);
                leftArrowDrawable.setAlpha(255);
                rightArrowDrawable.setAlpha(255);
                updateCallback.onUpdated();
            }
        });
        arrowTransAnimator1.setDuration(TRANSLATION_ANI_DURATION);
        
        // The second slide repeats the first, after the arrows have faded out, been reset to their
        // start bounds and faded back in.
        ValueAnimator arrowTransAnimator2 = ValueAnimator.ofInt(0, 1);
        arrowTransAnimator2.setInterpolator(new DecelerateInterpolator());
        arrowTransAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                int dx = (int)(translationXDistance * t);
                int dy = (int)(translationYDistance * t);
                
                leftArrowDrawable.setBounds(leftArrowInitalRect.left + dx, leftArrowInitalRect.top - dy, leftArrowInitalRect.right + dx, leftArrowInitalRect.bottom - dy);
                rightArrowDrawable.setBounds(rightArrowInitalRect.left - dx, rightArrowInitalRect.top + dy, rightArrowInitalRect.right - dx, rightArrowInitalRect.bottom + dy);
                leftArrowDrawable.setAlpha(255);
                rightArrowDrawable.setAlpha(255);
                updateCallback.onUpdated();
            }
        });
        arrowTransAnimator2.setDuration(TRANSLATION_ANI_DURATION);
        
        ValueAnimator dismissAnimator = ValueAnimator.ofInt(255, 0);
        dismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer)animation.getAnimatedValue();
                leftArrowDrawable.setAlpha(alpha);
                rightArrowDrawable.setAlpha(alpha);
                updateCallback.onUpdated();
            }
        });
        // Bounds are reset only once the arrows are invisible, so their jump back to the start is
        // not seen.
        dismissAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                leftArrowDrawable.setBounds(leftArrowInitalRect);
                rightArrowDrawable.setBounds(rightArrowInitalRect);
            }
        });
        
        // No duration is set here or on dismissAnimator, so both use the ValueAnimator default.
        ValueAnimator showAnimator = ValueAnimator.ofInt(0, 255);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer)animation.getAnimatedValue();
                leftArrowDrawable.setAlpha(alpha);
                rightArrowDrawable.setAlpha(alpha);
                updateCallback.onUpdated();
            }
        });
        
        // Order: the hand fades, the arrows slide, fade out and reset, fade back in, and slide
        // again.
        animations.playSequentially(dismissHandAnimator, arrowTransAnimator1, dismissAnimator, showAnimator, arrowTransAnimator2);
        
        return animations;
    }
    
    private void setupDrawables(Context context, int canvasWidth, int canvasHeight) {
        Resources res = context.getResources();
        
        // Two separate loads of the pointer resource give two drawables with independent bounds.
        leftArrowDrawable = res.getDrawable(R.drawable.coach_pinch_gesture_pointer);
        rightArrowDrawable = res.getDrawable(R.drawable.coach_pinch_gesture_pointer);
        handDrawable = res.getDrawable(R.drawable.coach_pinch_gesture_hand);
        
        // calc hand drawbale
        int availableWidth = canvasWidth - offsetX;
        int availableHeight = canvasHeight - offsetY;
        
        // Centers the hand within the area from (offsetX, offsetY) to the canvas corner; for
        // example, a 1080x1920 canvas with offsetY 200 gives x 540 and y 860 + 200 = 1060.
        int x = (int)(availableWidth * HAND_CENTER_POISITON[0]) + offsetX;
        int y = (int)(availableHeight * HAND_CENTER_POISITON[1]) + offsetY;
        
        // calc handle position
        DisplayMetrics dispMetrics = res.getDisplayMetrics();
        // Converts dp to pixels for the display density; the int cast truncates toward zero, so
        // -15 dp at density 1.5 is -22.5 and becomes -22.
        int leftHandleOffsetX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LEFT_HANDLE_OFFSETX_IN_DP, dispMetrics);
        int leftHandleOffsetY = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LEFT_HANDLE_OFFSETY_IN_DP, dispMetrics);
        int rightHandleOffsetX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RIGHT_HANDLE_OFFSETX_IN_DP, dispMetrics);
        int rightHandleOffsetY = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RIGHT_HANDLE_OFFSETY_IN_DP, dispMetrics);
        
        Rect handInitalRect = new Rect(0, 0, handDrawable.getIntrinsicWidth(), handDrawable.getIntrinsicHeight());
        // Offsets the hand's intrinsic-size rect so it is centered on (x, y); a 200x200 hand at
        // (540, 1060) gets bounds 440, 960, 640, 1160.
        handInitalRect.offset(x - handInitalRect.width() / 2, y - handInitalRect.height() / 2);
        handDrawable.setBounds(handInitalRect);        
        
        // set rather than new keeps the final Rect fields and discards bounds from any earlier
        // startAnimation.
        leftArrowInitalRect.set(0, 0, leftArrowDrawable.getIntrinsicWidth(), leftArrowDrawable.getIntrinsicHeight());
        rightArrowInitalRect.set(0, 0, rightArrowDrawable.getIntrinsicWidth(), rightArrowDrawable.getIntrinsicHeight());
        
        // top left hand
        leftArrowInitalRect.offset(handInitalRect.left + leftHandleOffsetX, handInitalRect.top + leftHandleOffsetY);        
        // Continuing the example at density 2, the left arrow's corner lands at (440 - 30, 960 +
        // 90) = (410, 1050) and the right arrow's at (640 - 120, 960 - 40) = (520, 920).
        rightArrowInitalRect.offset(handInitalRect.right + rightHandleOffsetX, handInitalRect.top + rightHandleOffsetY);
        
        // setup translation animation values
        translationXDistance = Math.abs(leftArrowInitalRect.left - rightArrowInitalRect.left) / 2;
        translationYDistance = Math.abs(leftArrowInitalRect.top - rightArrowInitalRect.top) / 2;
    }    
}
