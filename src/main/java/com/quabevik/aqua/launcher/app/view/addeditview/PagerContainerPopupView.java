/*
 * Tabbed popup that hosts page views in a CustomViewPager under a ViewPagerTap tab strip, and
 * hands horizontal swipes to the pager when the current page can't scroll further. setupPages must
 * run after onFinishInflate has found both views. It reloads the pages at once if the all-apps
 * list is ready, or else registers allAppsListener to reload them on the next change. It then
 * wires the tabs, the page-change callbacks and the PageAdapter. Pages implementing PageChild are
 * told when they are shown, hidden or active.
 */
package com.quabevik.aqua.launcher.app.view.addeditview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.HomeActivity;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.view.workspaceedit.ViewPagerTap;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.ui.view.CustomViewPager;

import tabs.TabIconProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PagerContainerPopupView extends RelativeLayout {

    public static final int DEFAULT_INDEX = 0;

    public ViewPagerTap tapIndicator;
    public CustomViewPager viewPager;

    public List<PageChild> pages = new ArrayList<PageChild>();

    // for handling inner scrolling
    public float touchStartX = 0;     // screen touch start location
    public int scrollOffset;           // current scroll location
    public int width;                    // view width

    // page selected once the pages are set up
    public int initialTapIndex = DEFAULT_INDEX;

    public AllAppsManager.AllAppsListener allAppsListener = new AllAppsManager.AllAppsListener() {
        @Override
        public void onChanged() {
            // The listener unregisters itself before reloading, so it reacts to one change only;
            // it reloads whatever setupPages has added to pages by then.
            LauncherApplication.getInstance2().getHomeActivity().getAllAppsManager().listeners.listeners.remove(this);
            if (pages != null && pages.size() > 0) {
                for (PageChild page : pages)
                    page.reload();
            }
        }

        @Override
        public void onInvalidated() {

        }

        @Override
        public void onRangeChanged(int positionStart, int itemCount) {

        }
    };

    public PagerContainerPopupView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public void onFinishInflate() {
        tapIndicator = (ViewPagerTap) findViewById(R.id.pager_indicator);
        viewPager = (CustomViewPager) findViewById(R.id.pager);
    }

    public void setupPages(Map<ViewPagerTap.TapItem, View> pageMap, List<View> useCustomView) {
        // AllAppsListener를 통해 앱 리스트 변경 시 리로드
        if (LauncherApplication.getInstance2().getAllApps() == null)
            LauncherApplication.getInstance2().getHomeActivity().getAllAppsManager().listeners.listeners.add(allAppsListener);
        else {
            // When the list is already loaded, pages are reloaded straight from pageMap, because
            // the pages list isn't filled until further down.
            for (View pageView : pageMap.values()) {
                if (pageView instanceof PageChild)
                    ((PageChild) pageView).reload();
            }
        }

        PageAdapter adapter = new PageAdapter(pageMap);

        tapIndicator.customTabViews = useCustomView;
        tapIndicator.useCustomTabView = true;
        tapIndicator.rebuildTabs();
        tapIndicator.refreshTabs();
        tapIndicator.requestLayout();
        tapIndicator.setViewPager(viewPager);
        tapIndicator.setIndicatorResource(R.drawable.tab_indicator_icon);
        // The offscreen limit equals the page count, so no page is destroyed while swiping between
        // them.
        viewPager.setOffscreenPageLimit(pageMap.size());
        viewPager.setIndicatorPagerListener(tapIndicator.getPagerListener());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    View child = viewPager.getChildAt(viewPager.getCurrentItem());
                    if (child instanceof PageChild)
                        ((PageChild) child).onPageShown();
                } else {
                    // Any drag or settle hides every PageChild; only reaching idle shows the
                    // current one again.
                    for (int j = 0; j < viewPager.getChildCount(); j++) {
                        View pageChild = viewPager.getChildAt(j);
                        if (pageChild instanceof PageChild)
                            ((PageChild) pageChild).onPageHidden();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int j = 0; j < viewPager.getChildCount(); j++) {
                    View pageChild = viewPager.getChildAt(j);
                    if (pageChild instanceof PageChild) {
                        PageChild child = (PageChild) pageChild;
                        if (position == j)
                            child.setActive(true);
                        else
                            child.setActive(false);
                    }
                }

                View child = viewPager.getChildAt(viewPager.getCurrentItem());
                if (child instanceof PageChild)
                    ((PageChild) child).onPageShown();
            }
        });

        for (View pageChild : pageMap.values()) {
            if (pageChild instanceof PageChild) {
                PageChild child = ((PageChild) pageChild);
                child.setOnChildLoadCompleteListener(new LoadCompleteListener() {
                });
                // pages holds only PageChild views in map order, so pages.get(initialTapIndex) in
                // instantiateItem matches the tab position only when every page implements
                // PageChild.
                pages.add(child);
            }
        }

        // The adapter is set last, after the listeners and pages are ready, because
        // instantiateItem reads pages and initialTapIndex.
        viewPager.setAdapter(adapter);
    }

    public class PageAdapter extends PagerAdapter implements TabIconProvider {

        public Map<ViewPagerTap.TapItem, View> tabViews;

        public PageAdapter(Map<ViewPagerTap.TapItem, View> pageMap) {
            tabViews = pageMap;
        }

        @Override
        public int getCount() {
            return tabViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Positions follow the map's key iteration order, and getPageTitle and getTabIcon use
            // the same order, so the map must iterate consistently.
            Object item = tabViews.keySet().toArray()[position];
            View child = tabViews.get(item);

            // Adding at index position keeps the child index equal to the page position, which
            // getChildAt(getCurrentItem()) in the page-change callbacks relies on.
            container.addView(child, position);

            // Once the last position is instantiated, the pager jumps to initialTapIndex and shows
            // that page; the index must be below both the page count and the size of pages.
            if (getCount() - 1 == position) {
                viewPager.setCurrentItem(initialTapIndex);
                pages.get(initialTapIndex).onPageShown();
            }

            return child;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            if (view instanceof View)
                collection.removeView((View) view);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Object item = tabViews.keySet().toArray()[position];
            return getResources().getString(((ViewPagerTap.TapItem) item).getStringResId());
        }

        @Override
        public Drawable getTabIcon(int position) {
            Object item = tabViews.keySet().toArray()[position];
            return getResources().getDrawable(((ViewPagerTap.TapItem) item).getDrawableResId());
        }
    }

    public interface PageChild {
        void reload();

        void onPageHidden();

        void onPageShown();

        void setActive(boolean active);

        void setOnChildLoadCompleteListener(LoadCompleteListener listener);
    }

    public interface LoadCompleteListener {
    }

    public interface ScrollableChild {
        boolean canScroll(int direction);
    }

    // for initial tab selection
    public void setInitialTapIndex(int index) {
        // Call before setupPages; the value is read when the adapter instantiates its last page.
        initialTapIndex = index;
    }

    public void setTitleVisibility(int visibility) {
        tapIndicator.setVisibility(visibility);

        // 타이틀이 안보이면 padding을 제거해줌
        if (visibility == View.GONE)
            viewPager.setPadding(viewPager.getPaddingLeft(), 0, viewPager.getPaddingRight(), viewPager.getPaddingBottom());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HomeActivity homeActivity = LauncherApplication.getInstance2().getHomeActivity();
        // The null checks let the view detach after the home activity or its manager is gone.
        if (homeActivity != null && homeActivity.getAllAppsManager() != null)
            homeActivity.getAllAppsManager().listeners.listeners.remove(allAppsListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean scrolling = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The start x and the width are captured on down and used by the drag math below.
                touchStartX = event.getX();
                width = getWidth();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // calculate scroll direction: 1 when the finger moves left, 0 otherwise
                int direction;
                // Zero movement counts as direction 0.
                if (touchStartX - event.getX() > 0)
                    direction = 1;
                else
                    direction = 0;

                // don't handle inner swipe when swipe to outside of current page
                if ((viewPager.getCurrentItem() == 0 && direction == 0) ||
                        (viewPager.getCurrentItem() == viewPager.getChildCount() - 1 && direction == 1))
                    break;

                // drag the pager when the current page can't scroll any further
                View childAt = viewPager.getChildAt(viewPager.getCurrentItem());
                // Pages that don't implement ScrollableChild never trigger the fake drag.
                if (childAt instanceof ScrollableChild && !((ScrollableChild) childAt).canScroll(direction)) {
                    scrolling = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // reset scroll states
                scrollOffset = 0;
                touchStartX = 0;
                // An unfinished fake drag is ended so the pager settles on a page.
                if (viewPager.isFakeDragging()) viewPager.endFakeDrag();
                break;
            }
        }

        // turn on inner scroll handling
        if (scrolling) {
            float touchDeltaXInPx = touchStartX - event.getX();

            // guard for x axis jump
            if (!viewPager.isFakeDragging() && Math.abs(touchDeltaXInPx) > 15) {
                // A fake drag starts only once the finger is more than 15 px from its start;
                // smaller moves fall back to the default handling with intercept mode 2.
                viewPager.beginFakeDrag();
            } else if (!viewPager.isFakeDragging()) {
                viewPager.setTouchIntercept(2);
                return super.onInterceptTouchEvent(event);
            }

            // calculate relative scroll position
            int newScrollOffset = (int) (touchDeltaXInPx / getWidth() * (width / 100f) * 100);
            int movement = (newScrollOffset - scrollOffset) * -1;
            scrollOffset = newScrollOffset;

            viewPager.fakeDragBy(movement);
            // Intercept mode 1 is set while the fake drag runs and mode 2 otherwise.
            viewPager.setTouchIntercept(1);
        }
        // turn on default scroll handling
        else {
            viewPager.setTouchIntercept(2);
        }
        return super.onInterceptTouchEvent(event);
    }
}
