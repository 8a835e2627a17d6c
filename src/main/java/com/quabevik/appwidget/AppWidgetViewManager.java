/*
 * Keeps one WidgetHolder per widget id and drives its loading, drawing and teardown. Holders are
 * made on demand by updateWidget and reloadWidget, and every map access holds the widgetViews
 * monitor. removeWidget also deletes the id's row from the bind table. refreshAll redraws the held
 * widgets, and reloadWidgets loads their configs again first.
 */
package com.quabevik.appwidget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quabevik.appwidget.BuzzHomeAppWidgetManager.WidgetHolder;

import app.widget2.WidgetBindInfoDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppWidgetViewManager {
    public static volatile AppWidgetViewManager instance;

    /**
     * Keyed by widget id; its own monitor guards every read and write.
     */
    public final Map<Integer, WidgetHolder> widgetViews = new HashMap<>();
    public final Context context;
    public final AppWidgetHelper helper;

    public AppWidgetViewManager(Context context) {
        this.context = context.getApplicationContext();
        // May build the helper singleton, which registers the time and battery receiver.
        helper = AppWidgetHelper.getInstance(context);
        int targetWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public static AppWidgetViewManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppWidgetViewManager.class) {
                if (instance == null)
                    instance = new AppWidgetViewManager(context);
            }
        }
        return instance;
    }


    /**
     * Unlike reloadWidget, this ends with refresh, which leaves search widgets alone and may open
     * the config activity when no data loads.
     */
    public void updateWidget(int widgetId) {
        synchronized (widgetViews) {
            // 먼저 위젯 객체를 만든다.
            WidgetHolder viewData = null;
            if (widgetViews.containsKey(widgetId)) {
                viewData = widgetViews.get(widgetId);
            } else {
                viewData = new WidgetHolder(this.context, widgetId);
                widgetViews.put(widgetId, viewData);
            }
            viewData.loadWidgetData(false);
            viewData.refresh();
        }
    }

    /**
     * Releases the holder's data and renderer, queues final work on the main thread, then deletes
     * the bind row; the row is deleted even when no holder exists.
     */
    public void removeWidget(int widgetId) {
        synchronized (widgetViews) {
            // 위젯 객체 정리
            if (widgetViews.containsKey(widgetId)) {
                WidgetHolder widget = widgetViews.remove(widgetId);
                if (widget.widgetData != null) {
                    widget.widgetData.deleteResorce();
                    widget.widgetData = null;
                }
                if (widget.renderer != null) {
                    widget.renderer.releaseResources();
                    widget.renderer = null;
                }

                // Queues a TaggedRunnable of kind 0 for the holder on its main-thread handler,
                // after data and renderer are already null.
                widget.handler.post(new TaggedRunnable(widget, 0));
            }

            // 데이터베이스에서 위젯아이디 정리
            WidgetBindInfoDao database = AppWidgetHelper.getInstance(context).getDatabase();
            synchronized (database) {
                SQLiteDatabase db = database.database;
                if (db != null) {
                    // Deletes every row with this id, passing the id as a string argument.
                    db.delete("widget_bind_info", "appwidget_id=?", new String[]{String.valueOf(widgetId)});
                }
            }
        }
    }

    public void refreshAll() {
        // 배터리 레벨이 0이면 갱신하지 않음
        if (helper.getBatteryLevel() == 0) {
            return;
        }

        synchronized (widgetViews) {
            Collection<WidgetHolder> values = widgetViews.values();
            for (WidgetHolder view : values) {
                // updateView loads data first for a holder that has none.
                view.updateView();
            }
        }
    }

    /** Loads the data of every widget held here again and redraws it. */
    public void reloadWidgets() {
        List<Integer> widgetIds;
        synchronized (widgetViews) {
            // Keys are copied under the lock and reloaded outside it; an id removed in between is
            // created again by reloadWidget.
            widgetIds = new ArrayList<>(widgetViews.keySet());
        }
        for (int widgetId : widgetIds) {
            reloadWidget(widgetId, false);
        }
    }

    /**
     * With download true, loadWidgetData skips the stored config file, so a widget without an
     * asset goes straight to the async download.
     */
    public void reloadWidget(int widgetId, boolean download) {
        synchronized (widgetViews) {
            WidgetHolder viewData = null;
            if (widgetViews.containsKey(widgetId)) {
                viewData = widgetViews.get(widgetId);
            } else {
                viewData = new WidgetHolder(context, widgetId);
                widgetViews.put(widgetId, viewData);
            }

            viewData.loadWidgetData(download);
            viewData.updateView();
        }
    }
}
