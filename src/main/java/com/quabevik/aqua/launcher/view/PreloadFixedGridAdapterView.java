/*
 * Loads a grid's pages one at a time behind a progress bar. refreshPages hides the paged view and
 * the page indicator, shows the bar and starts progressRunnable. That runnable loads one more page
 * per step and reposts itself every 30 ms. Once all pages are loaded, or the count was already
 * reached, it posts finishRunnable.
 */
package com.quabevik.aqua.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quabevik.aqua.launcher.buzzhome.R;

import androidx.room.s_2;

public class PreloadFixedGridAdapterView extends FixedGridAdapterView {
    /**
     * Milliseconds between steps, passed to postDelayed.
     */
    private static final long refreshDelay = 30;
    public boolean animationEnabled;
    public final Runnable finishRunnable;
    /**
     * Pages loaded so far in the current run, and also the index of the next page to load.
     */
    public int loadedPages;
    public ProgressBar progressBar;
    public final Runnable progressRunnable;
    /**
     * pendingProgress and pendingMax are read only when all pages are already loaded; -1 in either
     * one means unset.
     */
    public int pendingProgress = -1;
    public int pendingMax = -1;

    public PreloadFixedGridAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.loadedPages = 0;
        this.progressRunnable = new Runnable() { // from class: com.quabevik.aqua.launcher.view.PreloadFixedGridAdapterView.1
            @Override // java.lang.Runnable
            public void run() {
                // The count is read again at every step, so a change during a run is picked up.
                int pageCount = PreloadFixedGridAdapterView.this.getPageCountFromAdatper();
                if (PreloadFixedGridAdapterView.this.loadedPages >= pageCount) {
                    // With both pending values set, the bar shows them and the step repeats every
                    // 30 ms until progress reaches max, then finishRunnable is posted.
                    if (PreloadFixedGridAdapterView.this.pendingProgress != -1 && PreloadFixedGridAdapterView.this.pendingMax != -1) {
                        PreloadFixedGridAdapterView.this.progressBar.setProgress(PreloadFixedGridAdapterView.this.pendingProgress);
                        PreloadFixedGridAdapterView.this.progressBar.setMax(PreloadFixedGridAdapterView.this.pendingMax);
                        if (PreloadFixedGridAdapterView.this.pendingProgress < PreloadFixedGridAdapterView.this.pendingMax) {
                            PreloadFixedGridAdapterView.this.postDelayed(this, PreloadFixedGridAdapterView.refreshDelay);
                            return;
                        } else {
                            PreloadFixedGridAdapterView.this.postDelayed(PreloadFixedGridAdapterView.this.finishRunnable, PreloadFixedGridAdapterView.refreshDelay);
                            return;
                        }
                    }
                    PreloadFixedGridAdapterView.this.postDelayed(PreloadFixedGridAdapterView.this.finishRunnable, PreloadFixedGridAdapterView.refreshDelay);
                    return;
                }
                // The first step runs the base class's full refresh, and later steps load one page
                // each; e.g. with three pages the bar reads 0/3, 1/3 and 2/3, then finishRunnable
                // is posted after the third step.
                if (PreloadFixedGridAdapterView.this.loadedPages == 0) {
                    PreloadFixedGridAdapterView.super.refreshPages();
                } else {
                    PreloadFixedGridAdapterView.this.loadPages(PreloadFixedGridAdapterView.this.loadedPages, PreloadFixedGridAdapterView.this.loadedPages + 1);
                }
                PreloadFixedGridAdapterView.this.progressBar.setProgress(PreloadFixedGridAdapterView.this.loadedPages);
                PreloadFixedGridAdapterView.this.progressBar.setMax(pageCount);
                PreloadFixedGridAdapterView.this.loadedPages++;
                if (PreloadFixedGridAdapterView.this.loadedPages < pageCount) {
                    PreloadFixedGridAdapterView.this.postDelayed(this, PreloadFixedGridAdapterView.refreshDelay);
                } else {
                    PreloadFixedGridAdapterView.this.postDelayed(PreloadFixedGridAdapterView.this.finishRunnable, PreloadFixedGridAdapterView.refreshDelay);
                }
            }
        };
        this.animationEnabled = true;
        this.finishRunnable = new s_2(this, 26);
    }

    @Override // com.quabevik.aqua.launcher.view.FixedGridAdapterView, android.view.View
    public void onFinishInflate() {
        super.onFinishInflate();
        // The bar is added after inflation; refreshPages uses it, so refreshPages must not run
        // before onFinishInflate.
        this.progressBar = new ProgressBar(getContext(), null, 16842872);
        this.progressBar.setVisibility(View.INVISIBLE);
        int progressbarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.gridadpaterview_progressbar_height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, progressbarHeight);
        params.gravity = Gravity.CENTER;
        addView(this.progressBar, params);
    }

    public void setEnableAnimation(boolean enableAnimation) {
        this.animationEnabled = enableAnimation;
    }

    @Override // com.quabevik.aqua.launcher.view.FixedGridAdapterView
    public void refreshPages() {
        this.loadedPages = 0;
        // Steps still pending from an earlier run are dropped so two loading loops never run at
        // once.
        removeCallbacks(this.progressRunnable);
        removeCallbacks(this.finishRunnable);
        this.progressBar.setVisibility(View.VISIBLE);
        View pagedView = getPagedView();
        if (pagedView != null) {
            pagedView.setVisibility(View.INVISIBLE);
        }
        View pageIndicatorView = getPageIndicatorView();
        if (pageIndicatorView != null) {
            pageIndicatorView.setVisibility(View.INVISIBLE);
        }
        postDelayed(this.progressRunnable, 0L);
    }
}
