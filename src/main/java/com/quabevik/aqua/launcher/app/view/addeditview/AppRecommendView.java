package com.quabevik.aqua.launcher.app.view.addeditview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appadapter.AppListAdapter;
import appdata.AppInfo;

import com.quabevik.appwidget.view.LocalRecommendDialogListener;
import com.quabevik.appwidget.view.ServiceRecommendDialogListener;
import com.quabevik.aqua.launcher.app.RemoveAppClickListener;
import com.quabevik.aqua.launcher.app.ResolveDialog;
import com.quabevik.aqua.launcher.app.PagerChildListener;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;

import java.util.List;
import java.util.Objects;

/**
 * Shows recommended apps in two grids, local and service, with four apps per row.
 */
public class AppRecommendView extends RelativeLayout implements PagerContainerPopupView.PagerChild,
        PagerContainerPopupView.PagerLoadable {

    public List<AppInfo> localApps;
    public List<AppInfo> serviceApps;

    public View recommendContainer;
    public View localContainer;
    public View serviceContainer;


    public AppRecommendListener listener;
    public FixedGridAdapterView localGridView;
    public FixedGridAdapterView serviceGridView;

    public View progressView;
    public View emptyMessageView;
    public String appKind;
    public PagerContainerPopupView.ChildLoadCompleteListener loadCompleteListener;

    /**
     * Only views tagged with an AppInfo are forwarded. Clicks are dropped while no listener is
     * set.
     */
    public final FixedGridAdapterView.OnListItemClickListener gridItemClickListener = new FixedGridAdapterView.OnListItemClickListener() {

        @Override
        public void onListItemClick(View contentView, int position) {
            Object tag = contentView.getTag();
            if (tag instanceof AppInfo) {
                AppInfo app = (AppInfo) tag;

                if (listener != null)
                    listener.onAppClicked(app);
            }
        } 
     };
    
    public interface AppRecommendListener {
    	void onAppClicked(AppInfo selectedApp);
    	void onRemoveClicked();
    }

	public AppRecommendView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

    /**
     * localApps must be set and hold at least size entries, or subList throws
     * IndexOutOfBoundsException.
     */
    private void setLocalRecommendAdapter(int size) {
        AppListAdapter adapter = new AppListAdapter(localApps.subList(0, size));

        // Rows are size / 4 rounded up. For example, 9 apps give 2 + 1 = 3 rows, 8 give 2, and 0
        // gives none.
        int pageCount = size / 4;
        if (size % 4 != 0) pageCount++;

        localGridView.rowCount = pageCount;
        localGridView.columnCount = 4;
        localGridView.setOnListItemClickListener(gridItemClickListener);
        localGridView.setListAdapter(adapter);
    }

    /**
     * Same rules as the local grid, applied to serviceApps.
     */
    private void setServiceRecommendContainer(int size) {
        AppListAdapter adapter = new AppListAdapter(serviceApps.subList(0, size));

        int pageCount = size / 4;
        if (size % 4 != 0) pageCount++;

        serviceGridView.rowCount = pageCount;
        serviceGridView.columnCount = 4;
        serviceGridView.setOnListItemClickListener(gridItemClickListener);
        serviceGridView.setListAdapter(adapter);
    }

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
		// The remove_app view must contain a remove_action TextView, or this line throws
		// NullPointerException.
		TextView removeActionTextView = (TextView)removeView.findViewById(R.id.remove_action);
		// Html.fromHtml turns markup in the string resource into styled text.
		removeActionTextView.setText(Html.fromHtml(getResources().getString(R.string.app_recommend_remove)));
		removeView.setOnClickListener(new RemoveAppClickListener(this, 6));
	}

    public void setAppKind(String appKind) {
        this.appKind = appKind;
    }
	
	public void setAppRecommendListener(AppRecommendListener listener) {
		this.listener = listener;
	}

    @Override
    public void setOnChildLoadCompleteListener(PagerContainerPopupView.ChildLoadCompleteListener listener) {
        this.loadCompleteListener = listener;
    }

    public ResolveDialog.ResolveListener getOnBriroZoDialogLocalRecommendListener() {
        return new LocalRecommendDialogListener(this, 6);
    }

    public ResolveDialog.ResolveListener getOnBriroZoDialogServiceRecommendListener() {
        return new ServiceRecommendDialogListener(this, 4);
    }

    @Override
    public void onPageChanged() {

    }

    /**
     * No position is ever reported as visible.
     */
    @Override
    public boolean isItemVisible(int position) {
        return false;
    }

    @Override
    public void onDataReset() {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    public int getLoadStatus() {
        return 3;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consuming every touch keeps taps on this view from reaching views beneath it.
        return true;
    }

    @Override
    public void onChildLoadComplete() {
        // The field is read once, so the null check and the cast see the same listener.
        PagerContainerPopupView.ChildLoadCompleteListener completeListener = loadCompleteListener;
        if (completeListener != null)
            Objects.requireNonNull((PagerChildListener) completeListener);
    }
}
