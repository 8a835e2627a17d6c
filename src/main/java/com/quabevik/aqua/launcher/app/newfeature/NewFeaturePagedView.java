/*
 * Implements a horizontally paged container that lays its children side by side as pages whose
 * width is 0.8 of the view height, separated by a fixed gap. Touch events are first screened in
 * onInterceptTouchEvent, which claims a gesture once it moves mostly sideways past the touch slop;
 * onTouchEvent then scrolls by finger delta and, on release, picks a target page from position and
 * velocity. snapToScreen starts a Scroller animation that computeScroll advances frame by frame,
 * keeping an attached page indicator in step. Optional cycle scrolling wraps scroll positions and
 * draws the first or last page shifted by the full content width, and an optional transition
 * effect can transform each page while it is drawn.
 */
package com.quabevik.aqua.launcher.app.newfeature;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.view.PageIndicatorView;
import com.quabevik.aqua.launcher.view.PagedView;

import java.util.ArrayList;
import java.util.List;

/**
 * Children are pages: each add or remove through the overridden methods re-clamps the current page
 * and relayouts, and the scroll position is always expressed in units of pageWidth, offset by
 * getScrollCorrection.
 */
public class NewFeaturePagedView extends ViewGroup {

    /**
     * choices of PagedView snape direction when scrolling is ended.
     */
    public enum SnapDirection {
        /**
         * Auto lets cycle scrolling take the shortest of the three candidate paths; Left and Right
         * force the animation delta to be non-positive or positive, falling back to Auto when no
         * candidate has that sign.
         */
        Auto,
        Left,
        Right
    }

    /**
     * Default velocity for programmatic snaps and the reference in the duration formula: at
     * exactly this velocity the velocity term adds 0.4 of the base duration.
     */
    protected static final float BASELINE_FLING_VELOCITY = 2500.f;
    protected static final String TAG = "PagedView";
    protected static final boolean DEBUG = false;
    /**
     * Value of currentPage before any page has been set; getCurrentPageView returns null for it.
     */
    private static final int INVALID_PAGE = -1;
    /**
     * Weight of the velocity term in the snap duration; the term shrinks as velocity rises above
     * the baseline.
     */
    protected static final float FLING_VELOCITY_INFLUENCE = 0.4f;
    private static final int INVALID_POINTER = -1;
    /**
     * Passed to DecelerateInterpolator, so snap animations slow down more sharply than with the
     * default factor of 1.
     */
    private static final float SCROLL_DECELLATE_INTERPOLATOR_FACTOR = 2.0f;
    private static final int SNAP_VELOCITY = 2500;
    /**
     * snap velocity which determines that user should move to next/previous page.
     */
    private static final int THRESHOLD_VELOCITY = 600;
    /**
     * Milliseconds of animation per page crossed (plus one) when snapToScreen derives a duration
     * itself.
     */
    protected static final int FLINGANI_DURATION_PER_PAGE = 350;

    /**
     * Only these two states exist; setTouchState ignores any other value.
     */
    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * snap duration used when a page indicator is tapped.
     */
    public static final int FAST_SNAP_DURATION = 400;

    /**
     * REST while no drag is recognised; SCROLLING from the moment a drag or a touch on a running
     * animation is claimed until the finger is lifted or the gesture is cancelled.
     */
    private int touchState = TOUCH_STATE_REST;

    /**
     * Horizontal stride between page origins used by every scroll calculation; it is 0 until the
     * first layout with a positive height.
     */
    protected int pageWidth;
    protected int pageHeight;
    /**
     * Difference between the stride and the width a page is actually laid out with in the
     * non-matrix branch; passed to preview effects.
     */
    protected int pagePadding;

    /**
     * Snapped page index; snapToScreen updates it as soon as an animation starts, not when the
     * animation ends.
     */
    protected int currentPage = INVALID_PAGE;

    /**
     * layouting scale.<br/>
     * 1.0 means standard scale.
     */
    protected float layoutScale = 1.f;

    /**
     * When true, pages keep full size and are scaled by their scale properties around a pivot;
     * when false they are laid out at the reduced size.
     */
    protected boolean useMatrixForLayoutScale = false;
    private boolean useMatrixForLayoutScaleChanged = false;

    /**
     * Starts true so the first layout computes pageWidth and pageHeight; also set by
     * setLayoutScale and onPageCountChanged.
     */
    protected boolean layoutScaleChanged = true;
    private boolean isPreviewMode = false;
    private boolean enableHardwareLayer = false;
    /**
     * Shared with the transition-effect hooks; onLayout rewrites its scale and pivot on every
     * pass.
     */
    private OriginTransform originTransform;
    private PageIndicatorView pageIndicatorView;

    protected Scroller scroller;
    private VelocityTracker velocityTracker;

    /**
     * Down coordinates anchor the slop and angle test; lastMotionX advances only when a scroll
     * step is applied.
     */
    private float downMotionX;
    private float downMotionY;
    private float lastMotionX;

    /**
     * Left edge of the first page as laid out, used to translate the canvas to a page's origin
     * before effect hooks run.
     */
    private int pageStartPosX;

    private int touchSlopX;
    private int touchSlopY;
    /**
     * Pointer whose X drives the drag; replaced when that pointer lifts and set to INVALID_POINTER
     * after up or cancel.
     */
    private int activePointerId;
    /**
     * Upper bound handed to computeCurrentVelocity, and the divisor in the quick-scroll rate.
     */
    private float maximumVelocity;
    /**
     * Cleared by onScrollEnd; while true, onLayout leaves the scroll position alone and drawChild
     * draws only the centred page and its neighbours.
     */
    private boolean isScrolling;
    private List<OnPageSwitchListener> pageChangeListeners;
    /**
     * Reset to false after each up, cancel or secondary pointer up, so setScrollQuickly affects at
     * most the rest of one gesture.
     */
    private boolean willScrollQuickly;
    private boolean isScrollingEnabled = true;
    /**
     * When false, onTouchEvent refuses gestures while there are fewer than two pages.
     */
    private boolean isSingleChildScrollingEnabled = true;
    private ScrollTransitionEffect scrollTransitionEffect;

    /**
     * horizontal gap between pages.
     */
    private int gapHorizontal;

    private boolean isEnableCycleScrolling = false;

    /**
     * Recomputed by dispatchDraw on each frame in cycle mode and read by drawChild in the same
     * pass to decide which page to draw shifted.
     */
    boolean drawFirstItemOnRight = false;
    boolean drawLastItemOnLeft = false;

    /**
     * Listeners are kept in pageChangeListeners through addOnPageChangeListener and
     * removeOnPageChangeListener.
     */
    public interface OnPageSwitchListener {
        /**
         * call when scroll position is changed.
         *
         * @param scrollX current horizontal scroll position.
         * @param maximumX the maximum horizontal scroll position.
         */
        void onScrollChanged(PagedView pagedView, int scrollX, int maximumX);
        /**
         * Receives the new number of child pages.
         */
        void onPageCountChanged(PagedView pagedView, int pageCount);

