/*
 * Shows a CoachMarkAnimation supplied by the host and draws it in onDraw. Touches forwarded to
 * dispatchTouchEventForGestureDetection are judged by a MultiTouchGestureDetector, whose answers
 * come from an optional outside gesture listener. Every forwarded touch cancels the coach
 * animation. A detected gesture reports passed and tears the animation down; otherwise,
 * host-supplied touch views follow the pointers with scale-and-fade animations. Setup re-posts
 * itself until the content size is non-zero, and after a set number of completed passes the
 * animation is cancelled and the host is told.
 */
package com.quabevik.aqua.launcher.app.coachmark;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.quabevik.aqua.launcher.util.gesture.MultiTouchGestureDetector;

import java.util.ArrayList;
import java.util.List;

public class CoachMarkMultiGestureView extends RelativeLayout {

    private static final long USEREVENT_NOTPASSED_NOTIFY_INTERVAL_MS = 1000;

    /**
     * onResetTouchView lets the host prepare a touch view just before it starts appearing; the
     * other calls report gesture results and the end of the coach passes.
     */
    public interface OnEventListener {
        void onResetTouchView(View view);
        void onUserEventPassed();
        void onUserEventNotPassed();
        void onCoachAnimationCompleted();
    }

    private OnEventListener listener;
    private MultiTouchGestureDetector touchGestureDetector;
    private MultiTouchGestureDetector.OnGestureListener gestureListener;

    private CoachMarkAnimation coachMarkAnimation;

    private long lastInvalidGestureDetectionTime;

    /**
     * Number of completed passes after which the coach animation is stopped and
     * onCoachAnimationCompleted fires.
     */
    private static final int DEFAULT_COACH_ANIMATION_COUNT = 2;
    private int coachAnimationCount = DEFAULT_COACH_ANIMATION_COUNT;
    private int coachAnimationCompletedCount = 0;

    private List<View> touchViews = new ArrayList<>();

    public CoachMarkMultiGestureView(Context context) {
        this(context, null);
    }

    public CoachMarkMultiGestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoachMarkMultiGestureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    public void setOnGestureListener(MultiTouchGestureDetector.OnGestureListener listener) {
        this.gestureListener = listener;
    }

    private void init() {
        setWillNotDraw(false);
        // Each callback forwards to the listener from setOnGestureListener, read at call time so
        // it can be set after construction; with none set, every check answers false.
        touchGestureDetector = new MultiTouchGestureDetector(getContext(), new MultiTouchGestureDetector.OnGestureListener() {
            @Override
            public void onScale(float scaleFactor) {
                if (gestureListener != null) {
                    gestureListener.onScale(scaleFactor);
                }
            }

            @Override
            public boolean onZoomOut() {
                return gestureListener != null ? gestureListener.onZoomOut() : false;
            }

            @Override
            public boolean onGlideUpTwoFinger() {
                return gestureListener != null ? gestureListener.onGlideUpTwoFinger() : false;
            }

            @Override
            public boolean onGlideTwoFingerHorizontally() {
                return gestureListener != null ? gestureListener.onGlideTwoFingerHorizontally() : false;
            }

            @Override
            public boolean onGlideDownTwoFinger() {
                return gestureListener != null ? gestureListener.onGlideDownTwoFinger() : false;
            }
        });
    }

    public void setZoomOutScaleValue(float scaleValue) {
        touchGestureDetector.setZoomOutScaleValue(scaleValue);
    }

    public float getZoomOutScaleValue() {
        return touchGestureDetector.getZoomOutDetectScaleValue();
    }

    /**
     * Setting an animation starts it at once if the view is laid out, or after layout otherwise.
     */
    public void setCoachMarkAnimation(CoachMarkAnimation coachMarkAni) {
        this.coachMarkAnimation = coachMarkAni;
        setupCoachMarkAnimation();
    }

    /**
     * Also restarts the pass count from zero, because setupCoachMarkAnimation resets it.
     */
    public void restartCoachMarkAnimation() {
        setupCoachMarkAnimation();
    }

    /**
     * The coach animation is cancelled on every event, whether down, move or up, so it stays
     * stopped while the user is touching; restartCoachMarkAnimation or setCoachMarkAnimation start
     * it again.
     */
    public void dispatchTouchEventForGestureDetection(MotionEvent event) {
        getCoachMarkAnimation().cancel();
        invalidate();

        boolean detected = touchGestureDetector.detectGesture(event);
        // Every undetected ACTION_UP reports not-passed.
        if (!detected && event.getActionMasked() == MotionEvent.ACTION_UP) {
            listener.onUserEventNotPassed();
        } else if (detected){
            listener.onUserEventPassed();

            touchGestureDetector.cancel();
            removeCallbacks(animaitonSetupRunnable);
            if (preparedCoachMarkAnimation != null) {
                preparedCoachMarkAnimation.cancel();
                preparedCoachMarkAnimation = null;
            }
        }

        // Undetected events update the touch views; ACTION_UP passes null so all of them hide.
        if (!detected) {
            int action = event.getActionMasked();
            moveTouchPointerView(action == MotionEvent.ACTION_UP ? null : event);
        }
    }

