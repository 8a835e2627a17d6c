/*
 * Runs one of two UI updates on an AllAppsNewView, picked by which. Case 0 reveals the app list
 * and hides the progress bar, but only when neither the visibility list nor the drop-drag view is
 * on screen. Any other value sets the view model's search bar to the SEARCH status. A missing view
 * or view model turns that step into a no-op.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.quabevik.aqua.launcher.app.appwidget.SearchBarViewStatus;

public final class SearchBarUpdateRunnable implements Runnable {
    public final int which;
    public final AllAppsNewView allAppsNewView;

    public SearchBarUpdateRunnable(AllAppsNewView allAppsNewView, int which) {
        this.which = which;
        this.allAppsNewView = allAppsNewView;
    }

    @Override
    public final void run() {
        boolean visibilityListShown;
        switch (this.which) {
            case 0:
                AllAppsNewView allAppsNewView = this.allAppsNewView;
                ViewGroup visibilityListView = allAppsNewView.visibilityListView;
                boolean dropDragShown = true;
                // A null visibility list counts as not shown, and so does one that is INVISIBLE or
                // GONE.
                if (!(visibilityListView == null || visibilityListView.getVisibility() != View.VISIBLE)) {
                    visibilityListShown = true;
                } else {
                    visibilityListShown = false;
                }
                // show the list only when neither overlay is visible
                if (!visibilityListShown) {
                    ViewGroup dropDragView = allAppsNewView.dropDragView;
                    // The same rule applies to the drop-drag view: null or not VISIBLE means it
                    // does not block the list.
                    if (dropDragView == null || dropDragView.getVisibility() != View.VISIBLE) {
                        dropDragShown = false;
                    }
                    if (!dropDragShown) {
                        ProgressBar progressBar = allAppsNewView.progressBar;
                        if (progressBar != null) {
                            // INVISIBLE, so the bar keeps its layout space while hidden.
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        // allAppsView here is the AllAppsNewView's list container, a ViewGroup,
                        // not the AllAppsView class.
                        ViewGroup allAppsView = allAppsNewView.allAppsView;
                        if (allAppsView != null) {
                            allAppsView.setVisibility(View.VISIBLE);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                AppDrawerViewModel appDrawerViewModel = this.allAppsNewView.viewModel;
                if (appDrawerViewModel != null) {
                    // Every value of which other than 0 ends up here.
                    appDrawerViewModel.setSearchBarStatus(SearchBarViewStatus.SEARCH);
                    return;
                }
                return;
        }
    }
}
