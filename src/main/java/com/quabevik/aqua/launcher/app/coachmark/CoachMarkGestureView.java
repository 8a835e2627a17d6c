/*
 * Draws a looping coach-mark hint made of two handle images and one hand image, and judges touch
 * events that the host forwards through dispatchTouchEventForGestureDetection. Construction builds
 * a MultiTouchGestureDetector, loads the three drawables and calls setupAnimations. That method
 * re-posts itself until the view has a non-zero content size, then places the drawables and starts
 * a fade-in, slide, fade-out AnimatorSet that restarts itself while the view is shown. onDraw
 * paints the drawables with whatever bounds and alpha the animators last set. Touch results go to
 * the OnUserEventListener, so one must be set before events are forwarded.
 */
package com.quabevik.aqua.launcher.app.coachmark;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.util.gesture.MultiTouchGestureDetector;

public class CoachMarkGestureView extends RelativeLayout {

    /**
     * Pause in milliseconds between the end of one animation pass and the start of the next.
     */
    private static final long ANIMATION_INTERVAL = 500;
    private static final long SHOWING_ANI_DURATION = 500;
    private static final long HIDING_ANI_DURATION = 500;
    /**
     * How far, in dp, the hand moves down and the handles stretch during the middle phase.
     */
    private static final float ANI_DST_TRANSLATION_Y_IN_DP = 100;
    private static final long TRANSLATION_ANI_DURATION = 1000;

    /**
     * Top-left corner of the right handle as fractions of content width and height; for a 1000 x
     * 2000 px content area it lands at (491, 80).
     */
    private static final float[] RIGHT_HANDLE_POISITON = { 0.491f, 0.04f };
    /**
     * Offsets in dp: the left handle is placed relative to the right handle, and the hand relative
     * to the right handle's top-left corner.
     */
    private static final float LEFT_HANDLE_OFFSETX_IN_DP = -51;
    private static final float HAND_OFFSETX_IN_DP = -61.5f;
    private static final float LEFT_HANDLE_OFFSETY_IN_DP = 25;
    private static final float HAND_OFFSETY_IN_DP = -5;

    /**
     * Minimum gap between two onUserEventNotPassed notifications, so repeated failed attempts do
     * not flood the listener.
     */
    private static final long USEREVENT_NOTPASSED_NOTIFY_INTERVAL_MS = 1000;

    public interface OnUserEventListener {
        void onUserEventPassed();
        void onUserEventNotPassed();
    }

    /**
     * When true, a blue square is added for each pointer to show raw touch positions; the drawn
     * coach mark does not depend on it.
     */
    private boolean DEBUG_TOUCH = false;

    private OnUserEventListener listener;
    private MultiTouchGestureDetector multiTouchGestureDetector;
    private long lastInvalidGestureDetectionTime;

    public CoachMarkGestureView(Context context) {
        this(context, null);
    }

    public CoachMarkGestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoachMarkGestureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public void setOnUserEventListener(OnUserEventListener listener) {
        this.listener = listener;
    }

    private void init() {
        setWillNotDraw(false);
        // Only onGlideDownTwoFinger answers true; the other callbacks return false and onScale
        // does nothing.
        multiTouchGestureDetector = new MultiTouchGestureDetector(getContext(), new MultiTouchGestureDetector.OnGestureListener() {
            @Override
            public void onScale(float scaleFactor) {
            }

            @Override
            public boolean onZoomOut() {
                return false;
            }

            @Override
            public boolean onGlideUpTwoFinger() {
                return false;
            }

            @Override
            public boolean onGlideTwoFingerHorizontally() {
                return false;
            }

            @Override
            public boolean onGlideDownTwoFinger() {
                return true;
            }
        });
        // Loading the drawables also starts setupAnimations, so the first pass begins as soon as
        // layout gives the view a size.
        initGestureDrawbles();
    }

    /**
     * Replaces all children with one square per pointer, sized by pointer pressure and placed at
     * the pointer; a pressure of 0.2 gives a 100 px square. A null event just clears the squares.
     * Does nothing unless DEBUG_TOUCH is set.
     */
    private void rebuildTouchPointerView(MotionEvent event) {
        if (DEBUG_TOUCH) {
            removeAllViews();

            if (event != null) {
                Point pt = new Point();
                for (int i = 0; i < event.getPointerCount(); i++) {
                    pt.x = (int) event.getX(i);
                    pt.y = (int) event.getY(i);
                    int size = (int) (event.getPressure(i) * 500.0f);
                    View v = getTouchPointerView();
                    v.setTranslationX(pt.x);
                    v.setTranslationY(pt.y);
                    addView(v, new RelativeLayout.LayoutParams(size, size));
                }
            }
        }
    }