        /**
         * call when scrolling is begun.
         */
        void onScrollStart(PagedView pagedView);

        /**
         * call when scrolling is end.
         */
        void onScrollEnd(PagedView pagedView);
    }

    /**
     * implementation class for handling the empty event of {@link OnPageSwitchListener}.
     */
    public static class OnPageSwitchListenerAdapter implements OnPageSwitchListener {
        @Override
        public void onScrollChanged(PagedView pagedView, int scrollX, int maximumX) {
        }
        @Override
        public void onPageCountChanged(PagedView pagedView, int pageCount) {
        }
        @Override
        public void onScrollStart(PagedView pagedView) {
        }
        @Override
        public void onScrollEnd(PagedView pagedView) {
        }
    }

    /**
     * implement this interface to apply user-defined transition effects when scrolling or snapping.
     */
    public interface ScrollTransitionEffect {
        /**
         * Used to undo any transformation an effect left on a child, both when the view is at rest
         * on a page and when the effect is replaced.
         */
        void onRestoreEffect(View child, OriginTransform originTransform);
        /**
         * Returning false makes drawChildWithTransitonEffect skip both drawing the child and the
         * post-processing hook.
         */
        boolean onPreProcessForPanelEffect(Canvas canvas, float scrolledPosRatio, View child, int width, int height, OriginTransform originTransform);
        void onPostProcessForPanelEffect(Canvas canvas, float scrolledPosRatio, View child, OriginTransform originTransform);
        /**
         * When true, the clip is widened vertically to the full display height before the child is
         * drawn.
         */
        boolean isNeedToExpandClipRect();

        /**
         * Read only in setScrollTransitionEffect, where it turns custom child drawing order on or
         * off.
         */
        boolean isNeedToCustomDrawingChildOrder();
        /**
         * Receives the snapped page so the effect can put it above or below its neighbours.
         */
        int getChildDrawingOrder(int childCount, int i, int currentPage);
    }

    /**
     * Used instead of the panel hooks only when preview mode is on and the installed effect also
     * implements this interface.
     */
    public interface PreviewScrollTransitionEffect {
        /**
         * @return whether or not subsequent rendering progress functions will be performed like onPostProcessForPreviewEffect method and target rendering
         */
        boolean onPreProcessForPreviewEffect(Canvas canvas, float scrolledPosRatio, View target, int pageWidth, int pageHeight, int pagePadding);
        /**
         * Receives the current layout scale instead of OriginTransform.
         */
        void onPostProcessForPreviewEffect(Canvas canvas, float scrolledPosRatio, View target, float layoutScale);
    }

    /**
     * Inner, non-static holder of the scale and pivot applied to every page in the last layout.
     */
    public class OriginTransform {
        public float pivotX;
        public float pivotY;
        public float scale;
    }

    public NewFeaturePagedView(Context context) {
        this(context, null);
    }

    public NewFeaturePagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Standard inflation constructor; runs init before reading attributes so the scroller and
     * listener list exist when the indicator is attached.
     */
    public NewFeaturePagedView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();

