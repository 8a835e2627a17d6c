/*
 * A RelativeLayout that draws a coach mark animation, checks the user's touches for a gesture and
 * reports the outcome to an OnEventListener. Touches fed through
 * dispatchTouchEventForGestureDetection go to a SingleTouchGestureDetector whose callbacks forward
 * to an optional gesture listener. A detected gesture reports a pass and stops the animation. An
 * up event with no gesture reports a miss, at most once per second. setupCoachMarkAnimation starts
 * the animation once the view has a size and counts finished cycles to report completion, and
 * DEBUG_TOUCH adds squares marking each touch point.
 */
package com.quabevik.aqua.launcher.app.coachmark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.quabevik.aqua.launcher.util.gesture.SingleTouchGestureDetector;

public class CoachMarkSingleGestureView extends RelativeLayout{

    public interface OnEventListener{
        void onUserEventPassed();
        void onUserEventNotPassed();
        void onCoachAnimationCompleted();
    }

    /**
     * Number of animation end callbacks after which the animation is canceled and
     * onCoachAnimationCompleted is reported.
     */
    private static final int DEFAULT_COACH_ANIMATION_COUNT = 2;
    /**
     * A failed up event within this gap of the last miss notice is ignored, e.g. notice at 5000
     * ms, up at 5800 ignored, up at 6001 notified.
     */
    private static final long USEREVENT_NOTPASSED_NOTIFY_INTERVAL_MS = 1000;

    private CoachMarkAnimation coachMarkAnimation;
    private OnEventListener listener;

    private SingleTouchGestureDetector touchGestureDetector;
    private SingleTouchGestureDetector.OnGestureListener gestureListener;

    /**
     * The animation onDraw paints; it is cleared when a gesture is detected or the view leaves its
     * window.
     */
    private CoachMarkAnimation preparedCoachMarkAnimation;
    private int coachAnimationCount = DEFAULT_COACH_ANIMATION_COUNT;
    private int coachAnimationCompletedCount = 0;
    /**
     * Uptime of the last miss notice; it starts at 0, so the first failed up notifies once uptime
     * passes 1000 ms.
     */
    private long lastInvalidGestureDetectionTime;

    private boolean DEBUG_TOUCH = false;

    public CoachMarkSingleGestureView(Context context) {
        this(context, null);
    }

    public CoachMarkSingleGestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoachMarkSingleGestureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    public void setOnGestureListener(SingleTouchGestureDetector.OnGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    private void init() {
        // A RelativeLayout skips onDraw by default; without this the animation would never be
        // painted.
        setWillNotDraw(false);
        // Each callback delegates to the listener from setOnGestureListener and returns false
        // while none is set, so no gesture counts as detected.
        touchGestureDetector = new SingleTouchGestureDetector(getContext(), new SingleTouchGestureDetector.OnGestureListener(){
            @Override
            public boolean onFlingUp(MotionEvent e1, MotionEvent e2) {
                return gestureListener != null ? gestureListener.onFlingUp(e1, e2) : false;
            }

            @Override
            public boolean onFlingDown(MotionEvent e1, MotionEvent e2) {
                return gestureListener != null ? gestureListener.onFlingDown(e1, e2) : false;
            }
            @Override
            public boolean onFlingLeft(MotionEvent e1, MotionEvent e2) {
                return gestureListener != null ? gestureListener.onFlingLeft(e1, e2) : false;
            }

            @Override
            public boolean onFlingRight(MotionEvent e1, MotionEvent e2) {
                return gestureListener != null ? gestureListener.onFlingRight(e1, e2) : false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return gestureListener != null ? gestureListener.onDoubleTap(e) : false;
            }
        });
    }

    /**
     * Starts the new animation at once, or posts a retry if the view has no size yet.
     */
    public void setCoachMarkAnimation(CoachMarkAnimation coachMarkAni) {
        coachMarkAnimation = coachMarkAni;
        setupCoachMarkAnimation();
    }

    /**
     * Starts over with the completed-cycle count back at zero.
     */
    public void restartCoachMarkAnimation() {
        setupCoachMarkAnimation();
    }

    /**
     * Touches reach the gesture detector and the debug squares only through this method.
     */
    public void dispatchTouchEventForGestureDetection(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            moveTouchPointerView(event);
        } else {
            // An up event clears the debug squares; any other non-move action rebuilds them from
            // the event's pointers.
            rebuildTouchPointerView(action == MotionEvent.ACTION_UP ? null : event);
        }

        boolean detected = touchGestureDetector.detectGesture(event);
        // Only an up event counts as a failed attempt; down and move events without a gesture
        // report nothing.
        if (!detected && event.getActionMasked() == MotionEvent.ACTION_UP) {
            long curTime = SystemClock.uptimeMillis();
            if (curTime > lastInvalidGestureDetectionTime + USEREVENT_NOTPASSED_NOTIFY_INTERVAL_MS) {
                lastInvalidGestureDetectionTime = curTime;
                listener.onUserEventNotPassed();
            }
        } else if (detected) {
            listener.onUserEventPassed();
            // Stops further detection, drops a pending setup retry and cancels the animation, so
            // nothing restarts after a pass.
            touchGestureDetector.cancel();
            removeCallbacks(animaitonSetupRunnable);
            if (preparedCoachMarkAnimation != null) {
                preparedCoachMarkAnimation.cancel();
                preparedCoachMarkAnimation = null;
            }
        }
    }