    /**
     * Replaces the children with the given views. Each starts scaled to zero and transparent,
     * tagged with its own AnimationState that moveTouchPointerView reads back. Touch view i
     * follows pointer index i.
     */
    public void setTouchViews(List<View> touchViews) {
        removeAllViews();

        this.touchViews.clear();

        this.touchViews.addAll(touchViews);

        for (View v : touchViews) {
            v.setScaleX(0);
            v.setScaleY(0);
            v.setAlpha(0f);
            v.setTag(new AnimationState());
            addView(v);
        }
    }

    public View getTouchViews(int index) {
        return touchViews.get(index);
    }

    public int getTouchViewCount() {
        return touchViews.size();
    }

    /**
     * Returns null for pointers beyond the supplied views, so extra fingers are skipped.
     */
    private View getTouchPointerView(int index) {
        return index < touchViews.size() ? touchViews.get(index) : null;
    }

    /**
     * Worked example with three touch views and one pointer: view 0 shows and follows the pointer,
     * while views 1 and 2 hide. A null event gives zero pointers and hides all three.
     */
    private void moveTouchPointerView(MotionEvent event) {
        int viewCount = touchViews.size();
        int pointerCount = event == null ? 0 : event.getPointerCount();

        Point pt = new Point();
        for (int i = 0; i < pointerCount; i++) {
            pt.x = (int) event.getX(i);
            pt.y = (int) event.getY(i);

            final View v = getTouchPointerView(i);
            if (v == null) {
                continue;
            }

            final AnimationState state = (AnimationState) v.getTag();
            // Starts the grow-in only if the view is neither visible nor already growing; visible
            // is set at once so later moves do not restart it.
            if (!state.doingShowAnimation && !state.visible) {
                listener.onResetTouchView(v);
                state.doingShowAnimation = true;
                state.visible = true;
                v.animate().scaleX(1f).scaleY(1f).alpha(1f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.animate().setListener(null);
                        ((AnimationState) v.getTag()).doingShowAnimation = false;
                    }
                }).start();
            }

            // Centres the view on the pointer: a pointer at (300, 500) and an 80 x 80 view give a
            // translation of (260, 460).
            v.setTranslationX(pt.x - v.getWidth() / 2);
            v.setTranslationY(pt.y - v.getHeight() / 2);
        }

        // Hide views that no longer have a matching pointer
        for (int i = 0; i < viewCount - pointerCount; i++) {
            final View v = getTouchPointerView(pointerCount + i);
            if (v == null) {
                continue;
            }

            final AnimationState state = (AnimationState) v.getTag();
            // Hides only views that are visible and not already shrinking. visible drops to false
            // at once, so a new pointer can show the view again while it shrinks.
            if (!state.doingHideAnimation && state.visible) {
                v.animate().scaleX(0f).scaleY(0f).alpha(0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.animate().setListener(null);
                        ((AnimationState) v.getTag()).doingHideAnimation = false;
                    }
                }).start();

                state.doingHideAnimation = true;
                state.visible = false;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (preparedCoachMarkAnimation != null) {
            preparedCoachMarkAnimation.draw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        removeCallbacks(animaitonSetupRunnable);
        if (preparedCoachMarkAnimation != null) {
            preparedCoachMarkAnimation.cancel();
            preparedCoachMarkAnimation = null;
        }
    }

    private Runnable animaitonSetupRunnable = new Runnable() {
        @Override
        public void run() {
            setupCoachMarkAnimation();
        }
    };

    /**
     * Animation painted by onDraw; set by setupCoachMarkAnimation and cleared on a detected
     * gesture or on detach.
     */
    private CoachMarkAnimation preparedCoachMarkAnimation;

    /**
     * Worked example with the default count of 2: the first onAnimationEnd raises the count to 1,
     * and the second raises it to 2, which cancels the animation and calls
     * onCoachAnimationCompleted.
     */
    private void setupCoachMarkAnimation() {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (contentWidth > 0 && contentHeight > 0) {
            CoachMarkAnimation coachMarkAni = getCoachMarkAnimation();
            if (coachMarkAni != null) {
                coachAnimationCompletedCount = 0;
                coachMarkAni.startAnimation(getContext(), contentWidth, contentHeight, new CoachMarkAnimation.UpdateCallback() {
                    @Override
                    public void onUpdated() {
                        invalidate();
                    }

                    @Override
                    public void onAnimationEnd() {
                        coachAnimationCompletedCount++;
                        if (coachAnimationCompletedCount >= coachAnimationCount) {
                            getCoachMarkAnimation().cancel();
                            listener.onCoachAnimationCompleted();
                        }
                    }
                });
            }
            // Stored even when null, which simply turns drawing off.
            preparedCoachMarkAnimation = coachMarkAni;
        } else {
            post(animaitonSetupRunnable);
        }
        invalidate();
    }

    private CoachMarkAnimation getCoachMarkAnimation() {
        return coachMarkAnimation;
    }

    /**
     * Per-view flags kept as the view's tag: visible is the target state, and the two doing flags
     * mark a running scale animation.
     */
    class AnimationState {
        boolean doingHideAnimation = false;
        boolean doingShowAnimation = false;
        boolean visible = false;
    }
}
