/*
 * Holds one deferred action as a type code plus an untyped payload, and run() casts the payload to
 * the class that code expects before doing the matching work. Code 0 downloads a missing widget
 * config and records the app widget id to URI binding in the widget_bind_info table. Code 2
 * uploads a widget's preview and config files with progress reporting. The other codes refresh a
 * client token, hide a dialog title, refresh remote configuration, delete a list of records, clear
 * a cache's loading flag or redraw an adapter. A payload that does not match its type code fails
 * with ClassCastException.
 */
package com.quabevik.appwidget;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import app.function.ThrowingRunnable;
import app.logging2.LogHelper;
import app.fenrevio.PhotoCache;
import app.deviceid.HomepackbuzzWebView;
import app.widget2.WidgetBindInfo;
import app.widget2.WidgetBindInfoDao;
import app.widget2.WidgetConfigDao;
import app.widget2.WidgetMetaData;
import app.widget3.WidgetFiles;
import app.ads.AppUtils2;

import com.quabevik.aqua.homepackbuzz.client.DefaultHomepackbuzzClient;
import com.quabevik.aqua.homepackbuzz.client.error.NoRefreshTokenException;
import com.quabevik.aqua.launcher.app.BriroZoAppDialog;
import com.quabevik.aqua.launcher.app.HomeActivity;
import com.quabevik.aqua.launcher.app.LauncherApplication;

import java.io.File;
import java.util.List;

import jp.co.weltalin.android.kisekae.appwidget.view.all.CardsAdapter;
import jp.co.weltalin.android.kisekae.configuration.model.RemoteConfiguration;

/**
 * Runs one of several deferred actions, selected by {@code type}, on {@code data}.
 */
public final class BackgroundTask implements ThrowingRunnable {

    /**
     * Picks the branch in run(), and so also fixes which class the payload must be.
     */
    public final int type;
    public final Object data;

    /**
     * The payload comes first and the type code second, the reverse of the field order.
     */
    public BackgroundTask(Object data, int type) {
        this.type = type;
        this.data = data;
    }

    @Override
    public final void run() throws NoRefreshTokenException {
        Object obj = this.data;
        switch (this.type) {
            case 0:
                SearchRequest searchRequest = (SearchRequest) obj;
                File configFile = AppWidgetHelper.getInstance(searchRequest.context).getRepository().getConfigFile(searchRequest.query);
                // The download runs only when no local config file exists yet and the query is a
                // URI the widget service recognises, so an existing file is never fetched again.
                if ((!configFile.exists()) && AppUtils2.isWidgetServiceUri(searchRequest.query)) {
                    AppWidgetHelper.getInstance(searchRequest.context).getDataStore().widgetApi.downloadWidget(AppUtils2.getWidgetIdFromUri(searchRequest.query), configFile, null);
                }
                // Insert or update the URI bound to this app widget id
                WidgetBindInfoDao database = AppWidgetHelper.getInstance(searchRequest.context).getDatabase();
                // A null result means no row exists yet for this app widget id, which selects the
                // insert path below; otherwise the update path is taken.
                WidgetBindInfo findByAppWidgetId = database.findByAppWidgetId(searchRequest.requestType);
                int i2 = searchRequest.requestType;
                String str = searchRequest.query;
                if (findByAppWidgetId == null) {
                    // Locking the DAO instance serialises this write with other code that locks
                    // the same object; when its database field is null, no write happens.
                    synchronized (database) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("uri", str);
                        contentValues.put("appwidget_id", Integer.valueOf(i2));
                        SQLiteDatabase sQLiteDatabase = database.database;
                        if (sQLiteDatabase != null) {
                            sQLiteDatabase.insert("widget_bind_info", null, contentValues);
                        }
                    }
                } else {
                    synchronized (database) {
                        String valueOf = String.valueOf(i2);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("uri", str);
                        contentValues.put("appwidget_id", Integer.valueOf(i2));
                        SQLiteDatabase sQLiteDatabase = database.database;
                        if (sQLiteDatabase != null) {
                            // The where clause matches on appwidget_id, so every row with this id
                            // gets the new URI, and the id column is written back with the same
                            // value.
                            sQLiteDatabase.update("widget_bind_info", contentValues, "appwidget_id=?", new String[]{valueOf});
                        }
                    }
                }
                return;
            case 1:
                ((Runnable) obj).run();
                return;
            case 2:
                ProgressNotifier progressNotifier = (ProgressNotifier) obj;
                WidgetMetaData widgetMetaData = null;
                WidgetConfigDao widgetStore = AppWidgetHelper.getInstance(progressNotifier.context).getWidgetStore();
                String widgetUri = progressNotifier.title;
                // A null title skips the metadata lookup, so the name and type passed to the
                // upload are both null.
                if (widgetUri != null) {
                    widgetMetaData = widgetStore.findByUri(widgetUri);
                }
                WidgetFiles repository = AppWidgetHelper.getInstance(progressNotifier.context).getRepository();
                File configFile2 = repository.getConfigFile(progressNotifier.title);
                File previewFile = repository.getPreviewFile(progressNotifier.title);
                String widgetType = null;
                String widgetName = widgetMetaData != null ? widgetMetaData.name : null;
                if (widgetMetaData != null) {
                    widgetType = widgetMetaData.type;
                }
                // onComplete fires only after uploadWidget returns normally; if the upload throws,
                // the exception leaves run() before the subject is completed.
                AppWidgetHelper.getInstance(progressNotifier.context).getDataStore().widgetApi.uploadWidget(widgetName, widgetType, previewFile, configFile2, new ProgressListener(progressNotifier));
                progressNotifier.progressSubject.onComplete();
                return;
            case 3:
                HomepackbuzzWebView homepackbuzzWebView = (HomepackbuzzWebView) obj;
                ((DefaultHomepackbuzzClient) homepackbuzzWebView.homepackbuzzClient).refreshToken();
                // refreshToken may throw NoRefreshTokenException, which run() declares and passes
                // to its caller; the log line is written only when the static loggingEnabled flag
                // is set.
                if (HomepackbuzzWebView.loggingEnabled) {
                    LogHelper.log("AquaWebView", "REFRESHED accessToken");
                    return;
                }
                return;
            case 4:
                ((BriroZoAppDialog) obj).titleView.setVisibility(View.GONE);
                return;
            case 5:
                HomeActivity homeActivity = (HomeActivity) obj;
                HomeActivity.Companion homeActivityCompanion = HomeActivity.Companion;
                // Passes the current wall-clock time in milliseconds along with the activity.
                RemoteConfiguration.refreshIfNeed(homeActivity, System.currentTimeMillis());
                return;
            case 6:
                // The payload is used as a raw List and passed as a whole to deleteAll on the
                // application's DAO.
                LauncherApplication.getInstance2().getFakePackageDataDao().deleteAll((List) obj);
                return;
            case 7:
                PhotoCache photoCache = (PhotoCache) obj;
                // The loading flag is cleared under the cache's own lock, and listeners are
                // notified with code 101 only after that lock is released.
                synchronized (photoCache) {
                    photoCache.loading = false;
                }
                photoCache.notifyListeners(101);
                return;
            default:
                // Every type code not matched above lands here, not only 8.
                CardsAdapter cardsAdapter = (CardsAdapter) obj;
                cardsAdapter.notifyDataSetChanged();
                return;
        }
    }
}