    private View getTouchPointerView() {
        View v = new View(getContext());
        v.setBackgroundColor(Color.BLUE);
        return v;
    }

    private void rebuildTouchPointerView(MotionEvent event) {
        if (!DEBUG_TOUCH) return;

        removeAllViews();
        if (event == null) return;

        Point pt = new Point();
        for (int i = 0; i < event.getPointerCount(); ++i) {
            pt.x = (int)event.getX(i);
            pt.y = (int)event.getY(i);
            // Square side is pressure times 500 px, e.g. pressure 0.4 gives 200.
            int size = (int)(event.getPressure(i) * 500);

            View v = getTouchPointerView();
            v.setTranslationX(pt.x);
            v.setTranslationY(pt.y);
            addView(v, new LayoutParams(size, size));
        }
    }

    private void moveTouchPointerView(MotionEvent event) {
        if (!DEBUG_TOUCH) return;

        Point pt = new Point();
        for (int i = 0; i < event.getPointerCount(); ++i) {
            pt.x = (int)event.getX(i);
            pt.y = (int)event.getY(i);
            // Relies on one child per pointer, added by the last rebuild.
            View v = getChildAt(i);
            v.setTranslationX(pt.x);
            v.setTranslationY(pt.y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(preparedCoachMarkAnimation != null) {
            preparedCoachMarkAnimation.draw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending retry and the running animation so neither runs after detach.
        removeCallbacks(animaitonSetupRunnable);

        if(preparedCoachMarkAnimation != null) {
            preparedCoachMarkAnimation.cancel();
            preparedCoachMarkAnimation = null;
        }
    }

    /**
     * Posted from setupCoachMarkAnimation while the content size is zero, so setup repeats on a
     * later frame.
     */
    private Runnable animaitonSetupRunnable = new Runnable() {
        @Override
        public void run() {
            setupCoachMarkAnimation();
        }
    };

    private void setupCoachMarkAnimation() {
        // Content size leaves out padding, e.g. width 1080 with 24 px on each side gives 1032.
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (contentWidth > 0 && contentHeight > 0) {
            CoachMarkAnimation animation = getCoachMarkAnimation();
            if(animation != null) {
                // Reset on each start so a restart needs the full cycle count again.
                coachAnimationCompletedCount = 0;
                animation.startAnimation(getContext(), contentWidth, contentHeight, new CoachMarkAnimation.UpdateCallback() {
                    @Override
                    public void onUpdated() {
                        invalidate();
                    }

                    @Override
                    public void onAnimationEnd() {
                        ++coachAnimationCompletedCount;
                        // With the default count of 2, the second end callback cancels the
                        // animation and reports completion.
                        if(coachAnimationCompletedCount >= coachAnimationCount) {
                            getCoachMarkAnimation().cancel();
                            listener.onCoachAnimationCompleted();
                        }
                    }
                });
            }

            // Set even when no animation is set, in which case onDraw paints nothing.
            preparedCoachMarkAnimation = animation;
        } else {
            // Not laid out yet; retry once the view has a size.
            post(animaitonSetupRunnable);
        }
        invalidate();
    }

    private CoachMarkAnimation getCoachMarkAnimation() {
        return coachMarkAnimation;
    }
}
