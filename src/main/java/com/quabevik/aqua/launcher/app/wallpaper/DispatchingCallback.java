package com.quabevik.aqua.launcher.app.wallpaper;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import jp.co.weltalin.android.kisekae.appwidget.AllWidgetActivity;
import jp.co.weltalin.android.kisekae.receiver.DefaultSettingRoleManager;
import logging.ErrorLogger;

import java.util.List;
import java.util.Objects;

/**
 * One callback shared by several interfaces. kind selects the branch in accept and c, and target
 * must match the type each method casts it to.
 */
public final class DispatchingCallback implements me.g, w9.a_2.a_3, v9.n_2.b_2, ab.b_2, ActivityResultCallback {
    public final int kind;
    public final Object target;

    public DispatchingCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 0:
                ImageListLoader imageListLoader = (ImageListLoader) target;
                List list = (List) obj;
                // An empty list goes to onError with a null error instead of onLoaded. Without a
                // callback the result is dropped.
                if (list.isEmpty()) {
                    ImageListLoader.LoadCallback loadCallback = imageListLoader.callback;
                    if (loadCallback != null) {
                        loadCallback.onError(null, imageListLoader.yasCore);
                    }
                } else {
                    ImageListLoader.LoadCallback loadCallback2 = imageListLoader.callback;
                    if (loadCallback2 != null) {
                        loadCallback2.onLoaded(list, imageListLoader.yasCore);
                    }
                }
                return;
            default:
                // Every kind other than 0 logs the failure and closes the widget screen.
                Activity activity = (AllWidgetActivity) target;
                Throwable throwable = (Throwable) obj;
                ErrorLogger.log(throwable);
                activity.finish();
                return;
        }
    }

    @Override
    public final Object apply(Object obj) {
        v9.n_2 eventStore = (v9.n_2) target;
        SQLiteDatabase db = (SQLiteDatabase) obj;

        // Clears dropped-event rows first, then stamps the upload time. Each statement runs as
        // soon as it is compiled.
        SQLiteStatement compiledStatement = db.compileStatement("DELETE FROM log_event_dropped");
        compiledStatement.execute();

        String queryString = "UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventStore.b.a();
        SQLiteStatement compiledStatement2 = db.compileStatement(queryString);
        compiledStatement2.execute();

        return null;
    }

    @Override
    public final void onActivityResult(Object obj) {
        DefaultSettingRoleManager defaultSettingRoleManager = (DefaultSettingRoleManager) target;
        ActivityResult activityResult = (ActivityResult) obj;
        // The activity result itself is ignored; returning here only re-runs the manager's
        // onResume.
        defaultSettingRoleManager.onResume();
    }

    @Override
    public final Object c() {
        switch (kind) {
            case 1:
                return ((v9.d_2) target).k();
            default:
                u9.g initializer = (u9.g) target;
                for (p9.q_2 transportContext : initializer.b.H()) {
                    initializer.c.b(transportContext, 1);
                }
                return null;
        }
    }

    @Override
    public final Object e(ab.h_2 task) {
        ab.i_2 continuation = (ab.i_2) target;
        // A successful task passes its result on. Otherwise its exception must be non-null, or
        // requireNonNull throws NullPointerException before the continuation sees it.
        if (task.n()) {
            continuation.b(task.j());
            return null;
        }
        Exception exception = task.i();
        Objects.requireNonNull(exception);
        continuation.a(exception);
        return null;
    }
}
