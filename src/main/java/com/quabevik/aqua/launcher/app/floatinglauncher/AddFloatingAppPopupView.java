/*
 * Popup with three tabs (recommend, apps, shortcuts) over a paged grid that lists items to add.
 * onFinishInflate binds the tabs and the grid; selecting a tab builds an adapter for that tab and
 * installs it through applyAdapter. If no AllApps has been set yet, selecting a tab instead shows
 * a progress bar, hides the grid and registers for load progress. updateProgressRunnable polls the
 * stored progress every 30 ms. When loading completes, hideProgressRunnable reveals the grid,
 * takes AllApps from the application and reselects the remembered tab.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.room.c0_2;

import app.ui.click.ButtonClickListener;
import loader.AppListLoader;
import app.widget.WidgetPicker;

import com.quabevik.appwidget.ActionDispatcher;
import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.ShortcutChooserAdapter;
import com.quabevik.aqua.launcher.app.settings.AddAppPopupController;
import com.quabevik.aqua.launcher.app.view.addeditview.ItemCheckAdapter;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AddFloatingAppPopupView extends FrameLayout {

    /**
     * Index into tabViews, whose order is fixed in onFinishInflate, so 0 is the recommend tab.
     */
    public static final int DEFAULT_TAB_INDEX = 0;
    public FixedGridAdapterView gridView;
    public boolean shortcutTabEnabled = true;
    public View recommendTab, appsTab, shortcutsTab, selectedTabView;
    public BaseAdapter adapter;
    public View pagesView;
    public List<View> tabViews;
    public ItemCheckAdapter.ViewProvider addAppViewDelegator;
    /**
     * Passed to the ShortcutChooserAdapter built for the shortcuts tab.
     */
    public WidgetPicker activityResultTemplate;
    public AllAppsManager allAppsManager;
    public boolean excludeLauncherActions;
    public AdapterItemCallback adapterItemCallback;
    public RecommendItemModifier recommendItemModifier;
    public OnItemSelectedListener onItemSelectedListener;
    public AllApps allApps;
    public ProgressBar progressBar;

    /**
     * Written by allAppsListener and read by updateProgressRunnable. Because the start values are
     * -1 and 0, the first run sees -1 < 0 and keeps polling.
     */
    public int progress = -1;
    public int maxProgress = 0;

    /**
     * Copies the stored values into the bar and reposts itself every 30 ms until progress reaches
     * the max; onLoadComplete also removes it.
     */
    public final Runnable updateProgressRunnable = new Runnable() {
        public void run() {
            progressBar.setProgress(progress);
            progressBar.setMax(maxProgress);
            if (progress < maxProgress) {
                postDelayed(updateProgressRunnable, 30);
            }
        }
    };

    public AllAppsManager.AllAppsLoadProgressCallback allAppsListener = new AllAppsManager.AllAppsLoadProgressCallback() {

        @Override
        public void onLoadComplete() {
            // Pending updates are removed first because hideProgressRunnable sets progressBar to
            // null, and an update running after that would dereference it.
            removeCallbacks(updateProgressRunnable);
            postDelayed(hideProgressRunnable, 30);
            // Unregisters so later load events no longer reach this view; selectTabView registers
            // again only when it creates a new progress bar.
            allAppsManager.getAllAppsLoadProgressManager().unregisterAllAppsLoadProgressCallback(allAppsListener);
        }

        @Override
        public void onLoadProgressUpdate(int itemIndex, int itemCount) {
            progress = itemIndex;
            maxProgress = itemCount;
        }

        // selectTabView calls this directly before registering, so the bar shows and the grid
        // pages and indicator hide at once.
        @Override
        public void onLoadStart() {
            progressBar.setVisibility(VISIBLE);
            View pagesView = gridView.getPagedView();
            if (pagesView != null) {
                pagesView.setVisibility(INVISIBLE);
            }
            View pageIndicatorView = gridView.getPageIndicatorView();
            if (pageIndicatorView != null) {
                pageIndicatorView.setVisibility(INVISIBLE);
            }
            postDelayed(updateProgressRunnable, 0);
        }
    };

    /**
     * Fades the pages and indicator in from alpha 0, then removes the progress bar and drops the
     * reference, so a later load can create a fresh one. If the application's AllApps is still
     * null, the final selectTabView goes back to the loading path.
     */
    public final Runnable hideProgressRunnable = new Runnable() {
        public void run() {
            progressBar.setVisibility(INVISIBLE);
            View pagesView = gridView.getPagedView();
            if (pagesView != null) {
                pagesView.setVisibility(VISIBLE);
                pagesView.setAlpha(0);
                pagesView.animate().alpha(1).start();
            }
            View pageIndicatorView = gridView.getPageIndicatorView();
            if (pageIndicatorView != null) {
                pageIndicatorView.setVisibility(VISIBLE);
                pageIndicatorView.setAlpha(0);
                pageIndicatorView.animate().alpha(1).start();
            }

            if (!(progressBar == null)) {
                removeView(progressBar);
                progressBar = null;
            }

            AllApps allApps = LauncherApplication.getInstance2().getAllApps();
            if (allApps != null) {
                setAllApps(allApps);
            }

            selectTabView(selectedTabView);
        }
    };

    public interface RecommendItemModifier {
    }

    public static interface OnItemSelectedListener {
        public void onItemSelected(AbsItem item);
    }

    public enum TabItem {
        Recommend, Apps, Shortcut,
    }

    public AddFloatingAppPopupView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Only stored and reported by isShowing; nothing else in this class reads it.
     */
    public boolean showing;

    public void setShowing(boolean b) {
        showing = b;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Each time the popup starts to slide in, it opens on the default tab.
     */
    public void onShowStart() {
        selectTabView(tabViews.get(DEFAULT_TAB_INDEX));
    }

    /**
     * Maps the enum to its tab view; if that view is null, for example before inflation, the call
     * does nothing.
     */
    public void selectTab(TabItem tabtype) {
        View view = null;
        if (tabtype == TabItem.Apps) {
            view = this.appsTab;
        } else if (tabtype == TabItem.Recommend) {
            view = this.recommendTab;
        } else if (tabtype == TabItem.Shortcut) {
            view = this.shortcutsTab;
        }

        if (view != null) {
            this.selectTabView(view);
        }
    }

    /**
     * With a delegator, an ItemCheckAdapter gets it as custom provider and a
     * ShortcutChooserAdapter gets a filter whose rows come from it (the delegator must be an
     * AddAppViewDelegate, or the cast fails). Without one, the shortcut filter is cleared.
     */
    public final void applyAdapter() {
        // FloatingAppAdapter extends ItemCheckAdapter, so the apps tab's adapter takes this
        // branch.
        if (adapter instanceof ItemCheckAdapter) {
            ((ItemCheckAdapter) adapter).customProvider = addAppViewDelegator;
        } else if (adapter instanceof ShortcutChooserAdapter) {
            if (addAppViewDelegator != null) {
                ((ShortcutChooserAdapter) adapter).filter = new ShortcutChooserAdapter.ItemFilter() {
                    @Override
                    public View createView(int position, View convertView) {
                        return ((com.quabevik.aqua.launcher.app.settings.AddAppViewDelegate) addAppViewDelegator).createUnlinkView(position, convertView);
                    }
                };
            } else {
                ((ShortcutChooserAdapter) adapter).filter = null;
            }
        }

        gridView.setListAdapter(adapter);

        // The loading path hides the pages view, so installing an adapter makes it visible again.
        if (pagesView.getVisibility() != View.VISIBLE) {
            pagesView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the tab as selected and updates the dividers. It then either starts the loading path
     * or builds the adapter for the tab; selectedTabView is stored first so that
     * hideProgressRunnable can reselect the tab after loading.
     */
    public final void selectTabView(View tabView) {
        selectedTabView = tabView;
        for (View v : tabViews) {
            if (v == tabView) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
        }

        // 구분선 매칭 처리
        if (tabViews.size() > 2) {
            // With more than two tabs, dividers are hidden on the selected tab and on the tab
            // after it (delta 0 or 1) and shown elsewhere. For example, selecting index 0 hides
            // the dividers of tabs 0 and 1 and shows the one on tab 2.
            int index = tabViews.indexOf(tabView);
            for (int i = 0; i < tabViews.size(); ++i) {
                View v = tabViews.get(i);
                View divider = v.findViewById(R.id.divider);
                if (divider != null) {
                    int delta = i - index;
                    if (v.isSelected()) {
                        divider.setVisibility(View.GONE);
                    } else if (delta < 2 && delta >= 0) {
                        divider.setVisibility(View.GONE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            for (View v : tabViews) {
                View divider = v.findViewById(R.id.divider);
                if (divider != null) {
                    divider.setVisibility(View.GONE);
                }
            }
        }

        // The progressBar null check keeps a repeated selection during loading from adding a
        // second bar or registering the listener twice. Clearing the grid adapter empties the grid
        // while the apps are loaded.
        if (allApps == null) {
            if (progressBar == null) {
                progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setVisibility(INVISIBLE);

                int progressBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.gridadpaterview_progressbar_height);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, progressBarHeight);
                layoutParams.gravity = Gravity.CENTER;
                addView(progressBar, layoutParams);

                gridView.setListAdapter(null);

                allAppsListener.onLoadStart();
                allAppsManager.getAllAppsLoadProgressManager().registerAllAppsLoadProgressCallback(allAppsListener);
            }

            return;
        }

        List<ShortcutItem> shortcuts = null;
        if (adapterItemCallback != null) {
            // the callback supplies an "unlink" shortcut placed before the other items
            AddAppPopupController controller = (AddAppPopupController) ((c0_2) adapterItemCallback).target;
            Objects.requireNonNull(controller);
            shortcuts = new ArrayList<ShortcutItem>();
            Context context = controller.popupView.getContext();
            ShortcutItem unlinkItem = new ShortcutItem();
            unlinkItem.setOriginalIntent(new Intent("com.quabevik.aqua.launcher.home.intent.action.UNLINK_ACTION"));
            unlinkItem.setOriginalIcon(new Icon.ResourceIcon(context, R.drawable.ic_add_apps_unlink));
            unlinkItem.setOriginalTitle(context.getString(R.string.add_app_unlink_label));
            shortcuts.add(unlinkItem);
        }

        if ((tabView == appsTab) || (tabView == recommendTab)) {

            List<AbsItem> items = new ArrayList<AbsItem>();
            if (shortcuts != null) {
                items.addAll(shortcuts);
            }

            List<ApplicationItem> appList = allApps.getAllApplicationItems();
            // The apps tab lists any unlink shortcut, then every application, in a non-checkable
            // adapter.
            if (tabView == appsTab) {
                items.addAll(appList);
                adapter = new FloatingAppAdapter(getContext(), items, false);
            } else {
                // recommended items are built in the background
                Handler handler = new Handler();
                AppListLoader loader = new AppListLoader(this, handler, appList, items, 0);
                ThreadPoolManager.getGeneralExecutor().execute(loader);
                // Returns before applyAdapter, so this call installs no adapter for the recommend
                // tab. The loader receives this view, a Handler on the current thread's looper,
                // the app list and the already prefilled items.
                return;
            }

        } else if (tabView == shortcutsTab) {
            // shortcuts is null when no adapterItemCallback is set, and it is passed on to
            // loadItems as is.
            ShortcutChooserAdapter shortcutAdapter = new ShortcutChooserAdapter(getContext(), R.layout.add_floating_item_iconview, activityResultTemplate);
            shortcutAdapter.loadItems(shortcuts, excludeLauncherActions);
            adapter = shortcutAdapter;
        }

        applyAdapter();
    }

    public AllApps getAllApps() {
        return allApps;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        gridView = (FixedGridAdapterView) findViewById(R.id.add_floating_gridview);
        findViewById(R.id.tab_list);

        recommendTab = findViewById(R.id.tap_recommend);
        appsTab = findViewById(R.id.tap_apps);
        shortcutsTab = findViewById(R.id.tap_shortcuts);

        gridView.setOnListItemClickListener(new ActionDispatcher(this, 14));

        // One listener instance serves all three tabs.
        ButtonClickListener tabClickListener = new ButtonClickListener(this, 11);
        recommendTab.setOnClickListener(tabClickListener);
        appsTab.setOnClickListener(tabClickListener);
        shortcutsTab.setOnClickListener(tabClickListener);

        pagesView = gridView.findViewById(R.id.pages);

        // This order sets the tab indices that DEFAULT_TAB_INDEX and the divider rule in
        // selectTabView rely on.
        tabViews = new ArrayList<View>();
        tabViews.add(recommendTab);
        tabViews.add(appsTab);
        tabViews.add(shortcutsTab);
    }

    public void setActivityResultTemplate(WidgetPicker activityResultTemplate) {
        this.activityResultTemplate = activityResultTemplate;
    }

    public void setAddAppViewDelegator(ItemCheckAdapter.ViewProvider addAppViewDelegator) {
        this.addAppViewDelegator = addAppViewDelegator;
    }
    public void setAdapterItemCallback(AdapterItemCallback callback) {
        this.adapterItemCallback = callback;
    }

    public void setAllApps(AllApps allApps) {
        this.allApps = allApps;
    }

    public void setAllAppsManager(AllAppsManager manager) {
        this.allAppsManager = manager;
    }

    public void setEnableShortcutTab(boolean b) {
        this.shortcutTabEnabled = b;
        // Before inflation shortcutsTab is null, so only the flag is stored.
        if (shortcutsTab != null) {
            if (this.shortcutTabEnabled) {
                shortcutsTab.setVisibility(View.VISIBLE);
            } else {
                shortcutsTab.setVisibility(View.GONE);
            }
        }
    }

    public void setExcludeLauncherActions(boolean excludeLauncherActions) {
        this.excludeLauncherActions = excludeLauncherActions;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setRecommendItemModifier(RecommendItemModifier recommendItemModifier) {
        this.recommendItemModifier = recommendItemModifier;
    }

    public interface AdapterItemCallback {
        /** Shortcuts listed before the others on the shortcut tab; none by default. */
        default List<ShortcutItem> getPreDefinedItems() {
            return null;
        }
    }

    /**
     * Item adapter for the apps tab that recolors each item's text gray.
     */
    public class FloatingAppAdapter extends ItemCheckAdapter {

        public FloatingAppAdapter(Context context, List<? extends AbsItem> list, boolean checkable) {
            super(context, list, checkable);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View v = super.getView(position, convertView, parent);
            final ViewHolder holder = (ViewHolder) v.getTag();

            // The holder comes from the view tag set by the base adapter and is skipped when it is
            // absent.
            if (holder != null) {
                holder.icon.setTextColor(AddFloatingAppPopupView.this.getContext().getResources().getColor(R.color.gray_5a5a64));
            }
            return v;
        }
    }
}
