package jp.co.weltalin.android.customlog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.quabevik.appwidget.AppWidgetUpdateReceiver;

/**
 * Asks the widgets that draw the search badge to redraw after the badge flag changed.
 */
public final class BadgeNotifier {

    private BadgeNotifier() {
    }

    /**
     * Sends the widget update broadcast to AppWidgetUpdateReceiver, which redraws every widget
     * held by AppWidgetViewManager; the search widget reads the badge flag while it is drawn.
     */
    public static void refreshBadgeWidgets(Context context) {
        Intent intent = new Intent(AppWidgetUpdateReceiver.ACTION_UPDATE);
        intent.setComponent(new ComponentName(context, AppWidgetUpdateReceiver.class));
        context.sendBroadcast(intent);
    }
}
