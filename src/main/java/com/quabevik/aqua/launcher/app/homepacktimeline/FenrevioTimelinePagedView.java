/*
 * A horizontally paging container that places its children one page width apart. It moves between
 * them by touch drag or by an animated snap, and it can optionally wrap around from the last page
 * to the first. onInterceptTouchEvent and onTouchEvent share downX/downY, activePointerId,
 * touchState and the velocity tracker. A drag past the slop at under 45 degrees moves scrollX
 * directly, and on release snapToPage starts the Scroller, whose progress computeScroll applies
 * each frame. onLayout derives pageWidth, pageHeight, scaledGap and pageStartOffset, which the
 * scroll math and drawPage reuse, and drawPage hands each page's offset fraction to an optional
 * transition effect. An optional page indicator follows the page count and visible page, and a
 * page selected on it snaps this view to that page.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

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
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.PageIndicatorView;
import com.quabevik.common.util.TimberLog;

import java.util.ArrayList;


public class FenrevioTimelinePagedView extends ViewGroup {
    public static final int DEFAULT_PAGE_INDEX = 0;

    /**
     * Only matters in snapToPage while cycle scrolling is active: Left keeps only zero or negative
     * deltas, Right only positive ones, and Auto takes the shortest of the direct and
     * wrapped-around deltas.
     */
    public enum SnapDirection {
        Auto,
        Left,
        Right
    }

    /**
     * Pluggable per-page effect driven from drawPage, where scrollProgress is the page's offset
     * from the scroll position in page widths, roughly within -1..1; resetPage runs when a page
     * comes to rest and, for every child, when the effect is replaced.
     */
    public interface ScrollTransitionEffect {
        int getDrawingOrder(int childCount, int i, int currentPage);

        boolean isClipping();

        boolean usesChildDrawingOrder();

        void resetPage(View page, ChildTransform transform);

        boolean shouldDrawPage(Canvas canvas, float scrollProgress, View page, int pageWidth, int pageHeight, ChildTransform transform);

        void drawPageOverlay(Canvas canvas, float scrollProgress, View page, ChildTransform transform);
    }

    /**
     * Consulted by drawPage instead of shouldDrawPage/drawPageOverlay only while previewMode is
     * true and the current effect also implements this interface.
     */
    public static interface PreviewDrawer {
        void drawPagePreview(Canvas canvas, float scrollProgress, View page, float pageScale);

        boolean shouldDrawPagePreview(Canvas canvas, float scrollProgress, View page, int pageWidth, int pageHeight, int horizontalgap);
    }

    /**
     * One shared instance, filled in by onLayout, holds the scale and pivot applied to every child
     * and is passed to each effect call.
     */
    public class ChildTransform {
        public float scale;
        public float pivotX;
        public float pivotY;
    }

    public ScrollTransitionEffect scrollTransitionEffect;
    public ChildTransform childTransform = new ChildTransform();

    public PageIndicatorView pageIndicatorView;

    /**
     * -1 means no page chosen yet; getCurrentPageView returns null then, and the first
     * refreshPages clamps it to 0.
     */
    public int currentPage = -1;

    public int sidePadding;
    public int horizontalGap;

    /**
     * pageWidth minus childWidth, the extra room a slot has around a scaled child; handed to
     * PreviewDrawer as its gap.
     */
    public int scaledGap;
    public int pageWidth;
    public int pageHeight;
    /**
     * Left edge of the first child within its slot; drawPage translates by this plus the slot
     * offset.
     */
    public int pageStartOffset;

    public float layoutScale = 1.0f;
    public boolean useMatrixForLayoutScale = false;

    /**
     * When true, onLayout recomputes the page size from layoutScale; otherwise the size is only
     * refreshed when layoutScale is 1 and the bounds changed.
     */
    public boolean needsLayout = true;

    public boolean scrollingEnabled = true;
    public boolean singleChildScrollingEnabled = true;

    private static final int INVALID_POINTER = -1;

    public int touchState = TOUCH_STATE_REST;

    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    public int activePointerId;

    public int touchSlop;
    public float downX, downY;
    public float lastMotionX;

    public Scroller scroller;

    public VelocityTracker velocityTracker;

    public float maxFlingVelocity;
    /**
     * When set, drag moves are boosted by the current fling velocity; cleared on up, cancel and
     * secondary pointer up.
     */
    public boolean scrollQuickly;

    public boolean previewMode = false;

    public boolean hardwareLayerEnabled = false;

    // 좌우 끝단에 페이지가 계속 이어지는 형식.
    public boolean cycleScrollingEnabled = false;
    /**
     * Reused by drawPage so no Rect is allocated per frame.
     */
    public final Rect clipBounds = new Rect();

    public FenrevioTimelinePagedView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        Context appContext = getContext();

        // The decelerating interpolator makes snaps start fast and ease into the target page.
        scroller = new Scroller(appContext, new DecelerateInterpolator(2.0f));

        new ArrayList<Boolean>();

        final ViewConfiguration configuration = ViewConfiguration.get(appContext);
        maxFlingVelocity = (float) configuration.getScaledMaximumFlingVelocity();
        touchSlop = configuration.getScaledPagingTouchSlop();
        touchSlop = configuration.getScaledPagingTouchSlop();
        setHorizontalScrollBarEnabled(true);

        horizontalGap = getResources().getDimensionPixelSize(R.dimen.fenrevio_timeline_card_pagedview_horizontal_gap);
        sidePadding = getResources().getDimensionPixelSize(R.dimen.fenrevio_timeline_card_pagedview_side_padding);

        // If a pageIndicatorStyle is given, the indicator is built in a posted runnable so that it
        // runs once the view is attached and getParent returns its layout.
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.pageIndicatorStyle});
            int style = a.getResourceId(0, 0);

            if (style != 0)
                post(new HostCallbacks(this, style));

            a.recycle();
        }
    }

    /**
     * Builds the page indicator, wires it to the pager and adds it to the pager's parent aligned
     * to the bottom; the cast requires that parent to be a RelativeLayout.
     */
    private static class HostCallbacks implements Runnable {
        private final FenrevioTimelinePagedView pagedview;
        private final int styleId;

        public HostCallbacks(FenrevioTimelinePagedView pagedview, int styleId) {
            this.pagedview = pagedview;
            this.styleId = styleId;
        }

        @Override
        public void run() {
            // The style's items reach the indicator's attributes through a theme wrapper.
            PageIndicatorView view = new PageIndicatorView(new android.view.ContextThemeWrapper(pagedview.getContext(), styleId), null);
            pagedview.setPageIndicatorView(view);

            RelativeLayout layout = (RelativeLayout) pagedview.getParent();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            layout.addView(view, params);
        }
    }

    /**
     * The old effect resets every page first so its transforms do not stay on the children; the
     * drawing-order flag follows the new effect's usesChildDrawingOrder.
     */
    public void setScrollTransitionEffect(ScrollTransitionEffect scrollTransitionEffect) {
        if (null != this.scrollTransitionEffect) {
            for (int i = 0, count = getChildCount(); i < count; ++i) {
                this.scrollTransitionEffect.resetPage(getChildAt(i), childTransform);
            }
        }

        this.scrollTransitionEffect = scrollTransitionEffect;
        if (null != scrollTransitionEffect) {
            setChildrenDrawingOrderEnabled(scrollTransitionEffect.usesChildDrawingOrder());
            invalidate();
        }
    }

    /**
     * Only called by the framework while children drawing order is enabled, which
     * setScrollTransitionEffect controls.
     */
    @Override
    public int getChildDrawingOrder(final int childCount, final int i) {
        if (null != this.scrollTransitionEffect) {
            return this.scrollTransitionEffect.getDrawingOrder(childCount, i, currentPage);
        }

        return super.getChildDrawingOrder(childCount, i);
    }

    /**
     * Switches to scrolling once horizontal travel reaches touchSlop and the drag is flatter than
     * 45 degrees; for example, xDiff 20 and yDiff 10 give 26.6 degrees and start a drag, while
     * yDiff 25 gives 51 degrees and does not. It returns false if the tracked pointer is gone, and
     * once scrolling it keeps returning true.
     */
    public final boolean shouldStartDrag(MotionEvent ev) {
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        if (pointerIndex == -1)
            return false;

        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);
        final float xDiff = Math.abs(x - downX);
        final float yDiff = Math.abs(y - downY);

        if(xDiff >= touchSlop) {
            final int slopAngle = 45;
            boolean shouldScroll = (slopAngle > Math.toDegrees(Math.atan2(yDiff, xDiff)));

            if(shouldScroll)
                touchState = TOUCH_STATE_SCROLLING;
        }

        return (touchState == TOUCH_STATE_SCROLLING);
    }

    /**
     * Every add and remove goes through refreshPages, so the current page stays within range and
     * the indicator count stays correct.
     */
    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);
        refreshPages();
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        refreshPages();
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        refreshPages();
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        refreshPages();
    }

    @Override
    public void removeViews(int start, int count) {
        super.removeViews(start, count);
        refreshPages();
    }

    /**
     * setCurrentPage clamps currentPage into 0..count-1 (0 when empty) before the indicator reads
     * it; needsLayout forces onLayout to recompute the page size for the new child count.
     */
    public void refreshPages() {
        setCurrentPage(currentPage);
        final int pageCount = getChildCount();

        if (null != pageIndicatorView) {
            pageIndicatorView.setPageCount(pageCount);
            pageIndicatorView.setCurrentPage(currentPage);
        }

        needsLayout = true;
        requestLayout();
    }

    /**
     * A page chosen on the indicator snaps with a fixed 400 ms duration, so the velocity argument
     * has no effect on timing there.
     */
    public void setPageIndicatorView(PageIndicatorView pageIndicatorView) {
        this.pageIndicatorView = pageIndicatorView;

        if (null != this.pageIndicatorView) {
            this.pageIndicatorView.setPageCount(this.getChildCount());
            this.pageIndicatorView.setCurrentPage(currentPage);
            this.pageIndicatorView.setOnGestureListener(new PageIndicatorView.OnPageSelectedListener() {
                @Override
                public void onPageSelected(int page) {
                    snapToPage(page, 2500, SnapDirection.Auto, 400);
                }
            });
        }
    }

    public void updateIndicatorPage() {
        final int absoluteScrollX = getScrollX();
        final int maxScrollX = getMaxScrollX();

        if (null != pageIndicatorView)
            pageIndicatorView.setCurrentPage(getVisibleCenterPage());
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public View getCurrentPageView() {
        final int currentPage = getCurrentPage();
        return -1 != currentPage ? getChildAt(currentPage) : null;
    }

    public float getLayoutScale() {
        return layoutScale;
    }

    /**
     * Scroll offset of the last page's slot: 0 with one child, and it goes negative when there are
     * no children.
     */
    public int getMaxScrollX() {
        return pageWidth * (getChildCount() - 1);
    }

    public PageIndicatorView getPageIndicatorView() {
        return pageIndicatorView;
    }

    public ScrollTransitionEffect getScrollTransitionEffect() {
        return scrollTransitionEffect;
    }

    /**
     * Rounds to the nearest slot: with pageWidth 600, scrollX 900 gives (900+300)/600 = 2 and 899
     * gives 1. Before the first layout (pageWidth 0) it falls back to currentPage, and with cycle
     * scrolling the result wraps.
     */
    public int getVisibleCenterPage() {
        final int scrollX = getScrollX();

        return pageWidth != 0
                ? normalizePage((scrollX + pageWidth / 2) / pageWidth)
                : currentPage;
    }

    public boolean isCycleScrollingActive() {
        return cycleScrollingEnabled && getChildCount() > 1;
    }

    /**
     * Called each frame. While the Scroller runs, setScrollX goes through the scrollTo override so
     * the wrapping applies, and postInvalidate asks for the next frame. Once it finishes and no
     * drag is in progress, onScrollSettled is called.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();

        if (scroller.computeScrollOffset()) {
            if (getScrollX() != scroller.getCurrX()) {
                setScrollX(scroller.getCurrX());
                updateIndicatorPage();
            }

            postInvalidate();
        } else {
            if(touchState == TOUCH_STATE_SCROLLING) {
                updateIndicatorPage();
            } else {
                onScrollSettled();
            }
        }
    }

    /**
     * Empty hook for subclasses. It runs after every setCurrentPage and on every computeScroll
     * pass while the scroller is idle and no drag is active.
     */
    public void onScrollSettled() {
    }

    /**
     * With one child the page uses the width minus padding and gaps; with several, the page width
     * equals the view height. Under a layoutScale s below 1, the slot is widened by (1-s)*s/3 of
     * the width while the child is s*width. For example, width 1200 and s 0.5 give a slot of about
     * 700 px, a child of about 600 px and scaledGap of about 100 px.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int startX = l + sidePadding;
        // with several pages the page width follows the available height
        final int width = (getChildCount() > 1) ? (b - t) : ((r - (sidePadding + horizontalGap)) - (startX));
        final int height = b - t;
        final float layoutScale = this.layoutScale;

        if (width > 0 && height > 0) {
            if (needsLayout) {
                if (1f == layoutScale) {
                    this.pageWidth = width;
                    this.pageHeight = height;
                } else {
                    this.pageWidth = (int) (((1f - layoutScale) * layoutScale / 3f + layoutScale) * width);
                    // The page height keeps the aspect ratio of the unscaled area.
                    this.pageHeight = this.pageWidth * height / width;
                }
            } else if (1f == layoutScale && (this.pageWidth != width || this.pageHeight != height)) {
                this.pageWidth = width;
                this.pageHeight = height;
            }

            final int pageWidth = this.pageWidth;
            final int childWidth = (int) (pageWidth - (1f - layoutScale) * layoutScale / 3f * width);
            final int childHeight = height * childWidth / width;
            scaledGap = pageWidth - childWidth;

            // In matrix mode children are laid out at full size and shrunk by their view scale
            // about the horizontal centre; slots are still pageWidth apart.
            if (useMatrixForLayoutScale) {
                childTransform.scale = layoutScale;
                childTransform.pivotX = width / 2;
                childTransform.pivotY = getPivotY();

                pageStartOffset = 0;
                int childLeft = 0;
                for (int i = 0, count = getChildCount(); i < count; ++i) {
                    final View child = getChildAt(i);

                    child.setScaleX(childTransform.scale);
                    child.setScaleY(childTransform.scale);

                    child.setPivotX(childTransform.pivotX);
                    child.setPivotY(childTransform.pivotY);

                    int curCLeft = childLeft;
                    int curCTop = 0;
                    int curCRight = curCLeft + width;
                    int curCBottom = curCTop + height;

                    child.layout(curCLeft, curCTop, curCRight, curCBottom);

                    childLeft += this.pageWidth;
                }
            } else {
                childTransform.scale = 1f;
                childTransform.pivotX = childWidth / 2;
                childTransform.pivotY = childHeight / 2;

                // The first child is centred horizontally in the available width and shifted by
                // sidePadding; the value is kept for drawPage.
                int childLeft = (width - childWidth) / 2 + sidePadding;
                pageStartOffset = childLeft;
                // Shifts the child down by (1-s)*pivotY, so it sits where a full-size page scaled
                // about the view's pivot would.
                int childTop = (int) (getPivotY() - (getPivotY() * this.layoutScale));

                for (int i = 0, count = getChildCount(); i < count; ++i) {
                    final View child = getChildAt(i);

                    child.setScaleX(childTransform.scale);
                    child.setScaleY(childTransform.scale);

                    child.setPivotX(childTransform.pivotX);
                    child.setPivotY(childTransform.pivotY);

                    // Only the left edge is inset by horizontalGap, so each child's laid-out width
                    // is childWidth minus one gap.
                    int curCLeft = childLeft + horizontalGap;
                    int curCTop = childTop;
                    int curCRight = childLeft + childWidth;
                    int curCBottom = curCTop + childHeight;

                    child.layout(curCLeft, curCTop, curCRight, curCBottom);

                    childLeft += this.pageWidth;
                }
            }

            // Re-applies the current page's slot offset after the size may have changed; unlike
            // setCurrentPage and snapToPage, it does not subtract a centring offset.
            scrollTo(currentPage * this.pageWidth, 0);
            // Cleared only after a pass with positive size, so a zero-sized pass leaves the
            // recomputation for the next layout.
            needsLayout = false;
        }
    }

    /**
     * Takes the full size given by the parent, so UNSPECIFIED specs (as inside a scrolling parent)
     * are rejected. Children are measured against the scaled size unless matrix mode scales them
     * at draw time. Each measure pass overwrites scrollingEnabled: off for a single child, on
     * otherwise.
     */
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

        if (!useMatrixForLayoutScale) {
            width *= layoutScale;
            height *= layoutScale;
        }
        if (getChildCount() == 1) {
            getChildAt(0).measure(
                    MeasureSpec.makeMeasureSpec(width - sidePadding * 2 - horizontalGap * 2, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setScrollingEnabled(false);
        } else {
            for (int i = 0, count = getChildCount(); i < count; ++i) {
                getChildAt(i).measure(
                        MeasureSpec.makeMeasureSpec(height - horizontalGap * 2, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setScrollingEnabled(true);
        }
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    public void setSingleChildScrollingEnabled(boolean enabled) {
        singleChildScrollingEnabled = enabled;
    }

    /**
     * With cycle scrolling and 5 pages, -1 becomes 4 and 7 becomes 2. Otherwise the page is
     * clamped, so 7 becomes 4; with no children the result is 0.
     */
    public int normalizePage(int page) {
        if (isCycleScrollingActive()) {
            final int count = getChildCount();
            if (count > 0) {
                if (page < 0) {
                    while (page < 0) {
                        page += count;
                    }
                }
                return page % count;
            }
            return 0;
        } else {
            final int min = 0;
            final int max = getChildCount() - 1;
            return Math.max(min, Math.min(page, max));
        }
    }

    /**
     * Jumps without animation and stops any running snap. Pages after the first are scrolled back
     * by a centring offset: width 1080, pageWidth 800, sidePadding 24 and gap 16 give 140 - 32 =
     * 108, so page 2 lands at 1600 - 108 = 1492, never below 0.
     */
    public void setCurrentPage(int page) {
        if (!scroller.isFinished())
            scroller.abortAnimation();

        final int targetPage = Math.min(Math.max(page, 0), Math.max(0, getChildCount() - 1));
        final int dest = (targetPage == 0) ? 0 : (getWidth() - pageWidth) / 2 - (sidePadding * 2 + horizontalGap) / 2;
        final int scrollX = getScrollX();
        int newX = Math.max(pageWidth * targetPage - dest, 0);
        if (scrollX != newX) {
            scrollTo(newX, 0);
            updateIndicatorPage();
        }

        if (this.currentPage != targetPage) {
            this.currentPage = targetPage;
        }

        onScrollSettled();
    }

    /**
     * With cycle scrolling and, say, 3 pages of 600 (maxScrollX 1200, strip 1800), x 1900 becomes
     * 100 and -100 becomes 1700. Values between 1200 and 1800 are kept, which is the region where
     * drawPage shows page 0 after the last page.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (isCycleScrollingActive()) {
            int childCount = getChildCount();
            if (childCount > 0) {
                final int maxScrollX = getMaxScrollX();
                final int pageWidth = this.pageWidth;
                final int totalWidth = getChildCount() * pageWidth;
                if (x > maxScrollX) {
                    x = x % totalWidth;
                } else if (x < 0) {
                    while (x < 0) {
                        x += totalWidth;
                    }
                }
            }
        }
        super.scrollTo(x, y);
    }

    /**
     * Computes the same target offset as setCurrentPage. If a running animation already ends
     * there, the call returns without restarting it. With cycle scrolling it also weighs the same
     * target one full strip earlier and later.
     */
    public void snapToPage(int whichPage, int velocity, SnapDirection snapDirection, int duration) {
        whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));

        final int dest = (whichPage == 0) ? 0 : (getWidth() - pageWidth) / 2 - (sidePadding * 2 + horizontalGap) / 2;
        final int x = whichPage * pageWidth - dest;

        if (!scroller.isFinished() && scroller.getFinalX() == x)
            return;

        final int scrollX = getScrollX();
        int delta = x - getScrollX();
        if (isCycleScrollingActive()) {
            int width = getChildCount() * this.pageWidth;
            // Example: 4 pages of 500 (strip 2000), scrollX 1600, target page 0 at x 0 gives delta
            // -1600, delta1 -3600 and delta2 400. Auto picks 400, scrolling forward into the wrap
            // region, and scrollTo then folds 2000 back to 0.
            int delta1 = x - width - scrollX;
            int delta2 = x + width - scrollX;

            if (snapDirection == SnapDirection.Left || snapDirection == SnapDirection.Right) {
                boolean isReverseDirection = (snapDirection == SnapDirection.Right);

                boolean isDeltaRightDirection = (delta > 0);
                boolean isDelta1RightDirection = (delta1 > 0);
                boolean isDelta2RightDirection = (delta2 > 0);

                // -1 marks that no delta with the requested sign has been found yet.
                int selectedDelta = -1;
                if ((isDeltaRightDirection && isReverseDirection) || (isDeltaRightDirection == false && isReverseDirection == false))
                    selectedDelta = delta;

                if ((isDelta1RightDirection && isReverseDirection) || (isDelta1RightDirection == false && isReverseDirection == false)) {
                    if (selectedDelta == -1 || selectedDelta > Math.abs(delta1))
                        selectedDelta = delta1;
                }

                if ((isDelta2RightDirection && isReverseDirection) || (isDelta2RightDirection == false && isReverseDirection == false)) {
                    if (selectedDelta == -1 || selectedDelta > Math.abs(delta2))
                        selectedDelta = delta2;
                }

                TimberLog.d("PagedView", " snapDirection " + snapDirection + " , delta : " + delta + " / other1:" + delta1 + " / other2:" + delta2 + ", selected : " + selectedDelta);
                // 해당방향으로 못찾았을경우 Auto로 수행함.
                if (selectedDelta == -1)
                    snapDirection = SnapDirection.Auto;
                else
                    delta = selectedDelta;
            }

            if (snapDirection == SnapDirection.Auto) {
                TimberLog.d("PagedView", "find nearest distance.. delta : " + delta + "/ other1 delta : " + delta1 + "/ other2 delta : " + delta2);
                if (Math.abs(delta1) > Math.abs(delta2))
                    delta1 = delta2;
                if (Math.abs(delta) > Math.abs(delta1))
                    delta = delta1;
            }
        }

        TimberLog.d("PagedView", "snapToScreen(), whichScreen : " + whichPage + ", delta : " + delta);

        // Without an explicit duration, a snap takes 350 ms per page crossed plus one. Delta 900
        // at pageWidth 600 gives 700 ms; velocity 2500 makes it 700*0.4 + 700 = 980 ms, velocity
        // 5000 makes it 840 ms, and velocity 0 makes it 800 ms.
        if (delta != 0) {
            int scrollDuration;
            if (duration <= 0) {
                scrollDuration = 350 * ((Math.abs(delta) / pageWidth) + 1);

                velocity = Math.abs(velocity);
                if (velocity > 0)
                    scrollDuration = (int) ((scrollDuration / (velocity / 2500.0f)) * 0.4f + scrollDuration);
                else
                    scrollDuration += 100;
            } else {
                scrollDuration = duration;
            }
            awakenScrollBars(scrollDuration);
            scroller.startScroll(scrollX, 0, delta, 0, scrollDuration);
        }
        invalidate();

        // currentPage changes at once, before the animation ends and even when no scroll is
        // needed.
        this.currentPage = whichPage;
    }

    public final void recycleVelocityTracker() {
        if (null != velocityTracker) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * If the lifted pointer was the tracked one, tracking moves to the other of the first two
     * pointers and the velocity is cleared, so the swap is not read as a jump or a fling.
     */
    public final void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);

        if (pointerId == activePointerId) {
            final int newPointerIndex = (0 == pointerIndex) ? 1 : 0;
            lastMotionX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (null != velocityTracker)
                velocityTracker.clear();
        }
    }

    /**
     * Returning true takes the gesture away from the children. A down while a snap is still
     * running counts as scrolling at once, so the user can catch the moving page. A disabled view
     * returns true here and in onTouchEvent, which consumes its touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollingEnabled)
            return false;

        if (!isEnabled())
            return true;

        final int action = ev.getAction();
        TimberLog.d("PagedView", "onInterceptTouchEvent action : " + describeEvent(ev));

        if (null == velocityTracker)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);

        // Once a drag has started, later moves are claimed without re-running the slop test.
        if (action == MotionEvent.ACTION_MOVE && touchState == TOUCH_STATE_SCROLLING)
            return true;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                if (activePointerId != INVALID_POINTER) {
                    return shouldStartDrag(ev);
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                lastMotionX = downX = ev.getX();
                downY = ev.getY();
                activePointerId = ev.getPointerId(0);

                touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;

                if (scroller.isFinished())
                    scroller.abortAnimation();

                break;
            }
            case MotionEvent.ACTION_UP: {
                touchState = TOUCH_STATE_REST;
                recycleVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(ev);
                recycleVelocityTracker();
                break;
            }
        }

        return touchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled())
            return true;

        if (!scrollingEnabled)
            return false;

        if (!singleChildScrollingEnabled && getChildCount() < 2)
            return false;

        final int action = ev.getAction();

        if (null == velocityTracker)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);

        TimberLog.d("PagedView", "onTouchEvent action :" + describeEvent(ev));

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                if (!scroller.isFinished())
                    scroller.abortAnimation();

                lastMotionX = downX = ev.getX();
                downY = ev.getY();
                activePointerId = ev.getPointerId(0);

                break;

            }
            case MotionEvent.ACTION_MOVE: {
                if (touchState == TOUCH_STATE_SCROLLING) {
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    if (pointerIndex == -1)
                        return true;

                    final float x = ev.getX(pointerIndex);
                    // Positive when the finger moves left, which advances scrollX toward later
                    // pages.
                    float deltaX = lastMotionX - x;

                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                    // Adds velocity times half of (strip width / maxFlingVelocity). For example, 5
                    // pages measured at 1000 px with a max velocity of 8000 give a factor of
                    // 0.625, so a velocity of -2000 adds 625 px.
                    if (scrollQuickly) {
                        int finalX = (int) velocityTracker.getXVelocity();

                        final int pageWidth = getMeasuredWidth();
                        float accerator = (float) (getChildCount() * pageWidth) / maxFlingVelocity;

                        if (Math.abs(finalX) >= 1.0f)
                            deltaX += (accerator / 2.0f) * (finalX * -1);
                    }

                    // Moves under one pixel leave lastMotionX unchanged, so they add up until they
                    // reach a whole pixel.
                    if (Math.abs(deltaX) >= 1.0f) {
                        scrollTo((int) (deltaX + getScrollX()), 0);
                        lastMotionX = x;
                    } else {
                        awakenScrollBars();
                    }
                } else if (touchState != TOUCH_STATE_SCROLLING) {
                    return shouldStartDrag(ev);
                }
                break;

            }
            case MotionEvent.ACTION_UP: {
                if (touchState == TOUCH_STATE_SCROLLING) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity(activePointerId);

                    int scrollX = getScrollX();
                    int pageWidth = this.pageWidth;
                    // Starts from the nearest page and lets a fling past 600 px/s pick the page in
                    // the fling's direction. With pageWidth 600 and scrollX 1000, the nearest page
                    // is 2; velocity +800 gives page 1, and velocity -800 keeps page 2. A slower
                    // release counts as velocity 0.
                    int destPage = (scrollX + pageWidth / 2) / pageWidth;

                    final int velocityThreshold = 600;
                    if (velocityX > velocityThreshold) {
                        int bottomPage = scrollX / pageWidth;
                        if (bottomPage < destPage) destPage = bottomPage;
                    } else if (velocityX < -velocityThreshold) {
                        int topPage = (scrollX + pageWidth) / pageWidth;
                        if (topPage > destPage) destPage = topPage;
                    } else
                        velocityX = 0;

                    snapToPage(normalizePage(destPage), velocityX, SnapDirection.Auto, -1);

                    touchState = TOUCH_STATE_REST;
                    activePointerId = INVALID_POINTER;
                    recycleVelocityTracker();
                    scrollQuickly = false;
                }
                break;

            }
            // A cancelled drag still settles on the page nearest the centre, so the view never
            // rests between pages.
            case MotionEvent.ACTION_CANCEL: {
                if (touchState == TOUCH_STATE_SCROLLING)
                    snapToPage(getVisibleCenterPage(), 0, SnapDirection.Auto, -1);

                touchState = TOUCH_STATE_REST;
                activePointerId = INVALID_POINTER;
                recycleVelocityTracker();
                scrollQuickly = false;
                break;

            }
            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(ev);
                scrollQuickly = false;
                break;

            }
        }

        return true;
    }

    public void setTouchSlopX(int slop) {
        touchSlop = slop;
    }

    public void setTouchSlopY(int slop) {
    }

    public void setScrollQuickly(boolean scrollQuickly) {
        this.scrollQuickly = scrollQuickly;
    }

    /**
     * Log text with the action name (other actions as their number) and the first pointer's
     * coordinates.
     */
    public final String describeEvent(MotionEvent event) {
        StringBuilder buf = new StringBuilder();
        int action = event.getActionMasked();
        String actionName;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                actionName = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_UP:
                actionName = "ACTION_UP";
                break;
            case MotionEvent.ACTION_CANCEL:
                actionName = "ACTION_CANCEL";
                break;
            case MotionEvent.ACTION_MOVE:
                actionName = "ACTION_MOVE";
                break;
            default:
                actionName = "" + action;
                break;
        }
        return buf.append(actionName)
                .append(" / ")
                .append(event.getX())
                .append(", ")
                .append(event.getY())
                .toString();
    }

    /**
     * Disabling removes hardware layers from children that have one.
     */
    public void setEnableHardwareLayer(final boolean enabled) {
        hardwareLayerEnabled = enabled;
        if (!enabled) {
            for (int i = 0, count = getChildCount(); i < count; ++i) {
                final View child = getChildAt(i);
                if (child.getLayerType() == View.LAYER_TYPE_HARDWARE)
                    child.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
    }

    /**
     * Turning wrapping off folds the scroll position, or the end point of a running snap, back
     * into the strip: with a strip of 1800, 1900 becomes 100. The flag is cleared first, so
     * scrollTo applies no wrapping of its own.
     */
    public void setEnableCycleScrolling(boolean enableCycleScrolling) {
        cycleScrollingEnabled = enableCycleScrolling;

        if (!enableCycleScrolling) {
            int x = getScrollX();
            if (!scroller.isFinished()) {
                x = scroller.getFinalX();
                scroller.abortAnimation();
            }

            if (getMaxScrollX() + pageWidth > 0) {
                scrollTo(x % (getMaxScrollX() + pageWidth), 0);
                updateIndicatorPage();
            }
        }
    }

    /**
     * Setting needsLayout makes the next onLayout recompute the page and child sizes from the new
     * scale.
     */
    public void setLayoutScale(float layoutScale) {
        this.layoutScale = layoutScale;
        needsLayout = true;
        requestLayout();
    }

    /**
     * Requests no layout, so the change shows only after the next measure and layout.
     */
    public void setUseMatrixForLayoutScale(boolean useMatrixForLayoutScale) {
        if (this.useMatrixForLayoutScale != useMatrixForLayoutScale) {
            this.useMatrixForLayoutScale = useMatrixForLayoutScale;
        }
    }

    /**
     * Values other than the two known states are ignored.
     */
    public void setTouchState(final int touchState) {
        if (touchState == TOUCH_STATE_REST || touchState == TOUCH_STATE_SCROLLING)
            this.touchState = touchState;
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    /**
     * percent is the page's slot offset from scrollX in page widths: with pageWidth 600, page 2 at
     * scrollX 1500 gives -300/600 = -0.5. While wrapping past the last page, page 0 is placed
     * after it, and below 0 the last page is placed before page 0. For 3 pages of 600 at scrollX
     * 1500, page 0 sits at 1800, giving 0.5.
     */
    public final boolean drawPage(int pageIndex, Canvas canvas, View child, long drawingTime) {
        final int baseline = pageStartOffset + pageWidth * pageIndex;
        final int screenCenter = getScrollX();
        int startX = pageWidth * pageIndex;
        int maxScrollX = getMaxScrollX();
        if (isCycleScrollingActive()) {
            if (screenCenter > maxScrollX && pageIndex == 0) {
                startX = startX + maxScrollX + pageWidth;
            } else if (screenCenter < 0 && pageIndex == getChildCount() - 1) {
                startX = startX - maxScrollX - pageWidth;
            }
        }
        int offsetX = startX - screenCenter;
        float percent = (float) offsetX / pageWidth;

        // Pages farther than one width away are pinned to plus or minus 1 when scaled below 1, so
        // effects still apply. At scale 1 they fall to 0 and are drawn plainly.
        final float left = layoutScale < 1f ? 1f : 0f;
        if (percent > 1)
            percent = left;
        else if (percent < -1)
            percent = -left;

        // A page exactly at the scroll position has its effect transforms reset and is drawn
        // without any effect.
        if (percent != 0) {
            canvas.save();
            // Effect calls work in page-local coordinates; the translation is undone around
            // super.drawChild because the child already carries its own layout position.
            canvas.translate(baseline, 0);

            boolean clipping = null != scrollTransitionEffect && scrollTransitionEffect.isClipping();
            // Clipping effects keep the current horizontal clip but get the full display height,
            // so drawing above or below the view is not cut off.
            if (clipping) {
                clipBounds.set(canvas.getClipBounds());
                clipBounds.top = 0;
                clipBounds.bottom = getContext().getResources().getDisplayMetrics().heightPixels;
                canvas.clipRect(clipBounds);
            }

            boolean drawChild = true;
            if (null != scrollTransitionEffect) {
                if (previewMode && scrollTransitionEffect instanceof PreviewDrawer)
                    drawChild = ((PreviewDrawer) scrollTransitionEffect).shouldDrawPagePreview(canvas, percent, child, pageWidth, pageHeight, scaledGap);
                else
                    drawChild = scrollTransitionEffect.shouldDrawPage(canvas, percent, child, pageWidth, pageHeight, childTransform);
            }

            boolean result = false;
            if (drawChild) {
                canvas.translate(-baseline, 0);
                result = super.drawChild(canvas, child, drawingTime);
                canvas.translate(baseline, 0);

                if (null != scrollTransitionEffect) {
                    if (previewMode && scrollTransitionEffect instanceof PreviewDrawer)
                        ((PreviewDrawer) scrollTransitionEffect).drawPagePreview(canvas, percent, child, layoutScale);
                    else
                        scrollTransitionEffect.drawPageOverlay(canvas, percent, child, childTransform);
                }
            }

            canvas.restore();
            return result;
        }

        if (scrollTransitionEffect != null) {
            scrollTransitionEffect.resetPage(child, childTransform);
        }

        return super.drawChild(canvas, child, drawingTime);
    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        if (isCycleScrollingActive()) {
            getScrollX();
            getMaxScrollX();
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Invisible children are not drawn. Visible ones go through drawPage with their actual child
     * index, even when a custom drawing order is active.
     */
    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int visibility = child.getVisibility();
        if (visibility != View.VISIBLE) {
            return false;
        }

        int index = indexOfChild(child);
        int screenCenter = getScrollX();
        return drawPage(index, canvas, child, drawingTime);
    }
}
