/*
 * Process-wide holder for the built-in widgets' shared stores, preferences and broadcast listener.
 * getInstance builds one helper on the application context. Its constructor registers a receiver
 * for time ticks, time and time-zone changes and battery changes, then opens the bind-info and
 * config DAOs at once, while the widget client and file store are made on first get. The receiver
 * hands each broadcast to the general executor. refresh and removeWidgetsForUri send redraws
 * through AppWidgetViewManager's singleton. Battery level and user role are read from preferences
 * on every call rather than cached.
 */
package com.quabevik.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quabevik.appwidget.font.FontListManager;
import com.quabevik.common.util.PrefsHelper;
import com.quabevik.common.util.ThreadPoolManager;

import app.widget3.WidgetFiles;
import com.quabevik.aqua.homepackbuzz.client.android.HomepackbuzzWidgetClient;
import app.widget2.WidgetBindInfo;
import app.widget2.WidgetBindInfoDao;
import app.widget2.WidgetConfigDao;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.saloon.preference.PrefsKey;

public class AppWidgetHelper {
    public static final String TAG = AppWidgetHelper.class.getSimpleName();

    /**
     * Volatile so the double-checked getInstance hands other threads a fully built helper.
     */
    public static volatile AppWidgetHelper instance = null;

    /**
     * Application context, so the singleton holds no activity.
     */
    public final Context context;
    public HomepackbuzzWidgetClient dataStore;

    // 위젯 바인드 정보 저장소
    public WidgetBindInfoDao database;

    // 위젯 컨피그 저장소
    public WidgetConfigDao widgetStore;

    // 위젯 파일 저장소
    public WidgetFiles repository;

    public FontListManager font = null;

    public boolean initialized = false;
    /** Set while the home screen is started (LauncherActivityLifecycleCallbacks). */
    public boolean started = false;
    public boolean receiverRegistered = false;

    /** Time of the last time-tick refresh, and the last battery percentage seen (0 until one). */
    public long lastUpdateMillis = 0L;
    public int lastLevel = 0;

    /**
     * Bound to the main looper, so runnables posted to it run on the UI thread.
     */
    public final Handler handler;

    /**
     * Stored battery percentage with default 0; AppWidgetViewManager.refreshAll reads 0 as "no
     * reading yet" and skips the redraw.
     */
    public final static PrefsHelper.IntKey batteryLevelKey = new PrefsHelper.IntKey(PrefsKey.APPWIDGET_BATTERY_LEVEL, 0);
    /**
     * Role string with default null; isDesigner answers false while it is unset.
     */
    public final PrefsHelper.StringKey userRoleKey = new PrefsHelper.StringKey(PrefsKey.APPWIDGET_USER_ROLE, null);
    /**
     * Launcher preference; while it is true, updateView adds a badge over search widgets.
     */
    public final static PrefsHelper.BoolKey showBadgeKey = com.quabevik.aqua.launcher.app.LauncherPrefsKeys.WeeklyBuzzWordPrefs.HAS_NEW_STATUS_FOR_SEARCH_BADGE;

