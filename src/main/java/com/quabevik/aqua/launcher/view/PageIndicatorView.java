/*
 * Draws a horizontal row of page dots with the current page highlighted, and for more than nine
 * pages shows a nine-dot slice framed by left and right "more" markers. Every setter that changes
 * the page count, the current page or a drawable rebuilds the items list through updateItems. It
 * then invalidates, and also requests layout when the size can change. onMeasure and onDraw only
 * read that list and the counts updateItems leaves behind. Drawables come from style attributes
 * and fall back to lazily built colored ovals, and touches are passed to a gesture detector.
 */
package com.quabevik.aqua.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.quabevik.aqua.launcher.buzzhome.R;

import app.animation.AnimIconUtils;
import geometry.OffsetMath;

import java.util.ArrayList;
import java.util.List;

public class PageIndicatorView extends View {
    public GestureDetector gestureDetector;
    public OnPageSelectedListener gestureListener;
    public Drawable normalPageDrawable;
    /**
     * Total pages; at most nine of them are drawn as dots at once.
     */
    public int pageCount;
    public int pageSpacing;
    public Drawable currentPageDrawable = null;
    public Drawable moreLeftDrawable = null;
    public Drawable moreRightDrawable = null;
    /**
     * Stays -1 until setCurrentPage is called, so with nine or fewer pages no dot is highlighted
     * at first.
     */
    public int currentPage = -1;
    public List<PageIndicatorItem> items = new ArrayList();
    /**
     * pageCount minus 9, floored at 0; only whether it is above zero is used, to decide if the
     * markers are present.
     */
    public int visibleStart = 0;
    /**
     * Number of page dots actually built: pageCount when it is nine or fewer, otherwise exactly
     * nine.
     */
    public int visibleCount = 0;
    /**
     * First page of the centered nine-page slice; with 15 pages it is (15 - 9) / 2 = 3, and
     * windowEnd is then 12.
     */
    public int windowStart = 0;
    public int windowEnd = 0;

