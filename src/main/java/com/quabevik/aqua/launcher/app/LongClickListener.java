/*
 * Handles long presses on two kinds of target. Kind 1 forwards the pressed view to an app drawer
 * adapter's action listener and consumes the event. Every other kind treats the target as the
 * all-apps grid. Outside hidden-apps mode it gives a haptic pulse. If the current page has a free
 * cell, it puts an invisible placeholder view into the first free slot and posts a folder-menu
 * runnable. That branch returns false, so the press is not consumed.
 */
package com.quabevik.aqua.launcher.app;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppsRecyclerAdapter;
import com.quabevik.aqua.launcher.app.view.appdrawer.ShowFolderMenuRunnable;
import com.quabevik.common.util.TimberLog;

import kotlin.jvm.internal.Intrinsics;
import app.ads.AppUtils2;

/**
 * Long-click handler that switches on kind. The target must match the cast of the chosen branch.
 * Kind 0 (home background long press, merged by R8) is left out: nothing constructs it.
 */
public final class LongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final Object target;

    public LongClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (kind) {
            case 1:
                AppsRecyclerAdapter appsRecyclerAdapter = (AppsRecyclerAdapter)target;
                final int viewType = AppsRecyclerAdapter.HeaderViewHolder.viewType;
                Intrinsics.checkNotNullParameter(appsRecyclerAdapter, "this$0");
                AppsRecyclerAdapter.AppDrawerActionListener appDrawerActionListener = appsRecyclerAdapter.getListener();
                if (appDrawerActionListener != null) {
                    Intrinsics.checkNotNullExpressionValue(view, "it");
                    appDrawerActionListener.onItemLongClick(view);
                }
                // The press is consumed even when the adapter has no listener set.
                return true;
            default:
                AllAppsView allAppsView = (AllAppsView) target;

                if (!allAppsView.hiddenAppsMode) {
                    AppUtils2.hapticPulse(view);
                    // Capacity is rows times columns. For example, 4 rows by 5 columns gives 20
                    // cells, and with 20 children only the haptic pulse happens.
                    if (allAppsView.getCurrentView().getChildCount() < allAppsView.getNumRows()*allAppsView.getNumColumns()) {
                        // The first free slot is the index just past the last child.
                        int dropDestIndex = allAppsView.getCurrentView().getChildCount();

                        // The placeholder already sits at the drop position when this stays true
                        boolean alreadyPlaced = false;
                        // The placeholder is created once and reused on later presses.
                        if (allAppsView.tempChildView == null) {
                            allAppsView.tempChildView = new View(allAppsView.getContext());
                            allAppsView.tempChildView.setBackgroundColor(Color.BLACK);
                            allAppsView.tempChildView.setVisibility(View.INVISIBLE);
                        } else if (allAppsView.getCurrentView().indexOfChild(allAppsView.tempChildView) == dropDestIndex) {
                            alreadyPlaced = true;
                        } else {
                            // If the placeholder already sits in this page, removing it shifts the
                            // end back by one. For example, 7 children including the placeholder
                            // gives index 7, which becomes 6, the new end after removal.
                            if (allAppsView.tempChildView.getParent() == allAppsView.getCurrentView())
                                --dropDestIndex;
                            // A view can belong to only one parent, and addView throws for a child
                            // that still has one, so the placeholder is detached first.
                            if (allAppsView.tempChildView.getParent() instanceof ViewGroup)
                                ((ViewGroup) allAppsView.tempChildView.getParent()).removeView(allAppsView.tempChildView);
                        }
                        if (!alreadyPlaced) {
                            TimberLog.d("AllAppsView", "dropIndex : " + dropDestIndex);
                            if (dropDestIndex >= 0)
                                allAppsView.getCurrentView().addView(allAppsView.tempChildView, dropDestIndex);
                        }

                        // Posting runs the folder-menu step later on the view's message queue,
                        // after this layout change.
                        allAppsView.post(new ShowFolderMenuRunnable(allAppsView, 1));
                    }
                }
                return false;
        }
    }
}
