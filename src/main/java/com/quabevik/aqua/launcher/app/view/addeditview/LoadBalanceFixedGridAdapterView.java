/*
 * Extends the fixed grid so its pages refresh only once pre-data is ready, with a centered
 * progress bar for the wait. startLoading posts a polling task that, while pre-data is missing,
 * copies the progress fields into the bar and re-posts itself every 30 ms; once markPreDataLoaded
 * sets the flag, the next run refreshes the pages and queues a finish task 30 ms later.
 * stopLoading pauses a running poll and startLoading(false) resumes it. The bar is created in
 * onFinishInflate, so the indicator and progress updates need inflation to have finished.
 */
package com.quabevik.aqua.launcher.app.view.addeditview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.room.s_2;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;

public class LoadBalanceFixedGridAdapterView extends FixedGridAdapterView {
    public static final int DEFAULT_LOAD_STATUS;

    public LoadCompleteListener loadCompleteListener;
    public final Runnable loadingTask;
    public int loadStatus;
    /**
     * Cancelled along with loadingTask whenever a load starts fresh or is stopped.
     */
    public final Runnable pendingTask;
    /**
     * Starts true, so a load begun before any markPreDataNotLoaded call refreshes the pages on its
     * first run.
     */
    public boolean preDataLoaded;
    public ProgressBar progressBar;
    /**
     * -1 means unknown; the bar changes only when both values are set, e.g. progress 40 and
     * maxProgress 120 show a third filled.
     */
    public int progress;
    public int maxProgress;
    /**
     * Removed when a load starts fresh, but stopLoading leaves it queued, so it still runs if a
     * stop follows the refresh.
     */
    public final Runnable finishTask;

    static {
        DEFAULT_LOAD_STATUS = 0;
    }

    public interface LoadCompleteListener {
        void onLoadComplete();
    }

    public LoadBalanceFixedGridAdapterView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.pendingTask = new s_2(this, 21);
        this.loadStatus = 0;
        this.progress = -1;
        this.maxProgress = -1;
        this.finishTask = new com.quabevik.appwidget.TaggedRunnable(this, 14);
        this.preDataLoaded = true;
        // Polls the progress until the pre-data is loaded, then refreshes the pages.
        this.loadingTask = new Runnable() {
            @Override
            public void run() {
                LoadBalanceFixedGridAdapterView loadBalanceFixedGridAdapterView = LoadBalanceFixedGridAdapterView.this;
                // While pre-data is missing the task keeps re-posting itself, about 33 runs a
                // second, until the flag is set or stopLoading removes it.
                if (!loadBalanceFixedGridAdapterView.preDataLoaded) {
                    int progress = loadBalanceFixedGridAdapterView.progress;
                    if (!(progress == -1 || loadBalanceFixedGridAdapterView.maxProgress == -1)) {
                        loadBalanceFixedGridAdapterView.progressBar.setProgress(progress);
                        LoadBalanceFixedGridAdapterView.this.progressBar.setMax(loadBalanceFixedGridAdapterView.maxProgress);
                    }
                    LoadBalanceFixedGridAdapterView loadBalanceFixedGridAdapterView2 = LoadBalanceFixedGridAdapterView.this;
                    loadBalanceFixedGridAdapterView2.postDelayed(loadBalanceFixedGridAdapterView2.loadingTask, 30);
                    return;
                }
                // Calls the base class directly because this class's own refreshPages override
                // does nothing.
                LoadBalanceFixedGridAdapterView.super.refreshPages();
                LoadBalanceFixedGridAdapterView loadBalanceFixedGridAdapterView3 = LoadBalanceFixedGridAdapterView.this;
                loadBalanceFixedGridAdapterView3.postDelayed(loadBalanceFixedGridAdapterView3.finishTask, 30);
            }
        };
    }

    public void markPreDataLoaded() {
        this.progress = -1;
        this.maxProgress = -1;
        setIsPreDataLoaded(true);
    }

    public void markPreDataNotLoaded() {
        this.progress = -1;
        this.maxProgress = -1;
        // A running loadingTask keeps polling after this, and the cleared values leave the bar
        // untouched until new ones arrive.
        setIsPreDataLoaded(false);
    }

    @Override
    public void refreshPages() {
    }

    public void showLoadingIndicator() {
        // Needs onFinishInflate to have created the bar; INVISIBLE keeps the grid's layout space
        // while it is hidden.
        this.progressBar.setVisibility(View.VISIBLE);
        View pagedView = getPagedView();
        if (pagedView != null) {
            pagedView.setVisibility(View.INVISIBLE);
        }
        View pageIndicatorView = getPageIndicatorView();
        if (pageIndicatorView != null) {
            pageIndicatorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With restart true, any load restarts from scratch. Otherwise, idle (0) starts fresh, stopped (2)
     * resumes without clearing callbacks, and a running load (1) is left alone.
     */
    public void startLoading(boolean restart) {
        if (restart) {
            this.loadStatus = 0;
        }
        int status = this.loadStatus;
        if (status == 0) {
            // A fresh start clears every queued task so work from an earlier load cannot overlap
            // the new one.
            removeCallbacks(this.loadingTask);
            removeCallbacks(this.finishTask);
            removeCallbacks(this.pendingTask);
            this.loadStatus = 1;
            postDelayed(this.loadingTask, 0);
        } else if (status == 2) {
            this.loadStatus = 1;
            postDelayed(this.loadingTask, 0);
        }
    }

    public void stopLoading() {
        // Only a running load can be paused; idle or already stopped loads are left unchanged.
        if (this.loadStatus == 1) {
            this.loadStatus = 2;
            removeCallbacks(this.pendingTask);
            removeCallbacks(this.loadingTask);
        }
    }

    public int getLoadStatus() {
        return this.loadStatus;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.progressBar = (ProgressBar) LayoutInflater.from(getContext()).inflate(R.layout.loading_progress_light, this, false);
        this.progressBar.setVisibility(View.INVISIBLE);
        // The bar sits centered over the grid.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, getContext().getResources().getDimensionPixelSize(R.dimen.gridadpaterview_progressbar_height));
        layoutParams.gravity = Gravity.CENTER;
        addView(this.progressBar, layoutParams);
    }

    public void setIsPreDataLoaded(boolean isPreDataLoaded) {
        this.preDataLoaded = isPreDataLoaded;
    }

    public void setOnLoadCompleteListener(LoadCompleteListener listener) {
        this.loadCompleteListener = listener;
    }
}

