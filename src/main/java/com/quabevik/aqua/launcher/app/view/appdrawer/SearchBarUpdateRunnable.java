package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.quabevik.aqua.launcher.app.appwidget.SearchBarViewStatus;

/**
 * which 0 shows the app list if no overlay is visible. Any other value sets the view model's
 * search bar status to SEARCH.
 */
public final class SearchBarUpdateRunnable implements Runnable {
    public final int which;
    public final AllAppsNewView allAppsNewView;

    public SearchBarUpdateRunnable(AllAppsNewView allAppsNewView, int i) {
        this.which = i;
        this.allAppsNewView = allAppsNewView;
    }

    @Override
    public final void run() {
        boolean z;
        switch (this.which) {
            case 0:
                AllAppsNewView allAppsNewView = this.allAppsNewView;
                ViewGroup viewGroup = allAppsNewView.visibilityListView;
                boolean z3 = true;
                // An overlay counts as showing only when it exists and is VISIBLE (0). A null or
                // hidden overlay does not block the list.
                if (!(viewGroup == null || viewGroup.getVisibility() != View.VISIBLE)) {
                    z = true;
                } else {
                    z = false;
                }
                // show the list only when neither overlay is visible
                if (!z) {
                    ViewGroup viewGroup2 = allAppsNewView.dropDragView;
                    if (viewGroup2 == null || viewGroup2.getVisibility() != View.VISIBLE) {
                        z3 = false;
                    }
                    if (!z3) {
                        ProgressBar progressBar = allAppsNewView.progressBar;
                        if (progressBar != null) {
                            // INVISIBLE, so the bar keeps its layout space while hidden.
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        ViewGroup viewGroup3 = allAppsNewView.allAppsView;
                        if (viewGroup3 != null) {
                            viewGroup3.setVisibility(View.VISIBLE);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                AllAppsNewView allAppsNewView2 = this.allAppsNewView;
                AppDrawerViewModel appDrawerViewModel = allAppsNewView2.viewModel;
                // Without a view model this does nothing.
                if (appDrawerViewModel != null) {
                    appDrawerViewModel.setSearchBarStatus(SearchBarViewStatus.SEARCH);
                    return;
                }
                return;
        }
    }
}
