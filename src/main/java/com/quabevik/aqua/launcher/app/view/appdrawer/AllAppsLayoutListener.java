/*
 * Prepares each grid page that the all-apps pager creates by attaching a layout-change animator
 * and a long-click listener tied to the all-apps view.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.FixedGridLayout;
import com.quabevik.aqua.launcher.view.LayoutChangeAnimator;
import com.quabevik.aqua.launcher.app.LongClickListener;

import java.util.Objects;

public final class AllAppsLayoutListener implements FixedGridAdapterView.OnPageItemClickListener, FixedGridAdapterView.OnPagedViewCreateListener {
    public final AllAppsView allAppsView;

    public AllAppsLayoutListener(AllAppsView allAppsView) {
        this.allAppsView = allAppsView;
    }

    @Override
    public void onGridLayoutCreated(FixedGridLayout fixedGridLayout) {
        AllAppsView allAppsView2 = allAppsView;
        // Throws NullPointerException before touching the grid when built with a null view.
        Objects.requireNonNull(allAppsView2);
        // A new animator is made for each grid rather than shared.
        fixedGridLayout.addOnLayoutChangeListener(new LayoutChangeAnimator());
        fixedGridLayout.setOnLongClickListener(new LongClickListener(allAppsView2, 2));
    }
}
