/*
 * Draws a row of page tabs for a ViewPager, with a bar under the selected tab. The tabs live in
 * titleLayout, which sits either directly in this view with equal weights or inside a horizontal
 * scroll view when each tab keeps its own width. PagerListener drives it: each page scroll event
 * runs updateIndicatorWidth, then updateIndicatorPosition, then scrollToTab, and dispatchDraw
 * paints the bar from the resulting indicatorX and indicatorWidth. Adapter changes rebuild the
 * tabs through populateTitles. setViewPager must be called before touches, clicks and layout act
 * on the pager; touches on the strip become fake drags of it.
 */
package com.quabevik.common.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.room.d0;
import androidx.viewpager.widget.ViewPager;

import com.quabevik.aqua.launcher.buzzhome.R;

import java.lang.ref.WeakReference;
import java.util.List;

import androidx.viewpager.widget.PagerAdapter;
import tabs.TabIconProvider;

public class ViewPagerIndicator extends RelativeLayout implements View.OnTouchListener, View.OnClickListener {
    public static final int DEFAULT_INDEX = 0;

    public final PagerListener pagerListener = new PagerListener();
    public LinearLayout titleLayout;
    public float indicatorX;
    public float indicatorWidth;
    public ViewPager viewPager;
    public float minTabWidth;
    public CustomHorizontalScrollView scrollView;
    public WeakReference<PagerAdapter> adapterRef;
    /**
     * onPageSelected sets this to true when the selected page differs from the previous selection
     * and to false when the same page is selected again.
     */
    public boolean pageChanged = true;
    public Drawable indicatorDrawable = new ColorDrawable(Color.rgb(247, 84, 25));
    public boolean indicatorVisible = true;
    /**
     * Measured in pixels; each indicator setter replaces it with the indicator_height_size
     * dimension.
     */
    public int indicatorHeight = 15;
    public boolean fillWidth = true;
    public int lastItemPadding = 0;
    public List<View> customTabViews;
    public int tabLayoutRes;
    public View selectedTitleView;

    /** Touch */
    public float touchDownX;
    public int viewPagerWidth;
    /**
     * Holds the offset already passed to fakeDragBy in this gesture, so each move sends only the
     * difference.
     */
    public int lastScrollDelta;
    /**
     * The tab pressed on ACTION_DOWN; it is cleared on up, on cancel, or when a fake drag starts.
     */
    public View pressedView;

    public ViewPagerIndicator(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupView(context);
    }

