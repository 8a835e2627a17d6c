/*
 * Runnable whose kind picks the action: kind 0 shows the clock provider's config error, and any
 * other kind redraws every held widget through AppWidgetViewManager.refreshAll, which skips while
 * the battery level is 0.
 */
package com.quabevik.appwidget;

import android.content.Context;

public final class WidgetRefreshTask implements Runnable {
    public final int kind;
    public final Context context;

    public WidgetRefreshTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ClockAppWidgetProvider.showSetConfigError(this.context);
                return;
            default:
                Context context = this.context;
                int i = AppWidgetHelper.BatteryReceiver.code;
                AppWidgetViewManager.getInstance(context).refreshAll();
                return;
        }
    }
}
