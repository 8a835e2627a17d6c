/*
 * Provides a clock widget for a launcher. It describes itself through labels, icons and a minimum
 * size taken from resources, and redraws a widget when a click broadcast names it. onSetConfigData
 * reads a URI from a stream, downloads a missing config file for service URIs, stores the URI with
 * its widget id in widget_bind_info, and reloads the widget. onGetConfigData writes that stored
 * URI back out. The helper and view-manager singletons are fetched lazily in onReceive, and later
 * handlers rely on them being set.
 */
package com.quabevik.appwidget;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.Toast;

import app.ads.AppUtils2;
import app.widget2.WidgetBindInfo;
import app.widget2.WidgetBindInfoDao;

import com.quabevik.aqua.launcher.buzzhome.R;

import logging.ErrorLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

import org.apache.http.util.ByteArrayBuffer;

public class ClockAppWidgetProvider extends AbsBuzzAppWidgetProviderInfo {
    public static final String ACTION_ON_CLICK = "com.quabevik.aqua.appwidget.ON_CLICK";
    private static final String TAG = "ClockAppWidgetProvider";
    private static final boolean DEBUG = false;
    /**
     * Null until init runs from onReceive; onGetConfigData reads it without a check.
     */
    private AppWidgetHelper widgetGlobal;

    private AppWidgetViewManager updater;

    /**
     * Static twin of getProviderName; that method uses the runtime class, so a subclass would
     * report its own name there.
     */
    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context.getPackageName(), ClockAppWidgetProvider.class.getName());
    }

    @Override
    public ComponentName getProviderName(Context context) {
        return new ComponentName(context.getPackageName(), this.getClass().getName());
    }

    /**
     * The comparable label, widget label and widget name all resolve to the same clock string.
     */
    @Override
    public String getComparableLabel(Context context) {
        return context.getResources().getString(R.string.widget_tab_name_clock);
    }

    @Override
    public String getAppLabel(Context context) {
        return context.getResources().getString(R.string.widget);
    }

    @Override
    public String getWidgetLabel(Context context) {
        return context.getResources().getString(R.string.widget_tab_name_clock);
    }

    @Override
    public Drawable getPreviewDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.ic_buzzhomewidget_all);
    }

    @Override
    public Drawable getAppDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.ic_appwidget_launcher);
    }

    @Override
    public String getAppWidgetName(Context context) {
        return context.getResources().getString(R.string.widget_tab_name_clock);
    }

    @Override
    public int getMinHeight(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.min_height);
    }

    @Override
    public int getMinWidth(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.min_width);
    }

    /*
     * 수신한 BroadCast를 적절한 위젯 액션으로 변환 후 위젯 액션 처리를 위한 메소드 호출한다.
     *
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Fills both helpers first, so onClickWidget below can use updater.
        if (widgetGlobal == null || updater == null) {
            init(context);
        }

        super.onReceive(context, intent);
        final String action = intent.getAction();

        // Intents without an action are handled only by the superclass.
        if (action != null) {
            if (ACTION_ON_CLICK.equals(action)) {
                onClickWidget(intent);
            }
        }
    }

    @Override
    public void onErrorOverSize(Context context, int resourceId) {
    }

    private void init(Context context) {
        // Each helper is fetched separately, so a partly filled instance only gets the missing
        // one.
        if (widgetGlobal == null) {
            widgetGlobal = AppWidgetHelper.getInstance(context);
        }

        if (updater == null) {
            updater = AppWidgetViewManager.getInstance(context);
        }
    }

    private static void showConfigErrorToast(Context context) {
        Toast.makeText(context, context.getString(R.string.error_while_setting_data), Toast.LENGTH_LONG).show();
    }

    private void onClickWidget(Intent intent) {
        // The widget id travels as the intent's data string, so "42" redraws widget 42; a
        // non-numeric string throws NumberFormatException out of onReceive.
        String appWidgetId = intent.getDataString();
        if (appWidgetId != null) {
            final int widgetId = Integer.valueOf(appWidgetId);
            updater.updateWidget(widgetId);
        }
    }

    @Override
    public boolean onSetConfigData(final Context context, int appWidgetId, InputStream is) {
        try {
            // available() only sizes the buffer at first; it grows as 4096-byte chunks are
            // appended, so the whole stream is read even when 0 is reported.
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(Math.max(is.available(), 0));
            byte[] chunk = new byte[4096];
            int count;
            while ((count = is.read(chunk)) != -1) {
                byteArrayBuffer.append(chunk, 0, count);
            }
            // Decoded with the platform default charset, which is the charset onGetConfigData uses
            // to write it back.
            final String uri = new String(byteArrayBuffer.toByteArray());

            // Any other URI falls through to the InvalidParameterException below.
            if (AppUtils2.isWidgetServiceUri(uri) || AppUtils2.isWidgetLocalUri(uri)) {
                final int widgetId = appWidgetId;

                // Download errors are only logged, and the binding is still saved.
                try {
                    File file = AppWidgetHelper.getInstance(context).getRepository().getConfigFile(uri);
                    // Only service URIs are fetched; a missing file for a local URI is left
                    // missing, and download progress is ignored.
                    if (!file.exists() && AppUtils2.isWidgetServiceUri(uri)) {
                        String widgetName = AppUtils2.getWidgetIdFromUri(uri);
                        AppWidgetHelper.getInstance(context).getDataStore().widgetApi.downloadWidget(widgetName, file, (cur, total) -> {
                        });
                    }
                } catch (Throwable throwable) {
                    ErrorLogger.log(throwable);
                }

                WidgetBindInfoDao db = AppWidgetHelper.getInstance(context).getDatabase();
                // Locks on the shared DAO so that inserts from different threads run one at a
                // time.
                synchronized (db) {
                    ContentValues values = new ContentValues();
                    values.put("uri", uri);
                    values.put("appwidget_id", Integer.valueOf(widgetId));

                    SQLiteDatabase sqlDatabase = db.database;
                    // With no open database the row is skipped, but the widget still reloads and
                    // true is returned.
                    if (sqlDatabase != null) {
                        sqlDatabase.insert("widget_bind_info", null, values);
                    }
                }

                AppWidgetViewManager.getInstance(context).reloadWidget(widgetId, false);
                return true;
            }

            throw new InvalidParameterException("unknown uri");

        } catch (Throwable e) {
            // Any failure, including an unknown URI, is logged and triggers a main-thread refresh
            // task with 0, and true is still returned, so this method never returns false.
            ErrorLogger.log(e);
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new WidgetRefreshTask(context, 0));
            return true;
        }
    }

    public static void showSetConfigError(Context context) {
        showConfigErrorToast(context);
    }

    @Override
    public void onGetConfigData(Context context, int appWidgetId, OutputStream os) {
        // Requires that onReceive has already run init, since widgetGlobal is only assigned there.
        WidgetBindInfo widgetBindInfo = widgetGlobal.getDatabase().findByAppWidgetId(appWidgetId);
        // With no binding or no stored URI, nothing is written to the stream.
        if (widgetBindInfo == null) {
            return;
        }

        final String uri = widgetBindInfo.uri;
        if (uri == null) {
            return;
        }

        try {
            os.write(uri.getBytes());
        } catch (IOException e) {
            // A failed write simply ends the call without reporting anything.
            return;
        }
    }
}