    private void setupView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.viewpager_indicator, this, true);

        titleLayout = (LinearLayout) findViewById(R.id.title_layout);

        scrollView = (CustomHorizontalScrollView) findViewById(R.id.horizontal_scroll);

        minTabWidth = getContext().getResources().getDimensionPixelSize(R.dimen.title_strip_indicator_min_size);
    }

    /**
     * Searches depth-first, checking the view itself and then each child in order; the first
     * ImageView found wins, and null means the subtree has none.
     */
    public final ImageView findImageView(View v) {
        if (v instanceof ImageView) {
            return (ImageView) v;
        } else if (v instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) v;
            for (int i = 0; i < parent.getChildCount(); i++) {
                ImageView iv = findImageView(parent.getChildAt(i));
                if (iv != null) {
                    return iv;
                }
            }
        }
        return null;
    }

    public final TextView findTextView(View v) {
        if (v instanceof TextView) {
            return (TextView) v;
        } else if (v instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) v;
            for (int i = 0; i < parent.getChildCount(); i++) {
                TextView tv = findTextView(parent.getChildAt(i));
                if (tv != null) {
                    return tv;
                }
            }
        }
        return null;
    }

    /**
     * Returns the paint width of the text, capped at the view's measured width and raised to at
     * least minTabWidth; a null view gives 0.
     */
    public final float measureTextWidth(TextView tv) {
        if (tv == null) {
            return 0f;
        }

        CharSequence text = tv.getText();
        float textLength = Math.min(tv.getPaint().measureText(text.toString()), tv.getMeasuredWidth());

        return Math.max(minTabWidth, textLength);
    }

    /**
     * With the default tab layout the mark is found by its id; any other layout uses the first
     * ImageView inside the tab.
     */
    public final ImageView getIndicatorView(int pos) {
        if (tabLayoutRes == R.layout.default_tab_indicator) {
            return (ImageView) titleLayout.getChildAt(pos).findViewById(R.id.tab_indicator_new_mark);
        } else {
            return findImageView(titleLayout.getChildAt(pos));
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (indicatorVisible) {
            int scrollX = 0;
            if (scrollView.getVisibility() == View.VISIBLE) {
                scrollX = scrollView.getScrollX();
            }
            // The bar sits on the bottom padding edge: a 120 px view with no padding and the
            // default height of 15 spans 105 to 120. Its x is shifted by the scroll offset only
            // while the scroll view is shown, because tabs inside it move when it scrolls.
            int top = getHeight() - getPaddingBottom() - indicatorHeight;
            indicatorDrawable.setBounds((int) indicatorX - scrollX, top, (int) (indicatorX + indicatorWidth) - scrollX, top + indicatorHeight);
            indicatorDrawable.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Fake dragging applies only while the tabs fit in this view; when titleLayout is wider,
        // touches pass on unchanged to the scroll view.
        boolean isDisableScroll = this.getWidth() < titleLayout.getWidth();

        if (!isDisableScroll) {
            final int action = ev.getAction();

            if (viewPager == null) {
                return super.dispatchTouchEvent(ev);
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = ev.getX();
                    viewPagerWidth = viewPager.getWidth();
                    break;

                case MotionEvent.ACTION_MOVE:
                    float deltaX = touchDownX - ev.getX();

                    if (!viewPager.isFakeDragging()) {
                        // A 15 px slop before the fake drag starts keeps taps on tabs from moving
                        // the pager.
                        if (Math.abs(deltaX) > 15) {
                            viewPager.beginFakeDrag();
                        } else {
                            break;
                        }
                    }
                    // The pager width is cut to whole hundreds before scaling: with a 1080 px view
                    // and pager, 1080/100 = 10, so a 108 px finger move becomes 0.1 * 10 * 100 =
                    // 100 px of pager drag.
                    int scrollDelta = (int) ((deltaX / this.getWidth()) * (viewPagerWidth / 100) * 100);
                    // The sign is flipped because deltaX grows as the finger moves left, while
                    // fakeDragBy takes a finger-style offset in which a leftward move is negative.
                    int deltaScroll = (scrollDelta - lastScrollDelta) * -1;

                    if (viewPager.isFakeDragging()) {
                        try {
                            viewPager.fakeDragBy(deltaScroll);
                        } catch (Exception err) {
                        }
                    }
                    lastScrollDelta = scrollDelta;

                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Resetting both values keeps the next gesture from continuing this one's
                    // offsets.
                    lastScrollDelta = 0;
                    touchDownX = 0;

                    if (viewPager.isFakeDragging()) {
                        viewPager.endFakeDrag();
                    }
                    break;

            }
        }
        // The event always goes on to the children as well, so tab presses and the scroll view
        // still receive it.
        return super.dispatchTouchEvent(ev);
    }

    public TextView getTextView(int pos) {
        if (tabLayoutRes == R.layout.default_tab_indicator) {
            return (TextView) titleLayout.getChildAt(pos).findViewById(R.id.tab_indicator_text);
        } else {
            return findTextView(titleLayout.getChildAt(pos));
        }
    }

    public View getTabView(int pos) {
        return titleLayout.getChildAt(pos);
    }

    /**
     * Places indicatorX between the current tab and the next according to positionOffset. When a
     * tab has a visible mark image, its x is shifted left by half of that mark's width plus left
     * margin. With leftX 0, rightX 200 and offset 0.25, the bar lands at 50 minus twice the left
     * padding. At offset 0 the next tab is the current one and its term vanishes; if no next tab
     * exists, indicatorX keeps its old value.
     */
    public final void updateIndicatorPosition(int selectedPosition, float positionOffset) {
        View currentChild = titleLayout.getChildAt(selectedPosition);
        measureTextWidth(getTextView(selectedPosition));
        ImageView newIndicatorView = getIndicatorView(selectedPosition);

        int currentOffset = 0;
        if (newIndicatorView != null && newIndicatorView.getVisibility() != View.GONE) {
            LayoutParams param = (LayoutParams) newIndicatorView.getLayoutParams();
            currentOffset = param.leftMargin + newIndicatorView.getWidth();
        }

        View nextChild = currentChild;
        int nextOffset = 0;
        if (positionOffset != 0.0f) {
            nextChild = titleLayout.getChildAt(selectedPosition + 1);
            measureTextWidth(getTextView(selectedPosition + 1));
            ImageView nextIndicatorView = getIndicatorView(selectedPosition + 1);
            if (nextIndicatorView != null && nextIndicatorView.getVisibility() != View.GONE) {
                LayoutParams param = (LayoutParams) nextIndicatorView.getLayoutParams();
                nextOffset = param.leftMargin + nextIndicatorView.getWidth();
            }
        }

        if (nextChild != null) {
            int leftX = (int) currentChild.getX() - (currentOffset / 2);
            int rightX = (int) nextChild.getX() - (nextOffset / 2);
            indicatorX = (int) ((rightX - leftX) * positionOffset + leftX) - 2 * getPaddingLeft();
        }
    }

    public PagerListener getPagerListener() {
        return pagerListener;
    }

    public CustomHorizontalScrollView getScrollView() {
        return scrollView;
    }

    /**
     * @return the number of tabs
     */
    public int getTitleCount() {
        return titleLayout.getChildCount();
    }

    /**
     * Acts only while the tabs are in the visible scroll view, and the next tab becomes the target
     * once the pager has moved past the current one by some pixels. x and cx are how far the
     * target's and the current tab's centers sit from this view's center: with width 1000, a
     * target at x 700 that is 200 wide gives 500 - 800 = -300. They and positionOffset go to
     * d0.scaleAndShift, whose negated result is the scroll target; nothing scrolls when the target
     * is already centered.
     */
    public final void scrollToTab(int tabIndex, float positionOffset, int positionOffsetPixels) {
        if (scrollView.getVisibility() == View.VISIBLE) {
            final int offset = positionOffsetPixels == 0 ? tabIndex : tabIndex + 1;
            View selectedChild = titleLayout.getChildAt(offset);
            if (selectedChild != null) {
                int selectedWidth = selectedChild.getWidth();
                // Move the scroll position child text to the center
                float x = (this.getWidth() / 2) - (selectedChild.getX() + selectedWidth / 2);

                View selectedCurrentChild = titleLayout.getChildAt(tabIndex);
                float cx = (this.getWidth() / 2) - (selectedCurrentChild.getX() + selectedCurrentChild.getWidth() / 2);

                if (x != 0) {
                    float cf = d0.scaleAndShift(x, cx, positionOffset, cx);
                    scrollView.smoothScrollTo((int) -cf, 0);
                }
            }
        }
    }

    /**
     * Moves titleLayout only when its parent is wrong for fillWidth: into this view with the
     * scroll view hidden, or into the scroll view with it shown. Hiding the scroll view also makes
     * dispatchDraw ignore its scroll offset. The layout is removed from its old parent first
     * because a view can have only one parent.
     */
    public final void attachTitleLayout() {
        ViewGroup parent = null;
        if (fillWidth) {
            if (titleLayout.getParent() != this) {
                parent = this;
                scrollView.setVisibility(View.GONE);
            }
        } else { // fillWidth false
            if (titleLayout.getParent() != scrollView) {
                parent = scrollView;
                scrollView.setVisibility(View.VISIBLE);
            }
        }

        if (parent != null) {
            ((ViewGroup) titleLayout.getParent()).removeView(titleLayout);
            parent.addView(titleLayout);
        }
    }

    /**
     * Sets the tab layout resource and whether the tabs fill the whole width.
     */
    public void setTitleStyle(int layoutRes, boolean fillWidth) {
        tabLayoutRes = layoutRes;
        this.fillWidth = fillWidth;
        attachTitleLayout();
        updateTitleLayoutParams();
        requestLayout();
    }

    /**
     * At rest this is the selected tab's measured width. Mid-scroll it moves toward the next tab's
     * width in proportion to the scrolled pixels: tabs of 200 and 300 px, a 1000 px pager and 250
     * px scrolled add 100 / 1000 * 250 = 25, giving 225. Without a pager the whole difference is
     * applied at once.
     */
    public final void updateIndicatorWidth(int selectedPosition, int positionOffsetPixels) {
        if (positionOffsetPixels == 0) {
            indicatorWidth = titleLayout.getChildAt(selectedPosition).getMeasuredWidth();
        } else {
            float fromWidth = titleLayout.getChildAt(selectedPosition).getMeasuredWidth();
            float toWidth = getTabView(selectedPosition + 1).getMeasuredWidth();
            float minorOffset = Math.abs(fromWidth - toWidth);

            // Scale the width difference by the scrolled pixels
            if (viewPager != null) {
                minorOffset = (minorOffset / viewPager.getWidth()) * positionOffsetPixels;
            }

            // Grow or shrink toward the next tab's width
            if (fromWidth < toWidth) {
                indicatorWidth = fromWidth + minorOffset;
            } else {
                indicatorWidth = fromWidth - minorOffset;
            }
        }
    }

    /**
     * First makes the tab count match adapter.getCount(), then sets titles and the selection.
     * Surplus tabs are removed from the front. New ones come from customTabViews at their
     * position, which must hold at least that many views, or are inflated from tabLayoutRes,
     * falling back to the default layout when it is 0.
     */
    public void populateTitles(PagerAdapter adapter) {
        int newItemCount = adapter.getCount() - titleLayout.getChildCount();

        if (newItemCount < 0) {
            titleLayout.removeViews(0, -newItemCount);
        } else if (newItemCount > 0) {
            final int first = titleLayout.getChildCount();

            for (int i = 0; i < newItemCount; i++) {
                View tabView;

                int position = first + i;
                if (customTabViews != null) {
                    tabView = this.customTabViews.get(position);
                } else {
                    if (tabLayoutRes == 0) {
                        tabLayoutRes = R.layout.default_tab_indicator;
                    }
                    tabView = LayoutInflater.from(this.getContext()).inflate(tabLayoutRes, titleLayout, false);
                }

                // This view tracks each tab's touches and clicks the tab on release in onTouch,
                // which is what reaches onClick.
                tabView.setOnTouchListener(this);
                tabView.setOnClickListener(this);
                titleLayout.addView(tabView);
            }
        }

        updateTitleLayoutParams();

        // Each tab must contain a TextView for its title; icons from a TabIconProvider adapter are
        // placed above the text.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tv = getTextView(i);
            tv.setText(adapter.getPageTitle(i));

            // Right padding on titleLayout leaves room after the last tab, and it is set only when
            // the padding is non-zero.
            if (i == adapter.getCount() - 1 && lastItemPadding != 0) {
                titleLayout.setPadding(0, 0, lastItemPadding, 0);
            }

            titleLayout.getChildAt(i).setContentDescription("fenrevio-list-tab-" + adapter.getPageTitle(i));
            if (adapter instanceof TabIconProvider) {
                tv.setCompoundDrawablesWithIntrinsicBounds(null, ((TabIconProvider) adapter).getTabIcon(i), null, null);
            }

            // When any tab exists, tab 0 is selected and made bold and the old selection is
            // cleared, so each rebuild resets the highlight to the first page.
            if (i == DEFAULT_INDEX) {
                if (selectedTitleView != null && selectedTitleView != tv) {
                    selectedTitleView.setSelected(false);
                    ((TextView) selectedTitleView).setTypeface(null, Typeface.NORMAL);
                }
                updateIndicatorWidth(DEFAULT_INDEX, 0);
                updateIndicatorPosition(i, 0);
                tv.setSelected(true);
                selectedTitleView = tv;
                tv.setTypeface(null, Typeface.BOLD);
            }
        }
    }

    /**
     * With fillWidth each tab gets width 0 and weight 1, so the tabs share the row equally, and
     * titleLayout matches its parent; otherwise tabs and row wrap their content. Missing or
     * other-typed tab params become LinearLayout ones, but titleLayout itself must already have
     * params.
     */
    public final void updateTitleLayoutParams() {
        int count = titleLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View tabView = titleLayout.getChildAt(i);
            ViewGroup.LayoutParams p = tabView.getLayoutParams();
            if (p == null) {
                p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (!(p instanceof LinearLayout.LayoutParams)) {
                p = new LinearLayout.LayoutParams(p);
            }

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) p;
            if (fillWidth) {
                lp.width = 0;
                lp.weight = 1;
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.weight = 0;
            }

            tabView.setLayoutParams(lp);
        }

        ViewGroup.LayoutParams lp = titleLayout.getLayoutParams();
        if (fillWidth) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        titleLayout.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        if (viewPager != null) {
            int index = titleLayout.indexOfChild(v);
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (viewPager != null) {
            // Tab sizes and positions are known only after layout, so each layout pass recomputes
            // the bar and the scroll for the current page.
            int position = viewPager.getCurrentItem();
            updateIndicatorWidth(position, 0);
            updateIndicatorPosition(position, 0);
            scrollToTab(position, 0, 0);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        final int action = ev.getAction();

        if (viewPager == null) {
            // Without a pager the event goes to this view's own onTouchEvent, not the tab's.
            return super.onTouchEvent(ev);
        } else {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // Once the strip has started a fake drag, the press is dropped so that lifting
                    // the finger does not also switch tabs.
                    if (viewPager.isFakeDragging()) {
                        if (pressedView != null) {
                            pressedView.setPressed(false);
                            pressedView = null;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (pressedView != null) {
                        pressedView.performClick();
                        pressedView.setPressed(false);
                        pressedView = null;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    pressedView = v;
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (pressedView != null) {
                        pressedView.setPressed(false);
                        pressedView = null;
                    }
                    break;
            }
            // Consuming every event keeps the tab's own click handling out; the click comes only
            // from ACTION_UP above.
            return true;
        }
    }

    /*************************************************************************
     * PAGER LISTENER
     * <p/>
     * This inner class handles scrolling events from the ViewPager and
     * data set changes of its adapter.
     *************************************************************************/
    public class PagerListener extends DataSetObserver implements ViewPager.OnPageChangeListener {
        /**
         * Starts at -1 so the first selection always counts as a page change.
         */
        public int lastPosition = -1;
        public ViewPager.OnPageChangeListener delegateListener;

        public ViewPagerIndicator getIndicator() {
            return ViewPagerIndicator.this;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (Float.isNaN(positionOffset)) {
                // A NaN offset is treated as 0 so that indicatorX is never computed from NaN.
                positionOffset = 0;
            }
            updateIndicatorWidth(position, positionOffsetPixels);
            updateIndicatorPosition(position, positionOffset);
            scrollToTab(position, positionOffset, positionOffsetPixels);
            invalidate();

            // The delegate hears the event after the bar has been updated, and receives the
            // cleaned offset.
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }

            if (selectedTitleView != null) {
                selectedTitleView.setSelected(false);
                ((TextView) selectedTitleView).setTypeface(null, Typeface.NORMAL);
            }
            // A page without a title view leaves no title selected.
            selectedTitleView = getTextView(position);
            if (selectedTitleView != null) {
                selectedTitleView.setSelected(true);
                ((TextView) selectedTitleView).setTypeface(null, Typeface.BOLD);
            }

                if (lastPosition != position) {
                    pageChanged = true;
                    lastPosition = position;
                } else {
                    pageChanged = false;
                }

        }

        @Override
        public void onChanged() {
            if (viewPager != null) {
                populateTitles(viewPager.getAdapter());
            }
        }
    }

    public void setIndicatorResource(int resId) {
        // Each indicator setter also resets the bar height to the dimension. None of them redraws,
        // so the change shows at the next draw.
        indicatorDrawable = getResources().getDrawable(resId);
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.indicator_height_size);
    }

    public void setIndicatorColor(int color) {
        indicatorDrawable = new ColorDrawable(color);
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.indicator_height_size);
    }

    public void setIndicatorColor(String color) {
        // Color.parseColor throws IllegalArgumentException for an unrecognised color string.
        indicatorDrawable = new ColorDrawable(Color.parseColor(color));
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.indicator_height_size);
    }

    public void setLastItemPadding(int padding) {
        lastItemPadding = padding;
    }

    public void setPosition(int position) {
        // Runs the same steps as onLayout, plus invalidate so the bar moves at once.
        updateIndicatorWidth(position, 0);
        updateIndicatorPosition(position, 0);
        scrollToTab(position, 0, 0);
        invalidate();
    }

    public void setSelectedTitleView(boolean selected) {
        if (selectedTitleView != null) {
            selectedTitleView.setSelected(selected);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        // Only stores the pager; page events arrive only once this indicator's PagerListener is
        // registered on it, as CustomViewPager.setIndicatorPagerListener does.
        this.viewPager = viewPager;
    }

    public void setVisibilityIndicator(boolean visibility) {
        indicatorVisible = visibility;
    }
}