        if(attrs != null) {
            // Reads the optional pageIndicatorView attribute, an id of a view to be found through
            // this view's parent.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagedView);

            int pageIndicatorViewId = a.getResourceId(R.styleable.PagedView_pageIndicatorView, 0);

            if (pageIndicatorViewId != 0) {
                // Deferred with post because the view has no parent yet while its constructor
                // runs; the lookup happens later through getParent().
                post(new Runnable() {
                    @Override
                    public void run() {
                        View parent = (View) getParent();
                        PageIndicatorView pageIndicatorView = (PageIndicatorView)parent.findViewById(pageIndicatorViewId);
                        setPageIndicatorView(pageIndicatorView);
                    }
                });
            }

            // The TypedArray is recycled after reading, as the framework requires.
            a.recycle();
        }
    }

    /**
     * Creates the state that the touch, scroll and layout code relies on; both slops start from
     * the platform's paging slop.
     */
    private void init() {
        this.originTransform = new OriginTransform();

        Context context = getContext();
        // Every snap, hide and programmatic scroll is animated through this single Scroller.
        scroller = new Scroller(context, new DecelerateInterpolator(SCROLL_DECELLATE_INTERPOLATOR_FACTOR));
        pageChangeListeners = new ArrayList<OnPageSwitchListener>();

        ViewConfiguration configuration = ViewConfiguration.get(context);
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        touchSlopX = configuration.getScaledPagingTouchSlop();
        touchSlopY = configuration.getScaledPagingTouchSlop();

        setHorizontalScrollBarEnabled(true);

        // Gap added after each page in the non-matrix layout and compensated in
        // getScrollCorrection.
        gapHorizontal = getResources().getDimensionPixelSize(R.dimen.update_feature_cardview_horizontal_gap);
    }

    /**
     * when layoutScale is changed and this is true, pages will be re-layouted through matrix change.
     */
    public void setUseMatrixForLayoutScale(boolean useTransformScale) {
        // Only records the mode; the change takes effect at the next measure and layout, which
        // this setter does not request.
        if (this.useMatrixForLayoutScale != useTransformScale) {
            this.useMatrixForLayoutScaleChanged = true;
            this.useMatrixForLayoutScale = useTransformScale;
        }
    }

    /**
     * set page indicator view which indicates current page indicator location.
     */
    public void setPageIndicatorView(PageIndicatorView pageIndicatorView) {
        // Pushes the current page count and page into the indicator, and makes a tap on it snap to
        // that page in FAST_SNAP_DURATION.
        this.pageIndicatorView = pageIndicatorView;
        if (pageIndicatorView != null) {
            pageIndicatorView.setPageCount(getChildCount());
            pageIndicatorView.setCurrentPage(currentPage);

            pageIndicatorView.setOnGestureListener(new PageIndicatorView.OnPageSelectedListener() {

                @Override
                public void onPageSelected(int pageIndex) {
                    snapToScreenWithDuration(pageIndex, SnapDirection.Auto, FAST_SNAP_DURATION);
                }
            });
        }
    }

    public PageIndicatorView getPageIndicatorView() {
        return pageIndicatorView;
    }

    /**
     * Selects the preview hooks over the panel hooks for effects that implement
     * PreviewScrollTransitionEffect.
     */
    public void setPreviewMode(boolean previewMode) {
        isPreviewMode = previewMode;
    }

    /**
     * Property setter for animateLayoutScaleTo; flags the scale as changed so onLayout recomputes
     * page sizes.
     */
    public void setLayoutScale(float layoutScale) {
        this.layoutScale = layoutScale;
        layoutScaleChanged = true;

        requestLayout();
    }

    public float getLayoutScale() {
        return layoutScale;
    }

    public Animator animateLayoutScaleTo(float layoutScale) {
        // The property name "layoutScale" is resolved to setLayoutScale/getLayoutScale, so the
        // animation starts from the current scale; the caller must start the returned Animator.
        return ObjectAnimator.ofFloat(this, "layoutScale", layoutScale);
    }

    /**
     * Reports the page nearest the centre of the scroll position, not the snapped page, so the
     * indicator follows the finger during a drag.
     */
    protected void onScrollChanged() {
        if (pageIndicatorView != null) {
            pageIndicatorView.setCurrentPage(getVisibleCenterPage());
        }
    }

    /**
     * Each overridden add or remove ends in onPageCountChanged so the current page, indicator and
     * layout follow the new child count.
     */
    @Override
    public void addView(View view, int index, LayoutParams params) {
        super.addView(view, index, params);

        onPageCountChanged();
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);

        onPageCountChanged();
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);

        onPageCountChanged();
    }

    @Override
    public void removeViews(int start, int count) {
        super.removeViews(start, count);

        onPageCountChanged();
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();

        onPageCountChanged();
    }

    /**
     * Re-clamps the current page first so the indicator gets a valid index; for example, on page 4
     * of 5, removing a page moves to page 3.
     */
    protected void onPageCountChanged() {
        setCurrentPage(currentPage);

        int pageCount = getChildCount();

        if(pageIndicatorView != null) {
            pageIndicatorView.setPageCount(pageCount);
            pageIndicatorView.setCurrentPage(currentPage);
        }

        layoutScaleChanged = true;
        requestLayout();
    }

    protected void onScrollStart() {
    }

    /**
     * Drops the hardware layer on each child once a scroll has finished, but only when a scroll
     * was marked as in progress.
     */
    protected void onScrollEnd() {
        if (isScrolling) {
            isScrolling = false;
            if (enableHardwareLayer) {
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        }
    }

    /**
     * Disabling also clears any hardware layer still set on a child; enabling only sets the flag.
     */
    protected void setEnableHardwareLayer(boolean enabled) {
        enableHardwareLayer = enabled;
        if (!enableHardwareLayer) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i).getLayerType() == View.LAYER_TYPE_HARDWARE) {
                    getChildAt(i).setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        }
    }

    /**
     * Builds a short description of an event for debug logging: action name and coordinates.
     */
    private String getTouchLogMsg(MotionEvent e) {
        String prefix = "";
        prefix += getActionTextFromValue(e.getActionMasked());
        prefix += " / " + e.getX() + ", " + e.getY();

        return prefix;
    }

    protected void setTouchState(int ts) {
        if (ts == TOUCH_STATE_REST || ts == TOUCH_STATE_SCROLLING) {
            touchState = ts;
        }
    }

    /**
     * Decides only whether to take the gesture from the children; scrolling itself happens in
     * onTouchEvent once this returns true.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /*
         * This method JUST determines whether we want to intercept the motion. If we return true, onTouchEvent
         * will be called and we do the actual scrolling there.
         */
        if(!isScrollingEnabled) {
            return false;
        }

        // A disabled view intercepts everything, so its children receive no touches.
        if (!isEnabled()) {
            return true;
        } else {
            final int action = ev.getAction();

            // Movements are recorded even before the drag is claimed, so the release velocity
            // covers the whole gesture.
            acquireVelocityTrackerAndAddMovement(ev);

            // Once a drag is recognised, further moves are taken without re-running the slop test.
            if ((action == MotionEvent.ACTION_MOVE) && (touchState == TOUCH_STATE_SCROLLING)) {
                return true;
            }

            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                /*
                 * Remember location of down touch. ACTION_DOWN always refers to pointer index 0.
                 */
                downMotionX = ev.getX();
                downMotionY = ev.getY();

                lastMotionX = downMotionX;

                activePointerId = ev.getPointerId(0);

                // A touch on a running animation claims the gesture at once, letting the finger
                // catch the moving pages; otherwise the children keep it until the slop test
                // passes.
                boolean finishedScrolling = scroller.isFinished();

                if(finishedScrolling) {
                    touchState = TOUCH_STATE_REST;
                    scroller.abortAnimation();
                } else {
                    touchState = TOUCH_STATE_SCROLLING;
                    onScrollStart();
                }

                break;
            }

            // Moves are claimed only when determineScrollingStart sees enough mostly horizontal
            // travel.
            case MotionEvent.ACTION_MOVE:
                if (activePointerId != INVALID_POINTER) {
                    return determineScrollingStart(ev);
                }
                break;

            // If the lifted pointer was the active one, the drag continues with the remaining
            // pointer.
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                releaseVelocityTracker();
                break;

            case MotionEvent.ACTION_UP:
                touchState = TOUCH_STATE_REST;
                releaseVelocityTracker();
                break;
            }

            // Returning true routes the rest of the gesture to onTouchEvent.
            return touchState != TOUCH_STATE_REST;
        }
    }

    /**
     * Owns the gesture once claimed: moves scroll by finger delta, release picks a page from
     * position and velocity, cancel snaps to the centred page.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!isEnabled()) {
            return true;
        }
        if(!isScrollingEnabled) {
            return false;
        }

        // With fewer than two pages and single-child scrolling disabled, the gesture is left to
        // others.
        if(!isSingleChildScrollingEnabled && getChildCount() < 2) {
            return false;
        }

        final int action = ev.getAction();
        acquireVelocityTrackerAndAddMovement(ev);

        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            /*
             * If being flinged and user touches, stop the fling. isFinished will be false if being flinged.
             */
            if (!scroller.isFinished()) {
                // Stops a running snap so the page stays under the finger.
                scroller.abortAnimation();
            }

            // Remember where the motion event started
            downMotionX = ev.getX();
            downMotionY = ev.getY();
            lastMotionX = downMotionX;
            activePointerId = ev.getPointerId(0);
            break;
        }
        case MotionEvent.ACTION_MOVE:
            if (touchState == TOUCH_STATE_SCROLLING) {
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex != -1) {
                    final float x = ev.getX(pointerIndex);
                    // Finger moving left gives a positive delta, which increases scrollX and
                    // reveals later pages.
                    float deltaX = lastMotionX - x;

                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    // Quick scrolling adds a velocity term; with width 1000, 5 pages and maximum
                    // velocity 8000 the rate is 0.625, so a velocity of -2000 adds 0.3125 × 2000 =
                    // 625 px.
                    if (willScrollQuickly) {
                        float scrollRange = getMeasuredWidth() * getChildCount();

                        final int velocityX = (int) velocityTracker.getXVelocity();
                        final float velocityScrollRate = scrollRange / maximumVelocity;

                        if(Math.abs(velocityX) >= 1.f) {
                            deltaX += (velocityScrollRate / 2.f) * -velocityX;
                        }
                    }

                    // Sub-pixel moves are not applied and lastMotionX is kept, so they accumulate
                    // until they reach a whole pixel.
                    if (Math.abs(deltaX) >= 1.0f) {
                        scrollTo((int)(getScrollX() + deltaX), 0);
                        lastMotionX = x;
                    } else {
                        awakenScrollBars();
                    }
                }
            } else if(determineScrollingStart(ev)) {
                //moving is started. do nothing.
            } else {
                // Not yet a horizontal drag; the event is left unconsumed.
                return false;
            }
            break;

        // Picks the target page. With pageWidth 800 and scrollX 1300, the nearest page is (400 +
        // 1300) / 800 = 2; a rightward fling above 600 px/s picks page 1300 / 800 = 1 instead.
        case MotionEvent.ACTION_UP:
            if (touchState == TOUCH_STATE_SCROLLING) {
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);

                /*
                 * get velocity value with pointerId instead.
                 */
                int velocityX = (int)velocityTracker.getXVelocity(activePointerId);

                /*
                 * select snapping page based on velocity
                 */
                int scrollX = getScrollX();

                // Rounds to the nearest page: the half-page offset makes scrollX 1199 map to page
                // 1 and 1200 to page 2 when pageWidth is 800.
                int whichPage = (pageWidth / 2 + scrollX) / pageWidth;
                int desiredPage = whichPage;
                if(velocityX > THRESHOLD_VELOCITY){
                    int prevPage = scrollX / pageWidth;
                    if(prevPage < whichPage) {
                        desiredPage = prevPage;
                    }
                } else if(velocityX < -THRESHOLD_VELOCITY) {
                    // A leftward fling moves on only if the next page boundary lies beyond the
                    // nearest page; at scrollX 1000 it gives (800 + 1000) / 800 = 2 instead of 1.
                    int nextPage = (pageWidth + scrollX) / pageWidth;
                    if(nextPage > whichPage) {
                        desiredPage = nextPage;
                    }
                } else {
                    // A slow release counts as velocity 0, so snapToScreen uses the fixed extra
                    // 100 ms instead of the velocity term.
                    velocityX = 0;
                }

                // Wraps the index in cycle mode and clamps it to the page range otherwise.
                desiredPage = getValidScreenPage(desiredPage);
                snapToScreen(desiredPage, velocityX);

                touchState = TOUCH_STATE_REST;
                activePointerId = INVALID_POINTER;
                releaseVelocityTracker();
                willScrollQuickly = false;
            }
            break;

        // A cancelled drag settles on whichever page is nearest the centre, at velocity 0.
        case MotionEvent.ACTION_CANCEL:
            if (touchState == TOUCH_STATE_SCROLLING) {
                snapToScreen(getVisibleCenterPage(), 0);
            }
            touchState = TOUCH_STATE_REST;
            activePointerId = INVALID_POINTER;
            releaseVelocityTracker();
            willScrollQuickly = false;
            break;

        // Hands the drag to the remaining pointer and ends quick scrolling for this gesture.
        case MotionEvent.ACTION_POINTER_UP:
            onSecondaryPointerUp(ev);
            willScrollQuickly = false;
            break;
        }

        // Every event that reaches the switch is consumed, including those that change nothing.
        return true;
    }

    /**
     * Claims the drag once horizontal travel from the down point reaches touchSlopX and the
     * movement is under 45 degrees from horizontal: dx 20, dy 15 (about 37°) passes, dx 20, dy 25
     * (about 51°) does not.
     */
    private boolean determineScrollingStart(MotionEvent ev) {
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        if (pointerIndex == -1) {
            return false;
        }
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);
        /*
         * Locally do absolute value. downMotionX/downMotionY are set to the position of the down event.
         */
        final float diffX = Math.abs(x - downMotionX);
        final float diffY = Math.abs(y - downMotionY);

        boolean xMoved = diffX >= touchSlopX &&
                         45 > Math.toDegrees(Math.atan2(diffY, diffX));

        if(xMoved) {
            touchState = TOUCH_STATE_SCROLLING;
            onScrollStart();
        }

        // Also true when the down event already claimed the gesture by landing on a running
        // animation.
        return touchState == TOUCH_STATE_SCROLLING;
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        // Extracts the index of the pointer that went up from the packed action value.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // Picks the other pointer: index 0 unless the lifted one was 0, then index 1.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                // Velocity history from the lifted pointer would distort the next fling, so it is
                // discarded.
                velocityTracker.clear();
            }
        }
    }

    /**
     * Change the current Page and snap to the screen.
     * @param whichScreen Screen to move to
     */
    public void snapToScreen(int whichScreen) {
        snapToScreen(whichScreen, SnapDirection.Auto);
    }

    /**
     * Uses the baseline velocity, so a derived duration is 1.4 times its distance-based part.
     */
    public void snapToScreen(int whichScreen, SnapDirection dir) {
        snapToScreen(whichScreen, (int)BASELINE_FLING_VELOCITY, dir, -1);
    }

    /**
     * A velocity of 0 makes the derived duration the distance-based part plus 100 ms.
     */
    public void snapToScreen(int whichScreen, int velocity) {
        snapToScreen(whichScreen, velocity, SnapDirection.Auto, -1);
    }

    /**
     * An explicit positive duration bypasses the distance and velocity formula.
     */
    public void snapToScreenWithDuration(int whichScreen, SnapDirection dir, int duration) {
        snapToScreen(whichScreen, (int)BASELINE_FLING_VELOCITY, dir, duration);
    }

    /**
     * Calculate scroll position for scrollTo method to start from begining of children's active screen.
     *
     * @return adjusted position by potential padding and gap value
     */
    private int getScrollCorrection(int whichScreen) {
        // Shift that centres the page in the view and cancels the gaps before it. With width 1080,
        // pageWidth 800, gap 40 and page 2, the correction is 140 - 80 = 60, so scrollX 1540 puts
        // page 2, laid out at 1680, at x 140.
        int scrollCorrection = (getWidth() - pageWidth) / 2 - (gapHorizontal * whichScreen);

        return scrollCorrection;
    }

    /**
     * Central snap routine: clamps the page, computes its centred scroll position, chooses the
     * shortest or a forced direction in cycle mode, derives a duration and starts the Scroller.
     */
    protected void snapToScreen(int whichScreen, int velocity, SnapDirection dir, int duration) {
        // Clamps rather than wraps, so callers needing wrap-around pass an index already
        // normalised by getValidScreenPage.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));

        int scrollCorrection = getScrollCorrection(whichScreen);

        int newX = (whichScreen * pageWidth) - scrollCorrection;
        boolean finalAnimationIsCancelled = false;

        // An animation already heading to the same position is left running untouched, and
        // currentPage is not rewritten.
        if(!scroller.isFinished() && scroller.getFinalX() != newX) {
            finalAnimationIsCancelled = true;
        }

        if(finalAnimationIsCancelled || scroller.isFinished()) {
            int curScrollX = getScrollX();
            int deltaX = newX - getScrollX();

            // Two more candidate paths reach the same page one full content width to the left or
            // right. Ignoring the correction, 4 pages of 800 at scrollX 2400 snapping to page 0
            // give -2400, -5600 and 800; Auto takes 800 and scrolls past the end onto the wrapped
            // first page.
            if(isUseCycleScrolling()) {
                int wholeChildWidth = getChildCount() * pageWidth;

                int left1Delta = (newX - wholeChildWidth) - curScrollX;
                int right2Delta = (newX + wholeChildWidth) - curScrollX;

                if(dir == SnapDirection.Left || dir == SnapDirection.Right) {
                    // Failure is signalled by -1, which switches to the Auto choice below.
                    int findResult = findNearestValue(deltaX, left1Delta, right2Delta, dir == SnapDirection.Right);
                    if(findResult == -1) {
                        dir = SnapDirection.Auto;
                    } else {
                        deltaX = findResult;
                    }
                }

                if(dir == SnapDirection.Auto) {
                    int otherDelta = left1Delta;

                    if(Math.abs(left1Delta) > Math.abs(right2Delta)) {
                        otherDelta = right2Delta;
                    }
                    if(Math.abs(deltaX) > Math.abs(otherDelta)) {
                        deltaX = otherDelta;
                    }
                }
            }

            if (deltaX != 0) {
                // Without an explicit duration, derive it from the distance and the velocity
                int calculatedDuration = duration;
                if(calculatedDuration <= 0) {
                    // Distance part: whole pages crossed plus one, times 350 ms; a delta of 1600
                    // with pageWidth 800 gives 1050, and 1200 gives 700 because the division
                    // truncates.
                    calculatedDuration = (Math.abs(deltaX) / pageWidth + 1) * FLINGANI_DURATION_PER_PAGE;
                    int velocityAdjDuration = Math.abs(velocity);
                    if(velocityAdjDuration > 0) {
                        // Faster flings shorten the extra part: for a base of 1050, velocity 2500
                        // gives 1050 + 1050 × 0.4 = 1470 and 5000 gives 1050 + 525 × 0.4 = 1260.
                        calculatedDuration = (int)(calculatedDuration + calculatedDuration / (((float)velocityAdjDuration) / BASELINE_FLING_VELOCITY) * FLING_VELOCITY_INFLUENCE);
                    } else {
                        calculatedDuration += 100;
                    }
                }

                awakenScrollBars(calculatedDuration);
                // The animation starts from the current position; computeScroll applies each step.
                scroller.startScroll(curScrollX, 0, deltaX, 0, calculatedDuration);

                onScrollStart();
            }

            // Invalidating starts the draw pass that calls computeScroll, which keeps posting
            // frames until the Scroller finishes.
            invalidate();
            // Set at the start of the animation, so getCurrentPage already reports the target
            // while the pages are still moving.
            currentPage = whichScreen;
        }
    }

    /**
     * find a delta value which points in the requested direction.
     *
     * @param recommendedValue delta to the target page
     * @param left1Delta delta to the target page shifted one cycle to the left
     * @param right2Delta delta to the target page shifted one cycle to the right
     * @param isRight true to accept only positive deltas, false to accept only non-positive deltas
     * @return the selected delta, or -1 if none is found
     */
    protected int findNearestValue(int recommendedValue, int left1Delta, int right2Delta, boolean isRight) {
        // A candidate is kept only if its sign matches the direction, with zero counting as not
        // right. With the values -2400, -5600 and 800, isRight true returns 800 and isRight false
        // returns -2400.
        int bestValue = -1;

        boolean recommendedIsRight = recommendedValue > 0;
        boolean deltaLIsRight = left1Delta > 0;
        boolean deltaRIsRight = right2Delta > 0;

        if((recommendedIsRight && isRight) || (!recommendedIsRight && !isRight)) {
            int temp = Math.abs(left1Delta);
            if(bestValue == -1 || bestValue > temp) {
                bestValue = recommendedValue;
            }
        }

        if((deltaLIsRight && isRight) || (!deltaLIsRight && !isRight)) {
            int temp = Math.abs(left1Delta);
            if(bestValue == -1 || bestValue > temp) {
                bestValue = left1Delta;
            }
        }

        if((deltaRIsRight && isRight) || (!deltaRIsRight && !isRight)) {
            int temp = Math.abs(right2Delta);
            if(bestValue == -1 || bestValue > temp) {
                bestValue = right2Delta;
            }
        }

        return bestValue;
    }

    /**
     * The tracker is created lazily on the first event of a gesture and shared by both touch
     * methods.
     */
    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /**
     * Recycled after each finished gesture, so the next down event starts with empty history.
     */
    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Advances the snap animation during drawing; when the Scroller is idle and no drag is active
     * it calls onScrollEnd, which acts only while a scroll is marked in progress.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();

        if (scroller.computeScrollOffset()) {
            int scrollX = getScrollX();
            int finalX = scroller.getCurrX();
            if (scrollX != finalX) {
                setScrollX(finalX);
                onScrollChanged();
            }
            postInvalidate();
        } else if (touchState == TOUCH_STATE_SCROLLING) {
            onScrollChanged();
        } else {
            onScrollEnd();
        }
    }

    /**
     * The view takes the full size it is offered; each child is measured exactly, with height
     * equal to the view height, scaled in non-matrix mode, and width 0.8 of that height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            // Page sizes come from the offered height, so an unbounded dimension cannot be laid
            // out.
            throw new RuntimeException("PagedView does not support UNSPECIFIED mode.");
        }

        setMeasuredDimension(width, height);

        if(!useMatrixForLayoutScale) {
            width *= layoutScale;
            height *= layoutScale;
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            // With height 1000 and a non-matrix scale of 0.5, each child is measured 400 wide and
            // 500 tall.
            child.measure(MeasureSpec.makeMeasureSpec((int)(height * 0.8f), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Derives the page stride and the laid-out page size from the height and layoutScale, places
     * the children, fills originTransform for the effect hooks, and re-aligns the scroll with the
     * current page.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int newPageHeight = b - t;
        // Pages keep a width-to-height ratio of 0.8; an empty height leaves the previous layout in
        // place.
        int newPageWidth = (int)(newPageHeight * 0.8f);
        float currentScale = layoutScale;

        if((newPageWidth <= 0) || (newPageHeight <= 0)) {
            return;
        }

        if(layoutScaleChanged) {
            if(currentScale == 1.f) {
                pageWidth = newPageWidth;
                pageHeight = newPageHeight;
            } else {
                // For scale s the stride factor is s + (1 - s)s/3; with height 1000 (page width
                // 800) and s 0.5 it is about 0.583, giving pageWidth 466 and pageHeight 582.
                pageWidth = (int)(newPageWidth * (currentScale + (((1.f - currentScale) * currentScale) / 3.f)));
                pageHeight = (pageWidth * newPageHeight) / newPageWidth;
            }
        } else if(currentScale == 1.f) {
            if (pageWidth != newPageWidth || pageHeight != newPageHeight) {
                pageWidth = newPageWidth;
                pageHeight = newPageHeight;
            }
        }

        // Continuing the example: 466 - 800 × 0.0833 gives a laid-out width of 399, height 1000 ×
        // 399 / 800 = 498, and pagePadding 67.
        int scaledPageWidth = (int)(pageWidth - (newPageWidth * (((1.f - currentScale) * currentScale) / 3.f)));
        int scaledPageHeight = (newPageHeight * scaledPageWidth) / newPageWidth;

        /* Setup page view on PaggedView
         *
         * with matrix scaling, pages keep their full size and are scaled around their pivot;
         * otherwise pages are laid out with the scaled size.
         */
        pagePadding = pageWidth - scaledPageWidth;
        // Matrix mode lays each child out at full page size, spaced by the stride without the gap,
        // and lets the scale properties shrink it around the pivot.
        if (useMatrixForLayoutScale) {
            originTransform.scale = layoutScale;
            originTransform.pivotX = newPageWidth / 2;
            originTransform.pivotY = getPivotY();

            int currentLeft = 0;
            pageStartPosX = 0;
            int currentTop = 0;
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                child.setScaleX(originTransform.scale);
                child.setScaleY(originTransform.scale);
                child.setPivotX(originTransform.pivotX);
                child.setPivotY(originTransform.pivotY);
                child.layout(currentLeft, currentTop, currentLeft + newPageWidth, currentTop + newPageHeight);

                currentLeft += pageWidth;
            }
        } else {
            // Non-matrix mode lays children out at the reduced size with no extra scaling, so the
            // pivot is the page's own centre.
            originTransform.scale = 1.f;
            originTransform.pivotX = scaledPageWidth / 2;
            originTransform.pivotY = scaledPageHeight / 2;

            // Offsets the first page so it is centred within a full-width page slot.
            int currentLeft = (newPageWidth - scaledPageWidth) / 2;
            //Set padding here
            pageStartPosX = currentLeft;
            // Moves pages down by the part of the pivot lost to scaling; pivotY 500 at scale 0.5
            // gives a top of 250.
            int currentTop = (int)(getPivotY() - (getPivotY() * layoutScale));
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                child.setScaleX(originTransform.scale);
                child.setScaleY(originTransform.scale);
                child.setPivotX(originTransform.pivotX);
                child.setPivotY(originTransform.pivotY);
                child.layout(currentLeft, currentTop, currentLeft + scaledPageWidth, currentTop + scaledPageHeight);

                // Stride plus gap; getScrollCorrection subtracts the accumulated gaps so the
                // scroll position still centres each page.
                currentLeft += pageWidth + gapHorizontal;
            }
        }
        useMatrixForLayoutScaleChanged = false;

        /*
         * Keep the scroll position aligned with the current page
         */
        if(!isScrolling) {
            // Uses the same centred position as snapToScreen, so a size or scale change keeps the
            // snapped page in view.
            int scrollCorrection = getScrollCorrection(getCurrentPage());
            int newX = (currentPage * pageWidth) - scrollCorrection;

            scrollTo(newX, 0);
        }

        // Cleared last so every branch above sees the flag raised by the change that triggered
        // this layout.
        layoutScaleChanged = false;
    }

    public void addOnPageChangeListener(OnPageSwitchListener pageChangeListener) {
        pageChangeListeners.add(pageChangeListener);
    }

    public void removeOnPageChangeListener(OnPageSwitchListener pageChangeListener) {
        pageChangeListeners.remove(pageChangeListener);
    }

    /**
     * return index of current paged view index. return current snapped page not current centered page.
     * @see #getVisibleCenterPage()
     */
    public int getCurrentPage() {
        return currentPage;
    }

    public View getCurrentPageView() {
        int index = getCurrentPage();

        // Returns null while no page has been set.
        return index != INVALID_PAGE? getChildAt(index) : null;
    }

    /**
     * return index of current centered page index.
     * @see #getCurrentPage()
     */
    public int getVisibleCenterPage() {
        // Rounds scrollX to the nearest page with the same half-page rule as the release handling;
        // before layout, when pageWidth is 0, it falls back to currentPage.
        int pageIndex = 0;
        int scrollX = getScrollX();
        if(pageWidth != 0) {
            int whichPage = (pageWidth / 2 + scrollX) / pageWidth;
            pageIndex = getValidScreenPage(whichPage);
        }else {
            pageIndex = currentPage;
        }


        return pageIndex;
    }

    /**
     * move to user-selected page without animation.
     *
     * @param currentPage index of moving page.
     */
    public void setCurrentPage(int currentPage) {
        // Any running animation is stopped first so it cannot move the view away from the page set
        // here.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        // Clamped into the page range; with no children the page becomes 0.
        currentPage = Math.min(Math.max(currentPage, 0), Math.max(0, getChildCount() - 1));

        int scrollCorrection = getScrollCorrection(currentPage);
        int currValue = getScrollX();
        int value = getScrollXForPage(currentPage) - scrollCorrection;
        // Negative targets are clamped, so page 0 with a correction of 140 lands at scrollX 0
        // rather than -140.
        value = Math.max(value, 0);

        if (currValue != value) {
            scrollTo(value, 0);

            onScrollChanged();
        }

        if (this.currentPage != currentPage) {
            this.currentPage = currentPage;
        }
        // Ends any in-progress scroll state, releasing hardware layers where enabled.
        onScrollEnd();
    }

    /**
     * Plain multiple of the stride, without gap or centring correction.
     */
    public int getScrollXForPage(int page) {
        return page * pageWidth;
    }

    public int getMaxScrollX() {
        // Scroll position of the last page's origin; with no children it is -pageWidth.
        return getScrollXForPage(getChildCount() - 1);
    }

    public int getPageIndexByScrollPos(int scrollX) {
        // Requires a completed layout: pageWidth is 0 before then and the integer division would
        // throw.
        return (scrollX / pageWidth);
    }

    /**
     * Names the four common actions and prints any other action as its number.
     */
    public static String getActionTextFromValue(int token) {
        String out = "";
        if (token == MotionEvent.ACTION_DOWN) {
            out = "ACTION_DOWN";
        } else if (token == MotionEvent.ACTION_UP) {
            out = "ACTION_UP";
        } else if (token == MotionEvent.ACTION_CANCEL) {
            out = "ACTION_CANCEL";
        } else if (token == MotionEvent.ACTION_MOVE) {
            out = "ACTION_MOVE";
        } else {
            out = token + "";
        }
        return out;
    }

    /**
     * snap to adjacent left page.
     */
    public void snapToLeftScreen() {
        // In cycle mode page 0 wraps to the last page and Left forces a leftward path; otherwise
        // the index clamps at 0.
        int page = getValidScreenPage(currentPage - 1);

        snapToScreen(page, SnapDirection.Left);
    }

    /**
     * snap to adjacent right page.
     */
    public void snapToRightScreen() {
        // In cycle mode the last page wraps to page 0 and Right forces a rightward path; otherwise
        // the index clamps at the last page.
        int page = getValidScreenPage(currentPage + 1);

        snapToScreen(page, SnapDirection.Right);
    }

    /**
     * when enabled, drag scrolling is amplified by the current fling velocity.
     */
    public void setScrollQuickly(boolean scrollQuickly) {
        this.willScrollQuickly = scrollQuickly;
    }

    /**
     * Turning cycling off folds the position back into one content width, using the target of a
     * running animation as the position.
     */
    public void setEnableCycleScrolling(boolean enable) {
        isEnableCycleScrolling = enable;

        if(!isEnableCycleScrolling) {
            int originScrollPos = getScrollX();
            if (!scroller.isFinished()) {
                /*
                 * finish moving. And scrollPos is applied just as destination moving value.
                 */
                originScrollPos = scroller.getFinalX();
                scroller.abortAnimation();
            }
            int entireChildSize = getMaxScrollX() + pageWidth;
            if(entireChildSize > 0) {
                // With 4 pages of 800, position 3300 becomes 100; a negative position stays
                // negative because Java's % keeps the dividend's sign.
                scrollTo(originScrollPos % (getMaxScrollX() + pageWidth), 0);
                onScrollChanged();
            }
        }
    }

    public boolean isEnabledCycleScrolling() {
        return isEnableCycleScrolling;
    }

    public boolean isUseCycleScrolling() {
        // Cycling needs at least two pages; with one or none, every wrap path falls back to
        // clamping.
        return isEnableCycleScrolling && getChildCount() > 1;
    }

    /**
     * Every scrollTo, including those from drags and layout, passes through the cycle wrap.
     */
    @Override
    public void scrollTo(int x, int y) {
        int scrollPos = x;

        if (isUseCycleScrolling()) {
            scrollPos = getValidScrollPos(x);
        }

        super.scrollTo(scrollPos, y);
    }

    /**
     * With 4 pages in cycle mode, -1 becomes 3 and 5 becomes 1; without cycling they clamp to 0
     * and 3.
     */
    public int getValidScreenPage(int page) {
        int pageIndex = 0;
        if (isUseCycleScrolling()) {
            int maxPageIndex = getChildCount();

            if(maxPageIndex > 0) {
                while(page < 0) {
                    page += maxPageIndex;
                }
                pageIndex = page % maxPageIndex;
            }
        } else {
            pageIndex = Math.max(0, Math.min(page, getChildCount() - 1));
        }

        return pageIndex;
    }

    /**
     * Only positions outside 0 to the last page's origin are wrapped: with 4 pages of 800, 2800
     * stays 2800, 3300 becomes 100 and -300 becomes 2900.
     */
    public int getValidScrollPos(int origin) {
        int scrollPos = origin;

        int screenCount = getChildCount();
        if (screenCount > 0) {
            int maxScrollRange = getMaxScrollX();
            int wholeChildWidth = pageWidth * getChildCount();

            if (origin > maxScrollRange) {
                scrollPos = origin % wholeChildWidth;
            } else if (origin < 0) {
                scrollPos = origin;

                while (scrollPos < 0) {
                    scrollPos += wholeChildWidth;
                }
            }
        }

        return scrollPos;
    }

    /**
     * Sets the wrap flags before children are drawn: past the last page, page 0 is drawn on the
     * right; below 0, the last page is drawn on the left.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isUseCycleScrolling()) {
            // consult with drawChild
            int scrollX = getScrollX();
            int maxScrollX = getMaxScrollX();
            drawFirstItemOnRight = false;
            drawLastItemOnLeft = false;
            if (scrollX > maxScrollX) {
                // First Item
                drawFirstItemOnRight = true;
            } else if (scrollX < 0) {
                // Last Item
                drawLastItemOnLeft = true;
            }
        }

        super.dispatchDraw(canvas);
    }

    /*
     * called by viewGroup when having to change the order of drawing a child view. only called when ViewGroup.setChildrenDrawingOrderEnabled is enabled(true).
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Delegates ordering to the effect when one is installed; it only runs when
        // setScrollTransitionEffect enabled custom drawing order.
        return scrollTransitionEffect != null
            ? scrollTransitionEffect.getChildDrawingOrder(childCount, i, currentPage)
            : super.getChildDrawingOrder(childCount, i);
    }

    /*
     * Apply transmission effect of scrolled page view
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean retValue = false;
        // Invisible children are skipped and reported as not drawn.
        if (child.getVisibility() != View.VISIBLE) {
            return retValue;
        }

        int indexOfView = indexOfChild(child);

        if (isScrolling) {
            int maxScrollX = getMaxScrollX();
            int childCount = getChildCount();

            // While scrolling, only the centred page and its two neighbours are drawn, with
            // neighbour indices wrapped in cycle mode.
            int currentCenterIndex = getVisibleCenterPage();
            /*
             * Activate only necessary view
             */
            if (indexOfView == currentCenterIndex || indexOfView == getValidScreenPage(currentCenterIndex - 1) || indexOfView == getValidScreenPage(currentCenterIndex + 1)) {
                boolean cycleScroll = isUseCycleScrolling();
                /*
                 * If needed fake cycle scrolling, correction code applied
                 */
                if (!cycleScroll) {
                    retValue = drawChildWithTransitonEffect(indexOfView, getScrollX(), canvas, child, drawingTime);
                } else {
                    /*
                     * cycle view needs special "cycle" scrolling behavior. condition is just for optimization.
                     */
                    boolean needCycleScrollProcess = (drawFirstItemOnRight && indexOfView == 0)
                        || (drawLastItemOnLeft && indexOfView == (childCount - 1));

                    // Only page 0 or the last page, whichever the wrap flags select, is drawn one
                    // full content width away.
                    if (needCycleScrollProcess) {
                        canvas.save();

                        // Full content width; with 4 pages of 800 the wrapped page is shifted by
                        // 3200.
                        int transX = maxScrollX + pageWidth;

                        if (drawFirstItemOnRight) {
                            canvas.translate(transX, 0);
                        } else if (drawLastItemOnLeft) {
                            canvas.translate(-transX, 0);
                        }
                    }

                    retValue = drawChildWithTransitonEffect(indexOfView, getScrollX(), canvas, child, drawingTime);

                    if (needCycleScrollProcess) {
                        canvas.restore();
                    }
                }
            }
        } else {
            // At rest every visible child is drawn, each still passing through the effect hooks.
            retValue = drawChildWithTransitonEffect(indexOfView, getScrollX(), canvas, child, drawingTime);
        }

        return retValue;
    }

    /**
     * Draws one page, handing the effect its offset from the scroll position; an aligned page at
     * rest skips the hooks and has its effect undone.
     */
    private boolean drawChildWithTransitonEffect(int indexOfView, int scrollX, Canvas canvas, View child, long drawingTime) {
        boolean retValue = false;

        // Page origin in content coordinates; the canvas is moved there so the hooks work relative
        // to the page.
        int screenOriScrollX = pageStartPosX + (pageWidth * indexOfView);
        float scrolledPosRatio = getTransitionRatioOfPageByScrollXPos(indexOfView);

        // Ratios beyond one page clamp to ±1 when layoutScale is below 1 and to 0 otherwise; ratio
        // 1.5 gives 1 at scale 0.8 and 0 at scale 1.
        float isFullScale = layoutScale < 1.f ? 1.f : 0.f;
        if (scrolledPosRatio > 1.f) {
            /*
             * drawing at left position of next page.
             * scrolledPosRatio can be bigger than 1.
             */
            scrolledPosRatio = 1.f * isFullScale;
        } else if (scrolledPosRatio < -1.f) {
            /*
             * drawing at right position of previous page.
             */
            scrolledPosRatio = -1.f * isFullScale;
        }

        // A page exactly in place with no scroll in progress is drawn plainly after its effect is
        // undone.
        if (!isScrolling && scrolledPosRatio == 0) {
            onRestoreEffect(child);
            retValue = super.drawChild(canvas, child, drawingTime);
        } else {
            canvas.save();
            canvas.translate(screenOriScrollX, 0);
            if(isNeedToExpandClipRect()) {
                // Display height bounds the enlarged clip so transformed pages are not cut at the
                // view's edges.
                int dispHeight = getContext().getResources().getDisplayMetrics().heightPixels;
                /*
                 * expand clip bound as much as total screen height
                 * restored canvas will have previous clip bound.
                 */
                clippingRect.set(canvas.getClipBounds());
                clippingRect.top = 0;
                clippingRect.bottom = dispHeight;
                // The union widens the clip; canvas.restore below returns to the previous clip.
                canvas.clipRect(clippingRect, Region.Op.UNION);
            }

            // The translation is undone around super.drawChild because the child draws at its own
            // layout position.
            if (onPreProcessForApplyChildEffect(canvas, scrolledPosRatio, child, pageWidth, pageHeight, pagePadding)) {
                canvas.translate(-screenOriScrollX, 0);

                retValue = super.drawChild(canvas, child, drawingTime);

                canvas.translate(screenOriScrollX, 0);

                onPostProcessForApplyChildEffect(canvas, scrolledPosRatio, child);
            }

            canvas.restore();
        }

        return retValue;
    }

    /**
     * Reused on each draw instead of being allocated per call.
     */
    private final Rect clippingRect = new Rect();

    /**
     * Overrides the platform paging slop used by determineScrollingStart.
     */
    public void setTouchSlopX(int touchSlopX) {
        this.touchSlopX = touchSlopX;
    }

    public void setTouchSlopY(int touchSlopY) {
        this.touchSlopY = touchSlopY;
    }

    /**
     * When false, both touch methods return false, leaving gestures to the children or parent.
     */
    public void setScrollingEnabled(boolean isScrollingEnabled) {
        this.isScrollingEnabled = isScrollingEnabled;
    }

    public void setSingleChildScrollingEnabled(boolean isSingleChildScrollingEnabled) {
        this.isSingleChildScrollingEnabled = isSingleChildScrollingEnabled;
    }

    /**
     * @param childIndex index of the page
     * @return offset of the page from the current scroll position, in page widths
     */
    public float getTransitionRatioOfPageByScrollXPos(int childIndex) {
        int originScrollX = getScrollX();

        int screenOriScrollX = pageWidth * childIndex;
        int maxScrollX = getMaxScrollX();

        if (isUseCycleScrolling()) {
            if (originScrollX > maxScrollX && childIndex == 0) {
                screenOriScrollX += pageWidth + maxScrollX;
            } else if (originScrollX < 0 && childIndex == (getChildCount() - 1)) {
                screenOriScrollX -= (pageWidth + maxScrollX);
            }
        }

        float screenOffsetX = screenOriScrollX - originScrollX;

        return screenOffsetX / pageWidth;
    }

    /**
     * True during a recognised drag or while the Scroller is animating.
     */
    public boolean isScrolling() {
        return touchState == TOUCH_STATE_SCROLLING || !scroller.isFinished();
    }

    /**
     * Undoes the old effect on every child before switching, then takes the child drawing-order
     * setting from the new effect.
     */
    public void setScrollTransitionEffect(ScrollTransitionEffect transitionEffect) {
        if (scrollTransitionEffect != null) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                scrollTransitionEffect.onRestoreEffect(getChildAt(i), originTransform);
            }
        }
        scrollTransitionEffect = transitionEffect;
        if (scrollTransitionEffect != null) {
            setChildrenDrawingOrderEnabled(scrollTransitionEffect.isNeedToCustomDrawingChildOrder());
            invalidate();
        }
    }

    public ScrollTransitionEffect getScrollTransitionEffect() {
        return scrollTransitionEffect;
    }

    /**
     * Returns true when no effect is installed, so the child is drawn unchanged.
     */
    protected boolean onPreProcessForApplyChildEffect(Canvas canvas, float scrolledPosRatio, View target, int pageWidth, int pageHeight, int pagePadding) {
        boolean retValue = true;
        if (scrollTransitionEffect != null) {
            if(isPreviewMode && scrollTransitionEffect instanceof PreviewScrollTransitionEffect) {
                PreviewScrollTransitionEffect transitionEffect = (PreviewScrollTransitionEffect)scrollTransitionEffect;
                retValue = transitionEffect.onPreProcessForPreviewEffect(canvas, scrolledPosRatio, target, pageWidth, pageHeight, pagePadding);
            } else {
                retValue = scrollTransitionEffect.onPreProcessForPanelEffect(canvas, scrolledPosRatio, target, pageWidth, pageHeight, originTransform);
            }
        }
        return retValue;
    }

    /**
     * Uses the same preview-or-panel choice as the pre-processing hook, so the hooks of a single
     * draw always pair up.
     */
    protected void onPostProcessForApplyChildEffect(Canvas canvas, float scrolledPosRatio, View target) {
        if (scrollTransitionEffect != null) {
            if(isPreviewMode && scrollTransitionEffect instanceof PreviewScrollTransitionEffect) {
                PreviewScrollTransitionEffect transitionEffect = (PreviewScrollTransitionEffect)scrollTransitionEffect;
                transitionEffect.onPostProcessForPreviewEffect(canvas, scrolledPosRatio, target, layoutScale);
            } else {
                scrollTransitionEffect.onPostProcessForPanelEffect(canvas, scrolledPosRatio, target, originTransform);
            }
        }
    }

    protected void onRestoreEffect(View target) {
        if (scrollTransitionEffect != null) {
            scrollTransitionEffect.onRestoreEffect(target, originTransform);
        }
    }

    /**
     * False when no effect is installed, so the clip stays at the view bounds.
     */
    protected boolean isNeedToExpandClipRect() {
        return scrollTransitionEffect != null
            ? scrollTransitionEffect.isNeedToExpandClipRect()
            : false;
    }

    /**
     * Scrolls past the left of page 0 by the current page plus one page stride and the side
     * margin; with page 1, pageWidth 800 and width 1080 the offset is 1880. The animated path
     * moves by -1880 from the current position over 1000 ms, the immediate path jumps to -1880.
     */
    public void hide(boolean animate) {
        int currentPage = getCurrentPage() + 1;
        int offsetX = currentPage*pageWidth + (getWidth() - pageWidth);

        if(animate) {
            scroller.startScroll(getScrollX(), 0, -offsetX, 0, 1000);
        } else {
            scrollTo(-offsetX, 0);
        }

        invalidate();
    }

    public void show() {
        // Snaps back to the current page at velocity 1000, which doubles the distance-based
        // duration: the velocity term adds base / 0.4 × 0.4 = base.
        snapToScreen(getCurrentPage(), 1000);
    }

    private static final boolean DEBUG_SCROLL = false;
}