    /**
     * Moves the existing pointer squares by index, relying on rebuildTouchPointerView having made
     * one child per pointer at the last non-move event.
     */
    private void moveTouchPointerView(MotionEvent event) {
        if (DEBUG_TOUCH) {
            Point pt = new Point();
            for (int i = 0; i < event.getPointerCount(); i++) {
                pt.x = (int) event.getX(i);
                pt.y = (int) event.getY(i);
                View v = getChildAt(i);
                v.setTranslationX(pt.x);
                v.setTranslationY(pt.y);
            }
        }
    }

    private View getTouchPointerView() {
        View v = new View(getContext());
        v.setBackgroundColor(Color.BLUE);
        return v;
    }

    /**
     * Entry point for touches the host forwards. Moves reposition the debug squares, any other
     * action rebuilds them, and ACTION_UP clears them.
     */
    public void dispatchTouchEventForGestureDetection(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            moveTouchPointerView(event);
        } else {
            rebuildTouchPointerView(action == MotionEvent.ACTION_UP ? null : event);
        }

        boolean detected = multiTouchGestureDetector.detectGesture(event);
        // An undetected lift reports not-passed, throttled by uptime. With failed lifts at 5000,
        // 5600 and 6100 ms, only the first and third notify, because 5600 is not past 5000 + 1000.
        if (!detected && event.getActionMasked() == MotionEvent.ACTION_UP) {
            long curTime = SystemClock.uptimeMillis();
            if (curTime > lastInvalidGestureDetectionTime + USEREVENT_NOTPASSED_NOTIFY_INTERVAL_MS) {
                lastInvalidGestureDetectionTime = curTime;
                listener.onUserEventNotPassed();
            }
        } else if (detected) {
            listener.onUserEventPassed();
            multiTouchGestureDetector.cancel();
        }
    }

    private Drawable leftHandleDrawable;
    private Drawable rightHandleDrawable;
    private Drawable handDrawable;

    /**
     * Resting bounds computed by setupGestureAnimation; the slide animator draws relative to
     * these, and the set restores them at each start.
     */
    private final Rect leftHandleInitalRect = new Rect();
    private final Rect rightHandleInitalRect = new Rect();
    private final Rect handInitalRect = new Rect();

    /**
     * Both handles use the same image resource but separate Drawable objects, so each can keep its
     * own bounds and alpha.
     */
    private void initGestureDrawbles() {
        Resources res = getContext().getResources();
        leftHandleDrawable = res.getDrawable(R.drawable.homescreen_coach_gesture_handle);
        rightHandleDrawable = res.getDrawable(R.drawable.homescreen_coach_gesture_handle);
        handDrawable = res.getDrawable(R.drawable.homescreen_coach_gesture_hand);

        setupAnimations();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        leftHandleDrawable.draw(canvas);
        rightHandleDrawable.draw(canvas);
        handDrawable.draw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending layout retry so it does not run after detach.
        removeCallbacks(animaitonSetupRunnable);
        super.onDetachedFromWindow();
    }

    private Runnable animaitonSetupRunnable = new Runnable() {
        @Override
        public void run() {
            setupAnimations();
        }
    };

    /**
     * Retries through a posted runnable until the padding-adjusted width and height are both
     * positive. A call from the constructor, before layout, sees zero size and posts.
     */
    private void setupAnimations() {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (contentWidth > 0 && contentHeight > 0) {
            setupGestureAnimation(contentWidth, contentHeight);
        } else {
            post(animaitonSetupRunnable);
        }
    }

    /**
     * Worked example at density 2, with a 1000 x 2000 px content area and 40 x 60 px handles. The
     * right handle is (491, 80, 531, 140). The left handle is offset by (-102, 50) to (389, 130,
     * 429, 190). The hand is offset by (-123, -10) from (491, 80).
     */
    private void setupGestureAnimation(int parentWidth, int parentHeight) {
        int x = (int) (parentWidth * RIGHT_HANDLE_POISITON[0]);
        int y = (int) (parentHeight * RIGHT_HANDLE_POISITON[1]);

        Resources res = getContext().getResources();
        DisplayMetrics dispMetrics = res.getDisplayMetrics();
        int leftHandleOffsetX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LEFT_HANDLE_OFFSETX_IN_DP, dispMetrics);
        int leftHandleOffsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LEFT_HANDLE_OFFSETY_IN_DP, dispMetrics);
        int handOffsetX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HAND_OFFSETX_IN_DP, dispMetrics);
        int handOffsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HAND_OFFSETY_IN_DP, dispMetrics);

        rightHandleInitalRect.set(0, 0, rightHandleDrawable.getIntrinsicWidth(), rightHandleDrawable.getIntrinsicHeight());
        rightHandleInitalRect.offset(x, y);

        leftHandleInitalRect.set(rightHandleInitalRect);
        leftHandleInitalRect.offset(leftHandleOffsetX, leftHandleOffsetY);

        handInitalRect.set(0, 0, handDrawable.getIntrinsicWidth(), handDrawable.getIntrinsicHeight());
        handInitalRect.offset(handOffsetX, handOffsetY);
        handInitalRect.offset(rightHandleInitalRect.left, rightHandleInitalRect.top);

        leftHandleDrawable.setBounds(leftHandleInitalRect);
        rightHandleDrawable.setBounds(rightHandleInitalRect);
        handDrawable.setBounds(handInitalRect);

        // Repaints with the resting bounds right away, although the animator then starts all
        // drawables transparent.
        invalidate();

        // Slide distance in px: 100 dp at density 2 gives 200.
        int dstTranslationY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ANI_DST_TRANSLATION_Y_IN_DP, dispMetrics);
        buildAnimator(dstTranslationY).start();
    }

    /**
     * Builds a three-phase set played in order: fade all three in over 500 ms, then slide for 1000
     * ms, then fade out over 500 ms, for 2000 ms per pass.
     */
    private Animator buildAnimator(int dstTranslationY) {
        handDrawable.setAlpha(0);
        leftHandleDrawable.setAlpha(0);
        rightHandleDrawable.setAlpha(0);

        ValueAnimator showingAnimator = ValueAnimator.ofInt(0, 255);
        showingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer) animation.getAnimatedValue();
                handDrawable.setAlpha(alpha);
                leftHandleDrawable.setAlpha(alpha);
                rightHandleDrawable.setAlpha(alpha);

                CoachMarkGestureView.this.invalidate();
            }
        });
        showingAnimator.setDuration(SHOWING_ANI_DURATION);

        // During the slide the handles keep their top edge and grow downward by y, while the hand
        // moves down by y, so the hand travels with the handles' bottom edges.
        ValueAnimator transAnimator = ValueAnimator.ofInt(0, dstTranslationY);
        transAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int y = (Integer) animation.getAnimatedValue();
                leftHandleDrawable.setBounds(leftHandleInitalRect.left, leftHandleInitalRect.top, leftHandleInitalRect.right, leftHandleInitalRect.bottom + y);
                rightHandleDrawable.setBounds(rightHandleInitalRect.left, rightHandleInitalRect.top, rightHandleInitalRect.right, rightHandleInitalRect.bottom + y);
                handDrawable.setBounds(handInitalRect.left, handInitalRect.top + y, handInitalRect.right, handInitalRect.bottom + y);

                // Forces the handles fully opaque during the slide; the hand keeps the alpha left
                // by the fade-in, which is 255 once that phase has finished.
                leftHandleDrawable.setAlpha(255);
                rightHandleDrawable.setAlpha(255);

                CoachMarkGestureView.this.invalidate();
            }
        });
        transAnimator.setDuration(TRANSLATION_ANI_DURATION);

        ValueAnimator dismissAnimator = ValueAnimator.ofInt(255, 0);
        dismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer) animation.getAnimatedValue();
                leftHandleDrawable.setAlpha(alpha);
                rightHandleDrawable.setAlpha(alpha);
                handDrawable.setAlpha(alpha);

                CoachMarkGestureView.this.invalidate();
            }
        });
        dismissAnimator.setDuration(HIDING_ANI_DURATION);

        final AnimatorSet sets = new AnimatorSet();
        sets.playSequentially(showingAnimator, transAnimator, dismissAnimator);
        // Each start, including each repeat, first resets alpha to zero and bounds to the resting
        // rectangles, so no pass begins from the previous pass's faded or stretched state.
        sets.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                handDrawable.setAlpha(0);
                leftHandleDrawable.setAlpha(0);
                rightHandleDrawable.setAlpha(0);

                leftHandleDrawable.setBounds(leftHandleInitalRect);
                rightHandleDrawable.setBounds(rightHandleInitalRect);
                handDrawable.setBounds(handInitalRect);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Repeat the animation after a pause while the view is still shown
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // isShown is false once the view or an ancestor is hidden or the view
                        // leaves the hierarchy, which stops the loop.
                        if (isShown())
                            sets.start();
                    }
                }, ANIMATION_INTERVAL);
            }
        });

        return sets;
    }
}
