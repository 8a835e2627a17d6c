/*
 * Lays out child views side by side as horizontal pages and lets the user drag between them,
 * snapping to a page on release with a Scroller animation that computeScroll advances frame by
 * frame. Touch handling moves touchState from rest to scrolling once a mostly horizontal drag
 * passes the slop, and smoothScrollToPage picks the target page, duration and, in cycling mode,
 * the shortest or requested direction around the ring. Drawing asks getPageOffset where each page
 * sits relative to the visible position and passes that offset to an optional
 * ScrollTransitionEffect, while cycling mode draws the first or last page on the far side during
 * overscroll. startPaging and stopPaging bracket every drag or animation, toggle hardware layers
 * and notify listeners, which also hear each scroll step and page count change.
 */
package com.quabevik.aqua.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.annotation.Keep;

import app.fenrevio.ActionRunnable;
import app.ads.AppUtils2;

import com.quabevik.common.util.TimberLog;

import java.util.ArrayList;
import java.util.List;

import com.quabevik.aqua.launcher.buzzhome.R;

public class PagedView extends ViewGroup {
    public static final int DEFAULT_PAGE = 0;

    /**
     * x of the last drag step applied to the scroll; it only advances once a step of at least one
     * pixel is applied.
     */
    public float lastX;
    /**
     * Touch-down point; checkStartDrag measures slop and drag angle from here.
     */
    public float downX;
    public float downY;

    /**
     * Drives snap animations; its final X is compared in smoothScrollToPage to avoid restarting an
     * identical scroll.
     */
    public Scroller scroller;
    /**
     * Each notification iterates over a copy, so a listener may add or remove listeners from
     * inside its callback.
     */
    public List<OnPagedViewListener> listeners;

    /**
     * Stays -1 until updatePageState first runs with animate true; getCurrentPageView returns null
     * while it is -1.
     */
    public int currentPage = -1;

    /**
     * Horizontal distance a finger must travel before a drag starts; starts as the platform paging
     * slop and can be replaced by setTouchSlopX.
     */
    public int touchSlop;
    public int activePointerId;

    /**
     * Only TOUCH_STATE_REST or TOUCH_STATE_SCROLLING; setTouchState ignores any other value.
     */
    public int touchState = TOUCH_STATE_REST;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Reused on every clipped draw instead of allocating a Rect per frame.
     */
    public final Rect clipRect = new Rect();

    public PageIndicatorView pageIndicatorView;
    public ScrollTransitionEffect scrollEffect;

    /**
     * Obtained lazily on the first touch event and recycled when a gesture ends.
     */
    public VelocityTracker velocityTracker;
    public float maxFlingVelocity;
    /**
     * When set, each drag step gets an extra distance proportional to finger velocity; every up,
     * cancel or pointer-up clears it.
     */
    public boolean scrollQuickly;

    /**
     * Scale and pivot computed by onLayout and handed to the scroll effect when it draws or resets
     * a page.
     */
    public PageTransform pageTransform = new PageTransform();
    public float layoutScale = 1.0f;

    /**
     * Distance between the left edges of neighbouring pages, which is also the scroll distance per
     * page; with layoutScale below 1 it is larger than each child's width.
     */
    public int pageWidth;
    public int pageHeight;
    /**
     * Left inset of page 0 when children are laid out at their scaled size; 0 in matrix mode.
     */
    public int pageOffsetX;
    /** 현재 Layout 상태에서 페이지 간 간격 */
    public int pageGap;

    public boolean scrollingEnabled = true;
    public boolean singleChildScrollingEnabled = true;
    public boolean cycleScrolling = false;
    /**
     * Set by dispatchDraw in cycling mode when scrollX lies past the last page (right) or below
     * zero (left); drawChild reads them to draw a page on the opposite side.
     */
    public boolean overscrollRight = false;
    public boolean overscrollLeft = false;

    public boolean useMatrixLayoutScale = false;
    /**
     * While true, onLayout recomputes pageWidth and pageHeight from layoutScale; onLayout clears
     * it at the end.
     */
    public boolean needsLayout = true;
    public boolean previewMode = false;
    public boolean hardwareLayerEnabled = false;

    /**
     * True from startPaging until stopPaging; while set, drawChild limits drawing to three pages
     * and onLayout leaves the scroll position alone.
     */
    public boolean pagingInProgress;

    public PagedView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final Context actualContext = getContext();

        // A decelerate factor of 2 makes snaps start fast and ease out sharply toward the target
        // page.
        scroller = new Scroller(actualContext, new DecelerateInterpolator(2f));
        listeners = new ArrayList<>();

        final ViewConfiguration configuration = ViewConfiguration.get(actualContext);
        // Caps velocity computations in onTouchEvent and sets the scale of the scrollQuickly
        // boost.
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        touchSlop = configuration.getScaledPagingTouchSlop();

        configuration.getScaledPagingTouchSlop();

        setHorizontalScrollBarEnabled(true);

