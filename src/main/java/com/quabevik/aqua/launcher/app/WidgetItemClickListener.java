/*
 * Handles a tap on one entry in a widget group's detail list. It resets the detail popup and reads
 * the preview and provider info for the tapped position. Then it either binds the widget at once
 * with the supplied listener, or stores both values on the pending drop request, animates the
 * drawer popup out and starts panel selection. In the second case the user picks the panel that
 * receives the widget.
 */
package com.quabevik.aqua.launcher.app;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.quabevik.appwidget.LauncherAppWidgetProviderInfo;
import com.quabevik.aqua.launcher.app.view.AbstractFolderDetailView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppWidgetGroupDetailView;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;

import java.util.Objects;

public final class WidgetItemClickListener implements FixedGridAdapterView.OnListItemClickListener {

    public final AppDrawerPresenter.DropRequest pendingItem;
    public final com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetListEntry widgetProvider;
    public final com.quabevik.aqua.launcher.app.appwidget.AppWidgetBinder.NoOpAppWidgetListener bindCallback;
    public final boolean addToDesktop;

    public final AppDrawerPresenter.OwnerHolder ownerHolder;
    public final AppWidgetGroupDetailView detailView;

    public WidgetItemClickListener(AppDrawerPresenter.OwnerHolder ownerHolder, AppWidgetGroupDetailView detailView,
            com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetListEntry widgetProvider,
            boolean addToDesktop, AppDrawerPresenter.DropRequest pendingItem,
            com.quabevik.aqua.launcher.app.appwidget.AppWidgetBinder.NoOpAppWidgetListener bindCallback) {
        this.ownerHolder = ownerHolder;
        this.detailView = detailView;
        this.widgetProvider = widgetProvider;
        this.addToDesktop = addToDesktop;
        this.pendingItem = pendingItem;
        this.bindCallback = bindCallback;
    }

    @Override
    public final void onItemClick(View view, int position) {
        AppDrawerPresenter.OwnerHolder ownerHolder = this.ownerHolder;
        AbstractFolderDetailView detailView = this.detailView;
        com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetListEntry widgetProvider = this.widgetProvider;
        boolean addToDesktop = this.addToDesktop;
        AppDrawerPresenter.DropRequest pendingItem = this.pendingItem;
        com.quabevik.aqua.launcher.app.appwidget.AppWidgetBinder.NoOpAppWidgetListener noOpAppWidgetListener = this.bindCallback;

        Objects.requireNonNull(ownerHolder);

        detailView.resetPopup();
        Drawable itemPreview = widgetProvider.getPreview(position);
        LauncherAppWidgetProviderInfo providerInfo = widgetProvider.getProviderInfo(position);
        if (!addToDesktop) {
            // In this path the drop request is left untouched, and the bind result goes to the
            // supplied listener.
            ownerHolder.presenter.bindWidget(providerInfo, noOpAppWidgetListener);
            return;
        }
        // The drop request must carry the preview and provider info before panel selection starts,
        // because panel selection receives this same request object.
        pendingItem.previewDrawable = itemPreview;
        pendingItem.providerInfo = providerInfo;
        AppDrawerPresenter.animatePopupOut(ownerHolder.presenter);
        AppDrawerPresenter appDrawerPresenter = ownerHolder.presenter;
        // A tap on a panel is then handled by the presenter's button click listener.
        appDrawerPresenter.dragController.startPanelSelection(pendingItem, appDrawerPresenter.buttonClickListener, null);
    }
}