    /**
     * Registration sits in a try, so a failing registerReceiver leaves receiverRegistered false
     * and construction still finishes.
     */
    public AppWidgetHelper(Context context) {
        this.context = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        // 시간 및 배터리 변화 알림수신
        if (!receiverRegistered) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIME_TICK);
                filter.addAction(Intent.ACTION_TIME_CHANGED);
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
                // battery intent right after registering. timeReceiver is already set here because
                // field initializers run before the constructor body.
                this.context.registerReceiver(timeReceiver, filter);
                receiverRegistered = true;
            } catch (Exception e) {
                // ignore
            }
        }
        // Both DAOs are created eagerly; the synchronized getters then return these same objects.
        getDatabase();
        getWidgetStore();
    }

    /**
     * Double-checked locking on the class; the context matters only on the first call, and later
     * callers' contexts are ignored.
     */
    public static AppWidgetHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AppWidgetHelper.class) {
                if (instance == null) {
                    instance = new AppWidgetHelper(context);
                }
            }
        }
        return instance;
    }

    public int getBatteryLevel() {
        // Reads the preference on each call, so it reflects the last value stored, or 0 before any
        // is stored.
        return batteryLevelKey.getValue(context);
    }

    /**
     * Created on first use under the helper's own monitor, the same lock that getDatabase and
     * getWidgetStore take.
     */
    public HomepackbuzzWidgetClient getDataStore() {
        if (dataStore == null) {
            synchronized (this) {
                if (dataStore == null) {
                    dataStore = new HomepackbuzzWidgetClient(context);
                }
            }
        }
        return dataStore;
    }

    /**
     * Normally returns the DAO the constructor already made; the null check covers use before
     * that.
     */
    public synchronized WidgetBindInfoDao getDatabase() {
        if (database == null) {
            database = new WidgetBindInfoDao(context);
        }
        return database;
    }

    public synchronized WidgetConfigDao getWidgetStore() {
        if (widgetStore == null) {
            widgetStore = new WidgetConfigDao(context);
        }
        return widgetStore;
    }

    public WidgetFiles getRepository() {
        if (repository == null) {
            synchronized (this) {
                if (repository == null) {
                    repository = new WidgetFiles(context);
                }
            }
        }
        return repository;
    }

    public boolean isDesigner() {
        final String role = userRoleKey.getValue(context);
        // TextUtils.equals accepts null, so an unset role gives false; only the exact strings
        // "DESIGNER" or "MANAGER" give true.
        return TextUtils.equals(role, "DESIGNER") || TextUtils.equals(role, "MANAGER");
    }

    /**
     * Collects every bind row whose uri equals the given one while holding the DAO's lock, then
     * reloads each widget after the lock is released.
     */
    public void removeWidgetsForUri(Context context, String uri) {
        WidgetBindInfoDao database = getDatabase();
        List<WidgetBindInfo> widgets;
        synchronized (database) {
            widgets = new ArrayList<>();
            String[] args = {uri};
            SQLiteDatabase db = database.database;
            if (db != null) {
                // The uri is passed as a bound argument to "uri=?", not spliced into the SQL; with
                // a null db the list stays empty and nothing is reloaded.
                Cursor cursor = db.query("widget_bind_info", null, "uri=?", args, null, null, null);
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            widgets.add(database.readBindInfo(cursor));
                        }
                    } catch (Throwable t) {
                        // 커서를 닫은 뒤 예외를 다시 던짐
                        kotlin.io.CloseableKt.closeFinally(cursor, t);
                        throw t;
                    }
                    // Normal path: closes the cursor with no pending error.
                    kotlin.io.CloseableKt.closeFinally(cursor, null);
                }
            }
        }
        // Reloads with download false, so each widget loads from its asset or stored config file,
        // or starts an async download when it has neither.
        for (WidgetBindInfo widget : widgets) {
            // 위젯 다시 로딩
            AppWidgetViewManager.getInstance(context).reloadWidget(widget.appWidgetId, false);
        }
    }

    /** Redraws every widget the view manager holds, as a battery or time change does. */
    public void refresh() {
        // Does nothing while the stored battery level is 0.
        AppWidgetViewManager.getInstance(context).refreshAll();
    }

    public final BroadcastReceiver timeReceiver = new BatteryReceiver(this);

    public static class BatteryReceiver extends BroadcastReceiver {
        /**
         * Read by WidgetRefreshTask's refresh branch.
         */
        public static final int code = 0;

        /** The helper whose battery level and refresh time this receiver keeps. */
        public final AppWidgetHelper owner;

        /**
         * Keeps its owner so the queued work can reach the helper's fields.
         */
        public BatteryReceiver(AppWidgetHelper owner) {
            this.owner = owner;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // No work is done on the broadcast thread itself; a task built from this receiver, the
            // intent and the context is queued on the general executor.
            ThreadPoolManager.getGeneralExecutor().execute(new androidx.room.v_2(this, intent, context, 1));
        }
    }
}
