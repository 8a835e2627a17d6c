/*
 * Shows two paged grids of recommended apps: installed apps of the same kind, and recommendations
 * from a service. The lists arrive either through the two BriroZoDialog listeners or through
 * loadRecommendApps. Both paths end in setAppItems, which stores the lists, rebuilds the grids and
 * switches the progress and empty-message views. Tapping a cell passes the RecommendItem tagged on
 * it to the AppRecommendListener, and the remove row calls onRemoveClicked. The child views are
 * looked up in onFinishInflate, so setAppItems must not run before inflation finishes.
 */
package com.quabevik.aqua.launcher.app.view.addeditview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.addeditview.support.AppListAdapter;
import apps.loader.AppEntry;
import apps.loader.AppKindResolver;
import apps.loader.ResultListener;

import android.content.ComponentName;

import com.quabevik.aqua.launcher.app.BriroZoDialog;
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.RecommendItem;
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.RecommendItemComparator;
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.RecommendedAppsLoader;
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.RecommendedAppsLoaderFromService;
import com.quabevik.common.util.ThreadPoolManager;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class AppRecommendView extends RelativeLayout implements PagerContainerPopupView.PageChild,
        PagerContainerPopupView.ScrollableChild {

    public List<RecommendItem> localApps;
    public List<RecommendItem> serviceApps;

    public View recommendContainer;
    public View localContainer;
    public View serviceContainer;


    public AppRecommendListener listener;
    public FixedGridAdapterView localGridView;
    public FixedGridAdapterView serviceGridView;

    public View progressView;
    public View emptyMessageView;
    public String appKind;
    public PagerContainerPopupView.LoadCompleteListener loadCompleteListener;

    /**
     * The tag is set by RecommendAppsAdapter.getView. A cell with any other tag, or a tap while no
     * listener is set, is ignored.
     */
    public final FixedGridAdapterView.OnListItemClickListener gridItemClickListener = new FixedGridAdapterView.OnListItemClickListener() {

        @Override
        public void onItemClick(View contentView, int position) {
            Object tag = contentView.getTag();
            if (tag instanceof RecommendItem) {
                RecommendItem app = (RecommendItem) tag;

                if (listener != null)
                    listener.onAppClicked(app);
            }
        } 
     };
    
    public interface AppRecommendListener {
    	void onAppClicked(RecommendItem selectedApp);
    	void onRemoveClicked();
    }

	public AppRecommendView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

    /**
     * pageCount is size divided by 4, rounded up. For example, 10 items give 2 plus 1 for the
     * remainder of 2, so 3; 8 items give exactly 2. The adapter copies the sublist, so a later
     * change to localApps does not alter the grid.
     */
    private void setLocalRecommendAdapter(int size) {
        AppListAdapter<RecommendItem> adapter = new RecommendAppsAdapter(localApps.subList(0, size));

        int pageCount = size / 4;
        if (size % 4 != 0) pageCount++;

        localGridView.setGridSize(pageCount, 4);
        localGridView.setOnListItemClickListener(gridItemClickListener);
        localGridView.setListAdapter(adapter);
    }

    /**
     * Same paging and copy as the local grid, applied to the service list.
     */
    private void setServiceRecommendContainer(int size) {
        AppListAdapter<RecommendItem> adapter = new RecommendAppsAdapter(serviceApps.subList(0, size));

        int pageCount = size / 4;
        if (size % 4 != 0) pageCount++;

        serviceGridView.setGridSize(pageCount, 4);
        serviceGridView.setOnListItemClickListener(gridItemClickListener);
        serviceGridView.setListAdapter(adapter);
    }

	/**
	 * This caches the child views that setAppItems and the click handlers use. The remove text is
	 * a string resource rendered as HTML.
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

        recommendContainer = findViewById(R.id.recommend_container);
		localContainer = findViewById(R.id.recommend_local_container);
		serviceContainer = findViewById(R.id.recommend_service_container);

		localGridView = (FixedGridAdapterView) findViewById(R.id.recommend_apps_from_local_gridview);
		serviceGridView = (FixedGridAdapterView) findViewById(R.id.recommend_apps_from_service_gridview);
		
		progressView = findViewById(jp.co.weltalin.android.customlog.R.id.progress);
		emptyMessageView = findViewById(R.id.empty_message);
		
		View removeView = findViewById(R.id.remove_app);
		TextView removeActionTextView = (TextView)removeView.findViewById(R.id.remove_action);
		removeActionTextView.setText(Html.fromHtml(getResources().getString(R.string.app_recommend_remove)));
		removeView.setOnClickListener(v -> {
			if (listener != null)
				listener.onRemoveClicked();
		});
	}

    public void setAppKind(String appKind) {
        this.appKind = appKind;
    }
	
	public void setAppRecommendListener(AppRecommendListener listener) {
		this.listener = listener;
	}

    @Override
    public void setOnChildLoadCompleteListener(PagerContainerPopupView.LoadCompleteListener listener) {
        this.loadCompleteListener = listener;
    }

    /**
     * The loaded local list replaces the current one, and the current service list is kept.
     * Loading counts as complete only if the service list has already arrived. For example, if
     * local arrives first, serviceApps is null, so the progress stays; when service arrives later,
     * localApps is set, so it goes away.
     */
    public BriroZoDialog.BriroZoDialogRecommendLoadListener getOnBriroZoDialogLocalRecommendListener() {
        return items -> setAppItems(items, serviceApps, serviceApps != null);
    }

    /**
     * The mirror case: the service list arrives, and loading completes only if the local list is
     * already set.
     */
    public BriroZoDialog.BriroZoDialogRecommendLoadListener getOnBriroZoDialogServiceRecommendListener() {
        return items -> setAppItems(localApps, items, localApps != null);
    }

    /**
     * Loads both lists when no dialog handed them in: the installed apps of the same kind, then the
     * apps service's recommendations for the component; a failed load shows as an empty list.
     */
    public void loadRecommendApps(final ComponentName componentName, final String appKind) {
        // The local list is sorted for the kind, then shown at once with loading still pending.
        // Only after that does the service query start. setAppItems changes views, so these
        // callbacks must arrive on the main thread.
        new AppKindResolver(getContext(), componentName, appKind, new ResultListener() {
            @Override
            public void onLoaded(String kind, Collection<? extends AppEntry> apps) {
                List<RecommendItem> local = new ArrayList<>();
                for (AppEntry app : apps) {
                    RecommendItem item = new RecommendItem();
                    item.setApplicationData(app.applicationData);
                    local.add(item);
                }
                Collections.sort(local, new RecommendItemComparator(kind));
                setAppItems(local, null, false);
                int iconSize = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
                // The icon size passed is the platform launcher icon dimension. The loader runs on
                // the shared general executor.
                new RecommendedAppsLoaderFromService(getContext(), kind, componentName, iconSize, new RecommendedAppsLoader.OnLoadCompleteListener() {
                    @Override
                    public void onCompleted(String kind, Collection<RecommendItem> items) {
                        // This reads the localApps field at the time the callback runs, so a list
                        // set by a dialog listener in the meantime is kept.
                        setAppItems(localApps, new ArrayList<>(items), true);
                    }

                    @Override
                    public void onCancelled(Throwable t) {
                        setAppItems(localApps, new ArrayList<RecommendItem>(), true);
                    }
                }).executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
            }

            @Override
            public void onError(Throwable t) {
                // A failed resolve is treated as no installed apps of the requested kind, so the
                // service query still runs.
                onLoaded(appKind, Collections.<AppEntry>emptyList());
            }
        }).resolveAsync();
    }

    /**
     * Either list may be null while it is still loading; the progress shows until loadingComplete.
     */
    public void setAppItems(List<RecommendItem> local, List<RecommendItem> service, boolean loadingComplete) {
        // The fields keep the callers' lists as given. Only the adapters take copies.
        localApps = local;
        serviceApps = service;
        // An empty list has no rows, which the grid can't page: its grid stays as it was.
        if (local != null && !local.isEmpty()) setLocalRecommendAdapter(local.size());
        if (service != null && !service.isEmpty()) setServiceRecommendContainer(service.size());
        progressView.setVisibility(loadingComplete ? View.GONE : View.VISIBLE);
        // The empty message shows only when loading is complete and both lists are null or empty.
        // For example, no installed apps plus a cancelled service load shows the message and hides
        // the progress.
        boolean empty = loadingComplete && (local == null || local.isEmpty()) && (service == null || service.isEmpty());
        emptyMessageView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void reload() {
    }

    @Override
    public void onPageHidden() {
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public void setActive(boolean active) {
    }

    @Override
    public boolean canScroll(int direction) {
        return false;
    }

    public void onPageChanged() {

    }

    public boolean isItemVisible(int position) {
        return false;
    }

    public void onDataReset() {

    }

    public void onLoadingChanged(boolean isLoading) {

    }

    public int getLoadStatus() {
        return 3;
    }

    /**
     * Returning true consumes every touch that reaches this view and is not taken by a child, so
     * those touches do not pass to views behind it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    public void onChildLoadComplete() {
        PagerContainerPopupView.LoadCompleteListener completeListener = loadCompleteListener;
        if (completeListener != null)
            Objects.requireNonNull(completeListener);
    }

    /** One grid cell per app: its icon above its title, tagged with the item for the click listener. */
    public static class RecommendAppsAdapter extends AppListAdapter<RecommendItem> {
        public RecommendAppsAdapter(List<RecommendItem> apps) {
            // The copy lets the caller's list change without affecting the cells.
            items = new ArrayList<>(apps);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused only if it is a TextView. Its text, icon and tag are all
            // overwritten, so a reused cell never keeps another app's item.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            RecommendItem item = items.get(position);
            view.setText(item.getTitle());
            view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            view.setTag(item);
            return view;
        }
    }
}
