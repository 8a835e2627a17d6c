/*
 * Finishes placing a newly bound widget at a drop target. On a result, it builds a widget item
 * from the id and the provider name resolved with the desktop's context. It gives the item the
 * drop location's cell and span and adds it to the current page's panel model. It then saves the
 * item, adds its view and tells the desktop binding is finished.
 */
package com.quabevik.aqua.launcher.app.view;

import android.view.ViewGroup;

import com.quabevik.appwidget.LauncherAppWidgetProviderInfo;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.appwidget.AppWidgetBinder;
import com.quabevik.aqua.launcher.model.AbsItemContainer;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.model.Panel;

public class PagePlacedWidgetListener extends AppWidgetBinder.NoOpAppWidgetListener {
    public final DesktopView desktop;
    public final DesktopView.DropState target;
    
    public PagePlacedWidgetListener(final DesktopView view, final DesktopView.DropState g) {
        super();
        desktop = view;
        target = g;
    }
    
    @Override
    public void onConfigureFinished(final int n) {
        desktop.onWidgetBindFinished();
    }
    
    @Override
    public void onWidgetResult(final int n, final LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo, final int n2, final String s, final String s2) {
        final CellItem appWidgetItem = new AppWidgetItem(n, launcherAppWidgetProviderInfo.getProviderName(desktop.getContext()));
        final DesktopView.DropState target = this.target;
        // The item goes on whichever page is current when the result arrives, and that page's tag
        // is cast to Panel.
        final ViewGroup currentPageView = desktop.getCurrentPageView();
        final AbsItemContainer panel = (Panel)currentPageView.getTag();
        final CellRect dropLocation = target.dropLocation;
        final int cellX = dropLocation.getCellX();
        final int cellY = dropLocation.getCellY();
        final int spanX = dropLocation.getSpanX();
        final int spanY = dropLocation.getSpanY();
        // Position and size are copied as they are. A drop at cell (1, 2) spanning 2 by 2 gives
        // the same rectangle.
        appWidgetItem.getCellRect().moveTo(cellX, cellY);
        appWidgetItem.getCellRect().resize(spanX, spanY);
        panel.addChild(appWidgetItem);
        LauncherApplication.getInstance2().getItemDao().save(appWidgetItem);
        currentPageView.addView(desktop.createItemView(appWidgetItem));
        desktop.onWidgetBindFinished();
    }
}
