/*
 * Only the three labels and the preview image differ from the clock provider; all other behaviour
 * comes from ClockAppWidgetProvider unchanged.
 */
package com.quabevik.appwidget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.quabevik.aqua.launcher.buzzhome.R;

/**
 * The battery widget: the clock widget's provider under its own component and battery labels.
 */
public class BatteryAppWidgetProvider extends ClockAppWidgetProvider {

    @Override
    public String getComparableLabel(Context context) {
        // All three label methods return the same string, so the sort key, the list label and the
        // widget name always match.
        return context.getResources().getString(R.string.widget_tab_name_battery);
    }

    @Override
    public String getWidgetLabel(Context context) {
        return context.getResources().getString(R.string.widget_tab_name_battery);
    }

    @Override
    public String getAppWidgetName(Context context) {
        return context.getResources().getString(R.string.widget_tab_name_battery);
    }

    @Override
    public Drawable getPreviewDrawable(Context context) {
        // The preview shown in the widget lists.
        return context.getResources().getDrawable(R.drawable.ic_buzzhomewidget_battery);
    }
}
