/*
 * Finishes a widget add that the drawer presenter started. When the bind result arrives, it places
 * the widget for the captured drop request on the captured desktop panel. When configuration
 * finishes, it clears the presenter's add-in-progress flag.
 */
package com.quabevik.aqua.launcher.app;

import com.quabevik.appwidget.LauncherAppWidgetProviderInfo;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;

public class AppWidgetBindCallback extends com.quabevik.aqua.launcher.app.appwidget.AppWidgetBinder.NoOpAppWidgetListener {
    public final AppDrawerPresenter.DropRequest pending;
    public final DesktopPanelView panel;
    public final AppDrawerPresenter outer;

    public AppWidgetBindCallback(AppDrawerPresenter outer, AppDrawerPresenter.DropRequest item, DesktopPanelView currentPanel) {
        this.outer = outer;
        this.pending = item;
        this.panel = currentPanel;
    }

    @Override
    public void onConfigureFinished(int allowedSize) {
        outer.addInProgress = false;
    }

    @Override
    public void onWidgetResult(int requested, LauncherAppWidgetProviderInfo info, int width, String text, String otherText) {
        outer.addWidgetToDesktop(pending, panel, requested, info);
    }
}