    public interface OnPageSelectedListener {
        void onPageSelected(int i);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        // Each drawable setter below runs updateItems while pageCount is still 0, so every rebuild
        // yields an empty list, but each one creates fallback drawables for any that are still
        // null at that moment.
        super(context, attrs, R.attr.pageIndicatorStyle);
        this.pageCount = 0;
        this.gestureDetector = new GestureDetector(getContext(), new PageIndicatorTapListener(this));
        // With long-press off, holding a finger down produces no long-press callback from the
        // detector.
        this.gestureDetector.setIsLongpressEnabled(false);
        TypedArray styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.PageIndicatorView, R.attr.pageIndicatorStyle, 0);
        setNormalPageDrawable(styleAttrs.getDrawable(R.styleable.PageIndicatorView_normalPageDrawable));
        setCurrentPageDrawable(styleAttrs.getDrawable(R.styleable.PageIndicatorView_currentPageDrawable));
        setMoreLeftDrawable(styleAttrs.getDrawable(R.styleable.PageIndicatorView_moreLeftDrawable));
        setMoreRightDrawable(styleAttrs.getDrawable(R.styleable.PageIndicatorView_moreRightDrawable));
        // Gap in pixels that onDraw adds after every item and that onMeasure counts once per item;
        // 0 when the attribute is absent.
        this.pageSpacing = styleAttrs.getDimensionPixelSize(R.styleable.PageIndicatorView_spacingWidth, 0);
        styleAttrs.recycle();
    }

    /**
     * When nothing was set, this builds a yellow 30-pixel oval inset by 5 on each side and stores
     * it, so it is built once until a setter stores null again.
     */
    private Drawable getCurrentPageDrawable() {
        if (this.currentPageDrawable == null) {
            ShapeDrawable draw = new ShapeDrawable(new OvalShape());
            draw.getPaint().setColor(Color.YELLOW);
            draw.setIntrinsicWidth(30);
            draw.setIntrinsicHeight(30);
            this.currentPageDrawable = new InsetDrawable(draw, 5);
        }
        return this.currentPageDrawable;
    }

    /**
     * The marker fallbacks are red and the normal-dot fallback is gray; otherwise they are built
     * the same way as the current-page one.
     */
    private Drawable getMoreLeftDrawable() {
        if (this.moreLeftDrawable == null) {
            ShapeDrawable draw = new ShapeDrawable(new OvalShape());
            draw.getPaint().setColor(Color.RED);
            draw.setIntrinsicWidth(30);
            draw.setIntrinsicHeight(30);
            this.moreLeftDrawable = new InsetDrawable(draw, 5);
        }
        return this.moreLeftDrawable;
    }

    private Drawable getMoreRightDrawable() {
        if (this.moreRightDrawable == null) {
            ShapeDrawable draw = new ShapeDrawable(new OvalShape());
            draw.getPaint().setColor(Color.RED);
            draw.setIntrinsicWidth(30);
            draw.setIntrinsicHeight(30);
            this.moreRightDrawable = new InsetDrawable(draw, 5);
        }
        return this.moreRightDrawable;
    }

    private Drawable getNormalPageDrawable() {
        if (this.normalPageDrawable == null) {
            ShapeDrawable draw = new ShapeDrawable(new OvalShape());
            draw.getPaint().setColor(Color.GRAY);
            draw.setIntrinsicWidth(30);
            draw.setIntrinsicHeight(30);
            this.normalPageDrawable = new InsetDrawable(draw, 5);
        }
        return this.normalPageDrawable;
    }

    private void setMoreLeftDrawable(Drawable moreLeftDrawable) {
        this.moreLeftDrawable = moreLeftDrawable;
        updateItems();
        requestLayout();
        invalidate();
    }

    private void setMoreRightDrawable(Drawable moreRightDrawable) {
        this.moreRightDrawable = moreRightDrawable;
        updateItems();
        requestLayout();
        invalidate();
    }

    public void updateItems() {
        // Nine is the dot limit: with 15 pages start is 6 and visibleCount is 9; with 7 pages
        // start is 0 and visibleCount is 7.
        int start = Math.max(this.pageCount - 9, 0);
        this.visibleStart = start;
        this.visibleCount = this.pageCount - start;
        // Java division truncates toward zero, so for fewer than nine pages this is zero or a
        // small negative number, which max clamps to 0.
        this.windowStart = Math.max((this.pageCount - 9) / 2, 0);
        this.windowEnd = Math.min(this.windowStart + 9, this.pageCount);
        this.items.clear();
        Drawable cp = getCurrentPageDrawable();
        Drawable np = getNormalPageDrawable();
        int i = 0;
        // With nine or fewer pages there is one item per page in order, the current one drawn with
        // cp, and no markers.
        if (this.visibleStart <= 0) {
            while (i < this.pageCount) {
                PageIndicatorItem item = new PageIndicatorItem();
                if (i == this.currentPage) {
                    item.drawable = cp;
                } else {
                    item.drawable = np;
                }
                item.page = i;
                this.items.add(item);
                i++;
            }
            return;
        }
        // Too many pages: show a range of pages between the "more" markers on both sides.
        PageIndicatorItem moreLeftItem = new PageIndicatorItem();
        moreLeftItem.page = -1;
        moreLeftItem.drawable = getMoreLeftDrawable();
        this.items.add(moreLeftItem);
        // The left marker keeps its slot but is hidden when the first page is current.
        moreLeftItem.visible = this.currentPage != 0;
        int page = this.currentPage;
        int windowStart = this.windowStart;
        // Example with 15 pages (windowStart 3, windowEnd 12): current page 2 shows pages 2..10,
        // with the first dot highlighted.
        if (page <= windowStart) {
            int count = 0;
            for (int index = page; count < this.visibleCount; index++) {
                PageIndicatorItem item = new PageIndicatorItem();
                if (count == 0) {
                    item.drawable = cp;
                } else {
                    item.drawable = np;
                }
                item.page = index;
                this.items.add(item);
                count++;
            }
        } else if (page >= this.windowEnd) {
            int count = 0;
            for (int index = (page - this.visibleCount) + 1; count < this.visibleCount; index++) {
                PageIndicatorItem item = new PageIndicatorItem();
                if (count == this.visibleCount - 1) {
                    item.drawable = cp;
                } else {
                    item.drawable = np;
                }
                item.page = index;
                this.items.add(item);
                count++;
            }
        } else {
            // Current page strictly inside the window, e.g. 7 of 15, shows the fixed slice 3..11
            // and highlights the dot whose page equals currentPage.
            int count = 0;
            for (int index = windowStart; count < this.visibleCount; index++) {
                PageIndicatorItem item = new PageIndicatorItem();
                if (this.windowStart + count == this.currentPage) {
                    item.drawable = cp;
                } else {
                    item.drawable = np;
                }
                item.page = index;
                this.items.add(item);
                count++;
            }
        }
        PageIndicatorItem moreRightItem = new PageIndicatorItem();
        moreRightItem.page = -2;
        moreRightItem.drawable = getMoreRightDrawable();
        this.items.add(moreRightItem);
        // Hidden when the last page is current; with more than nine pages the list holds eleven
        // items: marker, nine dots, marker.
        moreRightItem.visible = this.currentPage + 1 != this.pageCount;
    }

    public int getPageCount() {
        return this.pageCount;
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        // Content height between top and bottom padding, used to place each drawable vertically.
        int h = (getHeight() - y) - getPaddingBottom();
        for (int i = 0; i < this.items.size(); i++) {
            PageIndicatorItem item = this.items.get(i);
            Drawable drawable = item.drawable;
            int w = drawable.getIntrinsicWidth();
            int h2 = drawable.getIntrinsicHeight();
            int h_boundwidth = OffsetMath.divideOffset(h, h2, 2, y);
            // Hidden items are skipped, but x still advances, so a hidden marker does not shift
            // the dots.
            if (item.visible) {
                AnimIconUtils.drawScaledDrawable(h2, h_boundwidth, drawable, x, h_boundwidth, x + w, canvas);
            }
            // Spacing follows every item, the last one included.
            x += w + this.pageSpacing;
        }
    }

    @Override // android.view.View
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Unless EXACTLY, size to content, capped by the spec size
        // under AT_MOST.
        if (widthMode != MeasureSpec.EXACTLY) {
            Drawable drawable = getNormalPageDrawable();
            // Every slot, markers included, is sized with the normal dot width; e.g. 12 pages,
            // spacing 4 and 40-pixel dots give 11 slots and 4*11 - 1 + 40*11 = 483 before padding.
            int moreCount = this.visibleStart > 0 ? 2 : 0;
            int count = Math.min(this.pageCount, 9);
            int totalCount = count + moreCount;
            int w = ((this.pageSpacing * totalCount) - 1) + (drawable.getIntrinsicWidth() * totalCount);
            int paddingw = w + getPaddingLeft() + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = Math.min(paddingw, widthSize);
            } else {
                widthSize = paddingw;
            }
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            Drawable normal = getNormalPageDrawable();
            Drawable current = getCurrentPageDrawable();
            // Height covers the taller of the normal and current dots; marker heights are not
            // counted.
            int h = Math.max(normal.getIntrinsicHeight(), current.getIntrinsicHeight()) + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(h, heightSize);
            } else {
                heightSize = h;
            }
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to the detector, not just the down
        // event.
        return true;
    }

    /**
     * No requestLayout here, because the measured size depends on the page count and drawables,
     * not on which page is current.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        updateItems();
        int count = this.pageCount;
        invalidate();
    }

    public void setCurrentPageDrawable(Drawable currentPageDrawable) {
        this.currentPageDrawable = currentPageDrawable;
        updateItems();
        requestLayout();
        invalidate();
    }

    public void setNormalPageDrawable(Drawable normalPageDrawable) {
        this.normalPageDrawable = normalPageDrawable;
        updateItems();
        requestLayout();
        invalidate();
    }

    public void setOnGestureListener(OnPageSelectedListener listener) {
        this.gestureListener = listener;
    }

    /**
     * Layout is requested because the measured width grows with the dot count, up to nine plus the
     * two markers.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        updateItems();
        requestLayout();
        invalidate();
    }

    /**
     * One slot in the row: page is the page index, or -1 for the left marker and -2 for the right;
     * visible starts true and only updateItems clears it, for markers.
     */
    public class PageIndicatorItem {
        public Drawable drawable;
        public int page;
        public boolean visible;

        public PageIndicatorItem() {
            this.visible = true;
        }
    }
}