        if (attrs != null) {
            // The indicator id is handed to an ActionRunnable posted to the view's message queue,
            // so it runs after construction has finished rather than inside the constructor.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagedView);
            final int pageIndicatorId = a.getResourceId(R.styleable.PagedView_pageIndicatorView, 0);
            if (pageIndicatorId != 0) {
                post(new ActionRunnable(PagedView.this, pageIndicatorId, 1));
            }

            // TypedArray is a pooled resource and is returned to the pool once the id has been
            // read.
            a.recycle();
        }
    }

    /**
     * When the lifted finger is the one driving the drag, control passes to the pointer at index 1
     * if the lifted one was at index 0, otherwise to index 0; lastX is reset to that pointer's x
     * so the next move does not jump, and velocity samples from the old finger are discarded.
     */
    private void handlePointerUp(final MotionEvent ev) {
        // The index of the pointer going up is packed into the action bits and is extracted with
        // the index mask and shift.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Starts a drag only when the finger has moved at least touchSlop horizontally and less than
     * 45 degrees from horizontal, that is when yDiff is smaller than xDiff. Example: xDiff 20 and
     * yDiff 10 give about 27 degrees and start paging; xDiff 20 and yDiff 25 give about 51 degrees
     * and do not. Once scrolling it returns true even if this move fails the test.
     */
    private boolean checkStartDrag(final MotionEvent ev) {
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        // The active pointer is not part of this event, so no drag can be judged from it.
        if (pointerIndex == -1) return false;

        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);
        final float xDiff = Math.abs(x - downX);
        final float yDiff = Math.abs(y - downY);

        if (xDiff >= touchSlop && 45 > Math.toDegrees(Math.atan2((double) yDiff, (double) xDiff))) {
            touchState = TOUCH_STATE_SCROLLING;
            startPaging();
        }

        return touchState == TOUCH_STATE_SCROLLING;
    }

    /**
     * pageScrollLeft is the scroll position at which this page fills the view; pageOffset is 0 for
     * the page in view, +1 for the next one and -1 for the previous one.
     */
    private boolean drawPage(final int page, final Canvas canvas, final View child, final long drawingTime) {
        final int pageScrollLeft = pageOffsetX + page * pageWidth;
        float pageOffset = getPageOffset(page);
        // pages further away than one page are drawn at the edge offset
        final float edgeOffset = layoutScale < 1.0f ? 1.0f : 0;
        // Pages more than one page away get offset 1 when the layout is scaled down and 0 at full
        // scale. Example: an offset of 1.7 becomes 1.0 at layoutScale 0.8 and 0 at layoutScale 1.
        if (pageOffset > 1.0f) {
            pageOffset = edgeOffset;
        } else if (pageOffset < -1.0f) {
            pageOffset = -edgeOffset;
        }

        // A centered page at rest is drawn plainly, and the effect first resets any transform it
        // left on the child during paging.
        if (!pagingInProgress && pageOffset == 0.0f) {
            if (scrollEffect != null) {
                scrollEffect.resetChild(child, pageTransform);
            }

            return super.drawChild(canvas, child, drawingTime);
        } else {
            // The effect's transforms are set up with the origin moved to this page's scroll
            // position, and that translation is undone just before the child draws, so the effect
            // works relative to the page rather than to the view's origin.
            canvas.save();
            canvas.translate(pageScrollLeft, 0);

            // Keeps the horizontal clip bounds but sets the vertical clip to span from 0 to the
            // display height.
            if (scrollEffect != null && scrollEffect.clipsToScreenHeight()) {
                final int height = getContext().getResources().getDisplayMetrics().heightPixels;
                clipRect.set(canvas.getClipBounds());
                clipRect.top = 0;
                clipRect.bottom = height;
                canvas.clipRect(clipRect);
            }

            boolean result = false;
            // With no effect the child is always drawn; in preview mode an effect that also
            // implements PreviewScrollEffect decides via drawPreviewClipped using pageGap,
            // otherwise beforeDrawChild decides. A false answer skips both the child and the
            // after-draw step and returns false.
            if (scrollEffect != null ? (previewMode && scrollEffect instanceof PreviewScrollEffect ? ((PreviewScrollEffect)scrollEffect).drawPreviewClipped(canvas, pageOffset, child, pageWidth, pageHeight, pageGap) : scrollEffect.beforeDrawChild(canvas, pageOffset, child, pageWidth, pageHeight, pageTransform)) : true) {
                canvas.translate(-pageScrollLeft, 0);
                result = super.drawChild(canvas, child, drawingTime);
                canvas.translate(pageScrollLeft, 0);

                if (scrollEffect != null) {
                    if (previewMode && scrollEffect instanceof PreviewScrollEffect)
                        ((PreviewScrollEffect)scrollEffect).drawPreviewOverlay(canvas, pageOffset, child, layoutScale);
                    else
                        scrollEffect.afterDrawChild(canvas, pageOffset, child, pageTransform);
                }
            }

            // Undoes the translation and any clip applied above.
            canvas.restore();

            return result;
        }
    }

    /**
     * Repeated calls while paging do nothing; children get hardware layers for the duration when
     * enabled, and stopPaging removes them.
     */
    public void startPaging() {
        if (!pagingInProgress) {
            pagingInProgress = true;

            if (hardwareLayerEnabled) {
                for (int i = 0; i < getChildCount(); ++i) {
                    getChildAt(i).setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }

            if (listeners.size() > 0) {
                // Iterating over a copy keeps a listener that adds or removes listeners from
                // causing a ConcurrentModificationException.
                List<OnPagedViewListener> currentListeners = new ArrayList<OnPagedViewListener>(listeners);
                for (OnPagedViewListener listener : currentListeners)
                    listener.onPagingStarted(this);
            }
        }
    }

    /**
     * In cycling mode page 0 wraps to the last page; otherwise the index is clamped, so on page 0
     * nothing changes and no haptic click is made. The Left direction makes a cycling view travel
     * leftward even when the wrapped path is longer.
     */
    public void snapToPrevious() {
        final int whichScreen = wrapPageIndex(currentPage - 1);
        if (whichScreen != currentPage)
            AppUtils2.hapticClick(this);
        snapToPageInDirection(whichScreen, SnapDirection.Left);
    }

    public void snapToNext() {
        final int whichScreen = wrapPageIndex(currentPage + 1);
        if (whichScreen != currentPage)
            AppUtils2.hapticClick(this);
        snapToPageInDirection(whichScreen, SnapDirection.Right);
    }

    /**
     * Uses a nominal velocity of 2500 and an automatic duration, choosing the nearest path in
     * cycling mode.
     */
    public void snapToPage(final int whichScreen) {
        smoothScrollToPage(whichScreen, 2500, SnapDirection.Auto, -1);
    }

    public enum SnapDirection {
        Auto,
        Left,
        Right
    }

    public void snapToPageInDirection(final int whichPage, final SnapDirection snapDirection) {
        smoothScrollToPage(whichPage, 2500, snapDirection, -1);
    }

    /**
     *
     * @param velocity : x축 velocity pixels per second. less than or equal to 0 will be treated as no velocity
     * @param duration : animation duration in millis. less than or equal to 0 will be treated as 'auto duration'.
     */
    public final void smoothScrollToPage(final int wPage, final int velocity, SnapDirection snapDirection, final int duration) {
        final int whichPage = Math.max(0, Math.min(wPage, getChildCount() - 1));

        final int newX = whichPage * pageWidth;
        // An animation already heading to this x is left running, and currentPage keeps the value
        // set by the call that started it.
        if (!scroller.isFinished() && scroller.getFinalX() == newX) // startScroll을 또 부를 필요가 없음 - 바로 스크롤이 진행될 것임
            return;

        final int oldscrollX = getScrollX();
        final int preDelta = newX - getScrollX();
        int delta = preDelta;
        // In cycling mode there are three candidate distances: direct, one full ring to the left
        // (delta2) and one full ring to the right (delta3). Example with 3 pages of width 100 (dw
        // 300), scrollX 200 and target page 0: delta -200, delta2 -500, delta3 100.
        if (isCycling()) {
            int dw = getChildCount() * pageWidth;
            int delta2 = newX - dw - oldscrollX;
            int delta3 = newX + dw - oldscrollX;

            // A fixed direction keeps only candidates moving that way. In the example, Right keeps
            // only delta3, giving 100; Left keeps delta and delta2, and the -200 from delta stays
            // selected because the signed value is compared with delta2's size of 500.
            if (snapDirection == SnapDirection.Left || snapDirection == SnapDirection.Right) {
                boolean isRight = (snapDirection == SnapDirection.Right);
                boolean isDelta0Plus = (delta > 0);
                boolean isDelta1Plus = (delta2 > 0);
                boolean isDelta2Plus = (delta3 > 0);

                // -1 marks that no candidate has been selected yet; if none matches the direction,
                // the Auto rule below chooses instead.
                int snapDelta = -1;

                if ((isDelta0Plus && isRight) || (!isDelta0Plus && !isRight)) {
                    snapDelta = delta;
                }

                if ((isDelta1Plus && isRight) || (!isDelta1Plus && !isRight)) {
                    int delta2Size = Math.abs(delta2);
                    if (snapDelta == -1 || snapDelta > delta2Size)
                        snapDelta = delta2;
                }

                if ((isDelta2Plus && isRight) || (!isDelta2Plus && !isRight)) {
                    int delta3Size = Math.abs(delta3);
                    if (snapDelta == -1 || snapDelta > delta3Size)
                        snapDelta = delta3;
                }

                TimberLog.d("PagedView", " snapDirection " + snapDirection + " , delta : " + delta + " / other1:" + delta2 + " / other2:" + delta3 + ", selected : " + snapDelta);
                if (snapDelta != -1) {
                    delta = snapDelta;
                } else {
                    snapDirection = SnapDirection.Auto;
                }
            }

            // Picks the smallest absolute distance, with ties favouring the direct delta; in the
            // example Auto chooses 100, stepping forward past the last page into page 0.
            if (snapDirection == SnapDirection.Auto) {
                TimberLog.d("PagedView", "find nearest distance.. delta : " + delta + "/ other1 delta : " + delta2 + "/ other2 delta : " + delta3);
                if (Math.abs(delta2) > Math.abs(delta3)) {
                    delta2 = delta3;
                }
                if (Math.abs(delta) > Math.abs(delta2)) {
                    delta = delta2;
                }
            }
        }

        TimberLog.d("PagedView", "snapToScreen(), whichScreen : " + whichPage + ", delta : " + delta);
        // A zero distance starts no animation, but the view still invalidates and currentPage is
        // updated.
        if (delta != 0) {
            int durationAuto;

            if (duration <= 0) {
                // auto duration
                durationAuto = (1 + (Math.abs(delta) / pageWidth)) * 350;

                int velocityAbs = Math.abs(velocity);
                if (velocityAbs > 0) {
                    // Faster flings shrink the extra time: velocity 2500 adds 1050 / 1 * 0.4 = 420
                    // (1470 ms), velocity 5000 adds 210 (1260 ms), and no velocity adds a flat 100
                    // (1150 ms).
                    durationAuto += (durationAuto / (velocityAbs / 2500f)) * 0.4f;
                } else {
                    durationAuto += 100;
                }
            } else {
                durationAuto = duration;
            }

            awakenScrollBars(durationAuto);
            scroller.startScroll(oldscrollX, 0, delta, 0, durationAuto);
            // Paging starts only when an animation really begins; computeScroll calls stopPaging
            // after the scroller finishes.
            startPaging();
        }

        invalidate();
        // currentPage jumps to the target at the start of the animation, not when it ends.
        currentPage = whichPage;
    }

    /**
     * The other ViewGroup.addView overloads delegate to this one, so every addition refreshes page
     * state and requests a layout.
     */
    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);

        onChildrenChanged();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (scroller.computeScrollOffset()) {
            if (getScrollX() != scroller.getCurrX()) {
                setScrollX(scroller.getCurrX());
                notifyScrolled();
            }
            postInvalidate();
        } else if (touchState == TOUCH_STATE_SCROLLING) {
            notifyScrolled();
        } else {
            stopPaging();
        }
    }

    /**
     * Offset in pages between this page and the current scroll. In cycling mode during overscroll,
     * page 0 is treated as sitting after the last page and the last page as sitting before page 0.
     * Example with 3 pages of width 100 and scrollX 250: page 0 is counted at 300 and gets 0.5,
     * page 2 gets (200 - 250) / 100 = -0.5.
     */
    public float getPageOffset(final int pageIndex) {
        int scrollX = getScrollX();
        int pageScrollX = pageIndex * pageWidth;
        int dx = getMaxScrollX();
        if (isCycling()) {
            if (scrollX > dx && pageIndex == 0) {
                pageScrollX += dx + pageWidth;
            } else if (scrollX < 0 && pageIndex == getChildCount() - 1) {
                pageScrollX -= dx + pageWidth;
            }
        }
        float result = (float) (pageScrollX - scrollX) / pageWidth;
        return result;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (isCycling()) {
            int scrollX = getScrollX();
            int dx = getMaxScrollX();
            overscrollRight = false;
            overscrollLeft = false;
            if (scrollX > dx) {
                overscrollRight = true;
            } else if (scrollX < 0) {
                overscrollLeft = true;
            }
        }

        super.dispatchDraw(canvas);
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child.getVisibility() != View.VISIBLE) {
            return false;
        }

        final int page = indexOfChild(child);
        if (pagingInProgress) {
            final int maxScrollX = getMaxScrollX();
            final int childCount = getChildCount();
            final int centerPage = getVisibleCenterPage();
            // while paging only the center page and its neighbours are drawn
            if (page != centerPage && page != wrapPageIndex(centerPage - 1) && page != wrapPageIndex(centerPage + 1)) {
                return false;
            }
            if (!isCycling()) {
                return drawPage(page, canvas, child, drawingTime);
            }

            // when overscrolling a cycling view, the first or last page is drawn on the opposite side
            final boolean wrapped = (overscrollRight && page == 0) || (overscrollLeft && page == childCount - 1);
            // The canvas is shifted by one full ring so the wrapped page appears beyond the edge.
            // Example with 3 pages of width 100: span is 300, so page 0, laid out at 0, is drawn
            // at 300 when scrolled past the last page.
            if (wrapped) {
                canvas.save();
                final int span = maxScrollX + pageWidth;
                if (overscrollRight) {
                    canvas.translate(span, 0);
                } else if (overscrollLeft) {
                    canvas.translate(-span, 0);
                }
            }
            final boolean result = drawPage(page, canvas, child, drawingTime);
            if (wrapped) {
                canvas.restore();
            }
            return result;
        }
        return drawPage(page, canvas, child, drawingTime);
    }

    @Override
    public int getChildDrawingOrder(int childCount, int index) {
        if (scrollEffect != null) {
            return scrollEffect.getChildDrawingOrder(childCount, index, currentPage);
        }
        return super.getChildDrawingOrder(childCount, index);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns null while no page has been chosen; getChildAt also yields null for an index past
     * the last child.
     */
    public View getCurrentPageView() {
        final int page = getCurrentPage();
        if (page != -1) {
            return getChildAt(page);
        }
        return null;
    }

    public float getLayoutScale() {
        return layoutScale;
    }

    /**
     * Scroll position of the last page: 3 pages of width 100 give 200, one page gives 0, and no
     * pages give -pageWidth.
     */
    public int getMaxScrollX() {
        int pageSize = pageWidth;
        return ((getChildCount() - 1)) * pageSize;
    }

    public PageIndicatorView getPageIndicatorView() {
        return pageIndicatorView;
    }

    /* Returns the scroller's final X position. This is the position of the scroller
     * at the end of the current scroll. */
    public int getScrollFinalX() {
        if (!scroller.isFinished()) {
            return scroller.getFinalX();
        }

        return getScrollX();
    }

    public ScrollTransitionEffect getScrollTransitionEffect() {
        return scrollEffect;
    }

    /**
     * Adding half a page before dividing rounds to the page under the view's center. Example with
     * width 100: scrollX 149 gives page 1 and scrollX 150 gives page 2. Before the first layout,
     * with width 0, currentPage is returned.
     */
    public int getVisibleCenterPage() {
        int scrollX = getScrollX();
        final int width = pageWidth;
        if (width != 0)
            return wrapPageIndex((scrollX + width / 2) / width);
        else
            return currentPage;
    }

    /**
     * Cycling wraps into the page range (with 3 pages, -1 becomes 2 and 4 becomes 1); otherwise
     * the index is clamped, and with no children either path yields 0.
     */
    public int wrapPageIndex(final int pageIndex) {
        int result = pageIndex;
        if (isCycling()) {
            int pageCount = getChildCount();
            if (pageCount > 0) {
                while (result < 0) {
                    result += pageCount;
                }
                result %= pageCount;
            } else {
                result = 0;
            }
        } else {
            result = Math.max(0, Math.min(result, getChildCount() - 1)); // "0 <= 현재 페이지 && 마지막 페이지 이하" 로 범위내 페이지로 제한
        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (!scrollingEnabled) return false;
        // A disabled view intercepts everything, so its children never receive touches.
        if (!isEnabled()) return true;

        final int action = ev.getAction();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Intercepted events are fed to the tracker too, so the velocity reflects the whole
        // gesture.
        velocityTracker.addMovement(ev);

        if ((action == MotionEvent.ACTION_MOVE) && (touchState == TOUCH_STATE_SCROLLING)) {
            return true;
        }

        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            downX = ev.getX();
            downY = ev.getY();
            lastX = downX;
            activePointerId = ev.getPointerId(0);

            // A touch that lands during a snap animation starts scrolling at once; the intercepted
            // down then reaches onTouchEvent, which stops the animation so the finger catches the
            // page.
            touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
            if (touchState == TOUCH_STATE_REST)
                scroller.abortAnimation();
            else if (touchState == TOUCH_STATE_SCROLLING)
                startPaging();
        }
            break;

        case MotionEvent.ACTION_MOVE:
            // The pointer id is set invalid after a drag ends or is cancelled in onTouchEvent, and
            // in that case no drag is checked.
            if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
                return checkStartDrag(ev);
            }
            break;

        case MotionEvent.ACTION_POINTER_UP:
            handlePointerUp(ev);
            // Unlike onTouchEvent, pointer-up here also drops the velocity tracker.
            recycleVelocityTracker();
            break;

        case MotionEvent.ACTION_UP:
            touchState = TOUCH_STATE_REST;
            recycleVelocityTracker();
            break;
        }

        return touchState != TOUCH_STATE_REST;
    }

    @Override
    public void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final int pageWidth = r - l;
        final int pageHeight = b - t;
        final float scale = layoutScale;
        if (pageWidth <= 0 || pageHeight <= 0) {
            return;
        }
        if (needsLayout) {
            if (scale == 1.0f) {
                this.pageWidth = pageWidth;
                this.pageHeight = pageHeight;
            } else {
                // At scale below 1 the stride is scale + (1 - scale) * scale / 3 of the view
                // width. Example with width 1000, height 1600 and scale 0.8: 0.8 + 0.0533 gives a
                // stride of about 853, and the height scales by the same ratio to about 1364.
                this.pageWidth = (int)(((1.0f - scale) * scale / 3.0f + scale) * pageWidth);
                this.pageHeight = pageHeight * this.pageWidth / pageWidth;
            }
        } else {
            // Without needsLayout, a size change updates the stride only at full scale; a scaled
            // stride is kept until the next setLayoutScale or child change.
            if (scale == 1.0f && (this.pageWidth != pageWidth || this.pageHeight != pageHeight)){
                this.pageWidth = pageWidth;
                this.pageHeight = pageHeight;
            }
        }

        // Children are narrower than the stride by the same extra term: in the example 853 - 53.3
        // gives 799, so pageGap is 54 and the scaled height is 1600 * 799 / 1000 = 1278.
        int scaledPageWidth = (int)(this.pageWidth - (1.0f - scale) * scale / 3.0f * pageWidth);
        int scaledPageHeight = pageHeight * scaledPageWidth / pageWidth;

        pageGap = this.pageWidth - scaledPageWidth;

        int left, top, right, bottom;
        int curLeft = 0;
        // Matrix mode lays out each child at full view size and shrinks it through View scale
        // around its horizontal center, placing children one stride apart.
        if (useMatrixLayoutScale) {
            pageTransform.scale = scale;
            pageTransform.pivotX = pageWidth / 2;
            pageTransform.pivotY = getPivotY();
            pageOffsetX = 0;

            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View childView = getChildAt(i);
                childView.setScaleX(pageTransform.scale);
                childView.setScaleY(pageTransform.scale);
                childView.setPivotX(pageTransform.pivotX);
                childView.setPivotY(pageTransform.pivotY);

                left = curLeft;
                right = left + pageWidth;
                top = 0;
                bottom = top + pageHeight;

                childView.layout(left, top, right, bottom);
                curLeft += this.pageWidth;
            }
        } else { //ready for matrix transition  
            // 여기서 pageWidth 는 ViewPager의 Width(View 자체의 Width, 즉 Parent 의 Width)  
            // scaledPageWidth는 Child의 transition(animation) 이 끝나고 나서의 Width값이다.  
            pageTransform.scale = 1.0f; // 여기서는 변화를 없애고 이후 Child별로 Transition을 주기 위해 1.0으로 둔다.  
            // Here children are laid out at their scaled size and left at scale 1, with pivots at
            // their own centers, ready for per-child transforms from the effect.
            pageTransform.pivotX = scaledPageWidth / 2;
            pageTransform.pivotY = scaledPageHeight / 2;
            // Centers each child within the view width; in the example (1000 - 799) / 2 = 100.
            pageOffsetX = (pageWidth - scaledPageWidth) / 2;

            // 중앙 정렬을 위해 (아래에서 쓰이는)top, left 계산  
            final int centerOffset = (int) ((getPivotY() - getPivotY() * layoutScale));

            top = centerOffset;
            bottom = top + scaledPageHeight;

            curLeft = pageOffsetX;
            final int childCount = getChildCount();

            for (int i = 0; i < childCount; i++) {
                final View childView = getChildAt(i);
                childView.setScaleX(pageTransform.scale);
                childView.setScaleY(pageTransform.scale);
                childView.setPivotX(pageTransform.pivotX);
                childView.setPivotY(pageTransform.pivotY);

                left = curLeft;
                right = left + scaledPageWidth;

                childView.layout(left, top, right, bottom);
                curLeft += this.pageWidth;
            }
        }

        // At rest the scroll is realigned to currentPage at the new stride; during a drag or
        // animation it is left as is so the motion is not cut off.
        if (!pagingInProgress) {
            scrollTo(currentPage * this.pageWidth, 0);
        }

        needsLayout = false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("PagedView does not support UNSPECIFIED mode.");
        }

        setMeasuredDimension(width, height);
        if (!useMatrixLayoutScale) {
            width *= layoutScale;
            height *= layoutScale;
        }

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (!isEnabled()) return true;

        if (!scrollingEnabled) return false;
        if (!singleChildScrollingEnabled && getChildCount() < 2) return false;

        final int action = ev.getAction();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // Stops a running snap so the finger catches the page; a drag then begins on a later
            // move via checkStartDrag, or was already begun by onInterceptTouchEvent.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }

            downX = ev.getX();
            downY = ev.getY();
            lastX = downX;
            activePointerId = ev.getPointerId(0);
            break;

        case MotionEvent.ACTION_MOVE:
            if (touchState == TOUCH_STATE_SCROLLING) {
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    break;
                }
                final float x = ev.getX(activePointerIndex);
                // dx is positive when the finger moves left, which increases scrollX and reveals
                // the next page.
                float dx = lastX - x;
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                // The boost is total content width over max fling velocity, halved, times the
                // opposite of the x velocity. Example: 3 pages of measured width 1000 and max
                // velocity 8000 give 0.375; at velocity -2000 the step grows by 0.1875 * 2000 =
                // 375 pixels.
                if (scrollQuickly){
                    final int childCount = getChildCount();
                    final float totalDistance = getMeasuredWidth()* childCount;
                    int xvelocity = (int) velocityTracker.getXVelocity();
                    final float multiple = totalDistance / maxFlingVelocity;
                    if (Math.abs(xvelocity) >= 1.0f) {
                        dx += multiple / 2.0f * -xvelocity;
                    }
                }

                // Moves under one pixel are not applied and lastX is kept, so they add up until a
                // whole pixel can be scrolled.
                if (Math.abs(dx) >= 1) {
                    scrollTo((int) (getScrollX() + dx), 0);
                    lastX = x;
                } else {
                    awakenScrollBars();
                }
            } else {
                return checkStartDrag(ev);
            }
            break;

        case MotionEvent.ACTION_UP:
            if (touchState == TOUCH_STATE_SCROLLING) {
                // Velocity in pixels per second, capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int velocityX = (int) velocityTracker.getXVelocity(activePointerId);

                final int scrollX = getScrollX();
                final int pageSpan = pageWidth;
                // Rounds to the nearest page; a fling over 600 px/s rightward picks the page at or
                // left of the scroll and one over 600 px/s leftward picks the page at or right of
                // it. Example with width 100: scrollX 130 gives 1, or 2 for velocity -800; scrollX
                // 170 gives 2, or 1 for velocity 800.
                int whichScreen = (scrollX + pageSpan / 2) / pageSpan;
                int velocity = 0;

                if (velocityX > 600) {
                    whichScreen = Math.min(whichScreen, scrollX / pageSpan);
                    velocity = velocityX;
                } else if (velocityX < -600) {
                    whichScreen = Math.max(whichScreen, (scrollX + pageSpan) / pageSpan);
                    velocity = velocityX;
                }

                // In cycling mode an index past the last page wraps to 0, and Auto then takes the
                // short way forward.
                smoothScrollToPage(wrapPageIndex(whichScreen), velocity, SnapDirection.Auto, -1);

                touchState = TOUCH_STATE_REST;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                recycleVelocityTracker();
                scrollQuickly = false;
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            if (touchState == TOUCH_STATE_SCROLLING) {
                // A cancelled drag settles on whichever page is under the center, with no fling
                // speed.
                smoothScrollToPage(getVisibleCenterPage(), 0, SnapDirection.Auto, -1);
            }
            touchState = TOUCH_STATE_REST;
            activePointerId = MotionEvent.INVALID_POINTER_ID;
            recycleVelocityTracker();
            scrollQuickly = false;
            break;

        case MotionEvent.ACTION_POINTER_UP:
            handlePointerUp(ev);
            // The tracker is kept here, since handlePointerUp already cleared its samples.
            scrollQuickly = false;
            break;
        }

        // Every remaining case is consumed, so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Maps a scroll into 0 up to the full ring width. Example with 3 pages of width 100: 350
     * becomes 50, -30 becomes 270, and 250 stays, as the overscroll zone where page 0 is drawn
     * after the last page.
     */
    public int wrapScrollX(final int scrollX) {
        int result = scrollX;
        if (getChildCount() > 0) {
            int dx = getMaxScrollX();
            int dWidth = pageWidth * getChildCount();
            if (scrollX > dx) {
                result %= dWidth;
            } else if (scrollX < 0) {
                while (result < 0) {
                    result += dWidth;
                }
            }
        }

        return result;
    }

    /**
     * True during a drag and during a snap animation.
     */
    public boolean isScrolling() {
        return ((touchState == TOUCH_STATE_SCROLLING) || (!scroller.isFinished()));
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();

        onChildrenChanged();
    }

    @Override
    public void removeView(final View view) {
        super.removeView(view);
        clampCurrentPage();

        onChildrenChanged();
    }

    @Override
    public void removeViewAt(final int index) {
        super.removeViewAt(index);
        clampCurrentPage();

        onChildrenChanged();
    }

    @Override
    public void removeViews(final int start, final int count) {
        super.removeViews(start, count);
        clampCurrentPage();

        onChildrenChanged();
    }

    /**
     * A removal that took the current page leaves the last remaining page current.
     */
    private void clampCurrentPage() {
        // An empty view keeps its old currentPage, since there is no page to move to.
        if (getChildCount() > 0 && currentPage >= getChildCount()) {
            setCurrentPage(getChildCount() - 1);
        }
    }

    /**
     * Cycling needs at least two pages, so a single page never wraps even with cycleScrolling on.
     */
    public boolean isCycling() {
        return cycleScrolling && getChildCount() > 1;
    }

    @Override
    public void scrollTo(final int x, final int y) {
        int scrollX = x;
        // Every scrollTo on this view, whether from dragging, animation or layout, is wrapped into
        // the ring while cycling.
        if (isCycling()) {
            scrollX = wrapScrollX(scrollX);
        }

        super.scrollTo(scrollX, y);
    }

    /**
     * Jumps without animation: any snap is aborted and the index is clamped (with 3 pages, 5
     * becomes 2 and -1 becomes 0). Listeners hear a scroll only if the position actually changed,
     * and paging is always ended.
     */
    public void setCurrentPage(final int newCurrentPage) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        final int pageCount = getChildCount();
        final int currentPage = Math.min(Math.max(newCurrentPage, 0), Math.max(0, pageCount - 1));

        final int currentScrollX = getScrollX();
        final int newX = Math.max(pageWidth * currentPage, 0);

        if (currentScrollX != newX) {
            scrollTo(newX, 0);
            notifyScrolled();
        }

        if (this.currentPage != currentPage) {
            this.currentPage = currentPage;
        }

        stopPaging();
    }

    public void setEnableCycleScrolling(final boolean enabled) {
        cycleScrolling = enabled;

        // Turning cycling off folds the scroll back into one ring; a running animation is replaced
        // by its end point. Example with 3 pages of width 100: a final x of 300 becomes 0.
        if (!enabled) {
            int scrollX = getScrollX();
            if (!scroller.isFinished()) {
                scrollX = scroller.getFinalX(); // 마지막 scroll지점으로 바로 세팅한다
                scroller.abortAnimation();
            }
            // getMaxScrollX() + pageWidth is the full ring width; the check avoids a modulo by
            // zero before layout or with no pages.
            if (getMaxScrollX() + pageWidth > 0) {
                scrollTo(scrollX % (getMaxScrollX() + pageWidth), 0);
                notifyScrolled();
            }
        }
    }

    /**
     * Disabling removes hardware layers right away; enabling takes effect when the next paging
     * starts.
     */
    public void setEnableHardwareLayer(boolean enableHardwareLayer) {
        hardwareLayerEnabled = enableHardwareLayer;

        if (!enableHardwareLayer) {
            for (int i = 0; i < getChildCount(); ++i) {
                if (getChildAt(i).getLayerType() == View.LAYER_TYPE_HARDWARE) {
                    getChildAt(i).setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        }
    }

    @Keep
    public void setLayoutScale(float scale) {
        if (scale != Float.NEGATIVE_INFINITY) {
            layoutScale = scale;
        }
        needsLayout = true;
        requestLayout();
    }

    /**
     * Syncs the indicator with the current count and page; selecting a page on it animates there
     * in a fixed 400 ms.
     */
    public void setPageIndicatorView(PageIndicatorView view) {
        this.pageIndicatorView = view;

        if (view != null) {
            view.setPageCount(getChildCount());
            view.setCurrentPage(currentPage);

            view.setOnGestureListener(new PageIndicatorView.OnPageSelectedListener() {
                @Override
                public void onPageSelected(int selectedIndex) {
                    smoothScrollToPage(selectedIndex, 2500, SnapDirection.Auto, 400);
                }
            });
        }
    }

    public void setPreviewMode(boolean preview) {
        previewMode = preview;
    }

    public void setScrollQuickly(boolean quickly) {
        scrollQuickly = quickly;
    }

    /**
     * Children are reset under the old effect before it is replaced; setting null leaves the
     * drawing-order setting as the previous effect left it.
     */
    public void setScrollTransitionEffect(ScrollTransitionEffect effect) {
        if (scrollEffect != null) {
            final int pageCount = getChildCount();
            for (int i = 0; i < pageCount; i++) {
                scrollEffect.resetChild(getChildAt(i), pageTransform);
            }
        }

        scrollEffect = effect;

        if (this.scrollEffect != null) {
            setChildrenDrawingOrderEnabled(effect.usesChildrenDrawingOrder());
            invalidate();
        }
    }

    public void setScrollingEnabled(final boolean enabled) {
        scrollingEnabled = enabled;
    }

    public void setSingleChildScrollingEnabled(final boolean enabled) {
        singleChildScrollingEnabled = enabled;
    }

    public void setTouchSlopX(final int slop) {
        touchSlop = slop;
    }

    public void setTouchSlopY(final int slop) {
    }

    public void setTouchState(final int touchState) {
        if (touchState == TOUCH_STATE_REST || touchState == TOUCH_STATE_SCROLLING) {
            this.touchState = touchState;
        }
    }


    /**
     * No relayout is requested here; the new mode applies at the next measure and layout.
     */
    public void setUseMatrixForLayoutScale(boolean useMatrixForLayoutScale) {
        if (useMatrixLayoutScale != useMatrixForLayoutScale)
            useMatrixLayoutScale = useMatrixForLayoutScale;
    }

    public void onChildrenChanged() {
        updatePageState(true);
    }

    /**
     * The first call with animate true settles on page 0 without animation. Listeners and the
     * indicator get the new count, and needsLayout makes the next layout recompute the stride.
     */
    public void updatePageState(final boolean animate) {
        if (currentPage == -1 && animate) {
            setCurrentPage(DEFAULT_PAGE);
        }

        final int pageCount = getChildCount();
        if (listeners.size() > 0) {
            List<OnPagedViewListener> currentListeners = new ArrayList<OnPagedViewListener>(listeners);
            for (OnPagedViewListener listener : currentListeners) {
                listener.onPageCountChanged(this, pageCount);
            }
        }

        if (pageIndicatorView != null) {
            pageIndicatorView.setPageCount(pageCount);
            pageIndicatorView.setCurrentPage(currentPage);
        }

        needsLayout = true;
        requestLayout();
    }

    /**
     * Listeners receive the raw scrollX, which in cycling mode can lie past maxScrollX during
     * overscroll; the indicator follows the page under the center, which may differ from
     * currentPage mid-animation.
     */
    public void notifyScrolled() {
        int scrollX = getScrollX();
        int maxScrollX = getMaxScrollX();
        if (listeners.size() > 0) {
            List<OnPagedViewListener> currentListeners = new ArrayList<OnPagedViewListener>(listeners);
            for (OnPagedViewListener listener : currentListeners) {
                listener.onScrolled(this, scrollX, maxScrollX);
            }
        }

        if (pageIndicatorView != null) {
            int centerPage = getVisibleCenterPage();
            pageIndicatorView.setCurrentPage(centerPage);
        }
    }

    /**
     * Mirrors startPaging: calls while not paging do nothing, hardware layers are cleared when
     * enabled, and listeners hear the stop once.
     */
    public void stopPaging() {
        if (pagingInProgress) {
            pagingInProgress = false;

            if (hardwareLayerEnabled) {
                for (int i = 0; i < getChildCount(); ++i) {
                    getChildAt(i).setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }

            if (listeners.size() > 0) {
                List<OnPagedViewListener> currentListeners = new ArrayList<OnPagedViewListener>(listeners);
                for (OnPagedViewListener listener : currentListeners) {
                    listener.onPagingStopped(this);
                }
            }
        }
    }

    /**
     * Filled in by onLayout; in matrix mode it holds the real child scale and pivot, otherwise
     * scale is 1 and the pivots are the scaled child's center.
     */
    public class PageTransform {
        public float scale;
        public float pivotX;
        public float pivotY;
    }

    /**
     * offset is the page distance from getPageOffset, clamped in drawPage; a false return from
     * beforeDrawChild skips drawing the page.
     */
    public interface ScrollTransitionEffect {
        int getChildDrawingOrder(final int childCount, final int index, final int currentPage);
        boolean clipsToScreenHeight();
        boolean usesChildrenDrawingOrder();
        void resetChild(View child, final PageTransform transform);
        boolean beforeDrawChild(Canvas canvas, float offset, View child, int width, int height, PageTransform transform);
        void afterDrawChild(Canvas canvas, float offset, View child, final PageTransform transform);
    }

    /**
     * Used only in preview mode, and only when the installed ScrollTransitionEffect object also
     * implements this interface.
     */
    public interface PreviewScrollEffect {
        boolean drawPreviewClipped(Canvas canvas, float offset, View child, int width, int height, int gap);
        void drawPreviewOverlay(Canvas canvas, float offset, View child, float scale);
    }

    /**
     * The list does not check for duplicates, so a listener added twice is called twice per event.
     */
    public void addOnPageChangeListener(OnPagedViewListener listener) {
        listeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPagedViewListener listener) {
        listeners.remove(listener);
    }

    /**
     * The same four callbacks as OnPagedViewListener under their earlier names: a scroll starts
     * and ends where paging does, and onScrollChanged gets onScrolled's scrollX and maxScrollX.
     */
    public interface OnPageSwitchListener extends OnPagedViewListener {
        void onScrollStart(PagedView pagedView);
        void onScrollChanged(PagedView pagedView, int scrollX, int maximumX);
        void onScrollEnd(PagedView pagedView);

        @Override
        default void onPagingStarted(PagedView pagedView) {
            onScrollStart(pagedView);
        }

        @Override
        default void onPagingStopped(PagedView pagedView) {
            onScrollEnd(pagedView);
        }

        @Override
        default void onScrolled(PagedView pagedView, int scrollX, int maxScrollX) {
            onScrollChanged(pagedView, scrollX, maxScrollX);
        }
    }

    /** A listener that hears only where paging stops (onScrollEnd). */
    public static class OnPageSwitchListenerAdapter implements OnPagedViewListener {
        public void onScrollEnd(PagedView pagedView) {
        }

        @Override
        public void onPagingStarted(PagedView pagedView) {
        }

        @Override
        public void onPagingStopped(PagedView pagedView) {
            onScrollEnd(pagedView);
        }

        @Override
        public void onPageCountChanged(PagedView pagedView, int pageSize) {
        }

        @Override
        public void onScrolled(PagedView pagedView, int scrollX, int maxScrollX) {
        }
    }

    /**
     * onPagingStarted fires when a drag or snap begins; onScrolled fires on each position change;
     * onPagingStopped fires once no animation or drag remains, or on setCurrentPage;
     * onPageCountChanged fires after every add or remove of pages.
     */
    public interface OnPagedViewListener {
        void onPagingStarted(PagedView pagedView);
        void onPagingStopped(PagedView pagedView);
        void onPageCountChanged(PagedView pagedView, int pageSize);
        void onScrolled(PagedView pagedView, int scrollX, int maxScrollX);
    }
}
