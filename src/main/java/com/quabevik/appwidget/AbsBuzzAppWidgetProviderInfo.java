package com.quabevik.appwidget;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A widget built into the launcher: a receiver that serves the widget's config-data broadcasts
 * and describes the widget to the widget lists. It has no system AppWidgetProviderInfo (null
 * here), and AppWidgetConfigureActivity chooses what the widget shows.
 */
public abstract class AbsBuzzAppWidgetProviderInfo extends BaseWidgetReceiver implements LauncherAppWidgetProviderInfo {

    public abstract String getComparableLabel(Context context);

    public abstract String getAppLabel(Context context);

    public abstract String getWidgetLabel(Context context);

    public abstract Drawable getAppDrawable(Context context);

    @Override
    public AbsBuzzAppWidgetProviderInfo getBuzzAppWidgetProviderInfo() {
        return this;
    }

    @Override
    public boolean isBuzzAppWidgetProviderInfo() {
        return true;
    }

    @Override
    public AppWidgetProviderInfo getAppWidgetProviderInfo() {
        return null;
    }

    @Override
    public ComponentName getConfiguration(Context context) {
        return new ComponentName(context, AppWidgetConfigureActivity.class);
    }

    /** The launcher places built-in widgets itself, so new source bounds need nothing here. */
    @Override
    public void onChangeSourceBounds(Context context, int appWidgetId, Rect sourceBounds) {
    }
}
