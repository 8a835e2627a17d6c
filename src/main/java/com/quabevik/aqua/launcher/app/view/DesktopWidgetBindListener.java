package com.quabevik.aqua.launcher.app.view;

import android.view.View;

import com.quabevik.appwidget.LauncherAppWidgetProviderInfo;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.appwidget.AppWidgetBinder;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.CellRect;

/**
 * Finishes a widget drop on the desktop once the widget has been bound (and configured): the
 * bound widget is placed at the drop location on the drop page and saved. Every outcome ends the
 * pending bind through DesktopView.onWidgetBindFinished.
 */
public final class DesktopWidgetBindListener extends AppWidgetBinder.NoOpAppWidgetListener {
    public final DesktopView desktopView;
    public final DesktopView.DropState dropState;

    public DesktopWidgetBindListener(DesktopView desktopView, DesktopView.DropState dropState) {
        this.desktopView = desktopView;
        this.dropState = dropState;
    }

    @Override
    public void onWidgetResult(int appWidgetId, LauncherAppWidgetProviderInfo appWidget, int reason, String category, String widgetId) {
        DesktopPanelView panelView = desktopView.getPanelAt(dropState.dropPage);
        if (panelView != null) {
            AppWidgetItem item = new AppWidgetItem(appWidgetId, appWidget.getProviderName(desktopView.getContext()));
            item.setCellRect(new CellRect(dropState.dropLocation));
            View view = desktopView.createItemView(item);
            if (view != null) {
                desktopView.placeItemView(panelView, dropState.dropLocation.getCellX(), dropState.dropLocation.getCellY(), view, true);
                LauncherApplication.getInstance2().getItemDao().save(item);
            }
        }
        desktopView.onWidgetBindFinished();
    }

    @Override
    public void onConfigureFinished(int reason) {
        desktopView.onWidgetBindFinished();
    }

    @Override
    public void onWidgetError(int appWidgetId, android.appwidget.AppWidgetProviderInfo appWidget, int reason) {
        desktopView.onWidgetBindFinished();
    }
}
