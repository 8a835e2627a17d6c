/*
 * A Function1 whose integer kind decides how its target and single argument are cast and what it
 * does. Its kinds cover the app dialog's title lookup error, a component membership test against a
 * badge tracker, storing a pending entry on an activity, copying extra data bytes onto loaded
 * widgets, and handing a color list to the wallpaper search category view. Every kind returns Unit
 * except kind 2, which returns a Boolean.
 */
package com.quabevik.aqua.launcher.app;

import android.content.ComponentName;

import com.quabevik.appwidget.BackgroundTask;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioColorResponse;
import com.quabevik.aqua.launcher.app.brinelor.FenrevioEntry;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperBrowserCategoryView;
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperSearchFragment;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.Workspace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.infobadge.ContainerBadgeTracker;
import kotlin.jvm.functions.Function1;
import logging.ErrorLogger;

public final class WidgetState implements Function1 {
    public final int kind;
    public final Object target;

    public WidgetState(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            // Kind 0 is the error path of the title lookup in BriroZoAppDialog. It schedules
            // BackgroundTask kind 4 on the dialog before logging the throwable.
            case 0:
                BriroZoAppDialog briroZoAppDialog = (BriroZoAppDialog) target;
                Throwable error = (Throwable) obj;
                Objects.requireNonNull(briroZoAppDialog);
                briroZoAppDialog.subscribeTask(new BackgroundTask(briroZoAppDialog, 4));
                ErrorLogger.logError(error);
                return kotlin.Unit.INSTANCE;
            case 2:
                ContainerBadgeTracker containerBadgeTracker = (ContainerBadgeTracker) target;
                ComponentName componentName = (ComponentName) obj;
                // Callers read this result: it is true when the tracker's component set contains
                // the given name.
                return containerBadgeTracker.componentNames.contains(componentName);
            case 3:
                ((BrineLorActivity)target).pendingFenrevio = (FenrevioEntry) obj;
                return kotlin.Unit.INSTANCE;
            case 4:
                // The target maps each desktop widget to its loaded widget, and the argument maps
                // desktop widgets to byte arrays. Each desktop widget with a loaded counterpart
                // has its bytes copied into that counterpart's extra data. For example, if only
                // key A of keys A and B is in the target map, only A's loaded item is updated.
                Map map = (Map) target;
                HashMap bindingWidgets = (HashMap) obj;
                Set<AppWidgetItem> keys = bindingWidgets.keySet();
                for (AppWidgetItem desktopWidget : keys) {
                    AppWidgetItem loadedWidget = (AppWidgetItem) map.get(desktopWidget);
                    if (loadedWidget != null) {
                        loadedWidget.getFakeData().setExtraDatas((byte[]) bindingWidgets.get(desktopWidget));
                    }
                }
                return kotlin.Unit.INSTANCE;
            // Every kind not listed above, including 1, lands here and treats the target as a
            // wallpaper search fragment.
            default:
                WallpaperSearchFragment wallpaperSearchFragment = (WallpaperSearchFragment) target;
                FenrevioColorResponse.FenrevioColorListResponse wallpaperColorResponse = (FenrevioColorResponse.FenrevioColorListResponse) obj;
                Objects.requireNonNull(wallpaperSearchFragment);
                // A null response, or a category view that does not exist yet, leaves the screen
                // unchanged.
                if (wallpaperColorResponse != null) {
                    WallpaperBrowserCategoryView categoryView = wallpaperSearchFragment.categoryView;
                    if (categoryView != null) {
                        categoryView.showColorCategories(wallpaperColorResponse);
                        return kotlin.Unit.INSTANCE;
                    }
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
