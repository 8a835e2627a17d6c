/*
 * Downloads, as an RxJava Action, the config file for the widget bound to one app widget id. The
 * id is looked up in the helper's database, and only a widget-service uri is fetched into the
 * repository's config file, with progress updates ignored.
 */
package com.quabevik.appwidget;

import android.content.Context;

import java.io.File;

import app.animation.NoOpProgressListener;
import app.ads.AppUtils2;
import app.widget2.WidgetBindInfo;

public final class WidgetDownloadRunnable implements io.reactivex.functions.Action {
    public final Context context;
    public final int id;

    public WidgetDownloadRunnable(Context context, int id) {
        this.context = context;
        this.id = id;
    }

    @Override
    public final void run() {
        Context context = this.context;
        int id = this.id;
        AppWidgetHelper helper = AppWidgetHelper.getInstance(context);
        WidgetBindInfo bindInfo = helper.getDatabase().findByAppWidgetId(id);
        // An unbound id, or a uri that is not a widget-service uri, makes the run do nothing.
        if (bindInfo != null) {
            String uri = bindInfo.uri;
            File file = helper.getRepository().getConfigFile(uri);
            if (AppUtils2.isWidgetServiceUri(uri)) {
                String widgetId = AppUtils2.getWidgetIdFromUri(uri);
                helper.getDataStore().widgetApi.downloadWidget(widgetId, file, NoOpProgressListener.INSTANCE::onProgressUpdate);
            }
        }
    }
}
