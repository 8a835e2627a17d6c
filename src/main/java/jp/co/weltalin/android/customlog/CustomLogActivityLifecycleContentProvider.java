/*
 * Uses the provider start-up callbacks to set up session logging. attachInfo registers an
 * ActivityLifecycleTracker on the Application. onCreate records the current time as
 * SessionInterruption's end time when that feature is enabled and no time is set yet. The data
 * methods only return 0 or null.
 */
package jp.co.weltalin.android.customlog;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

public class CustomLogActivityLifecycleContentProvider extends ContentProvider {
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // The cast works only if the given context is the Application; any failure is swallowed so
        // super.attachInfo still runs.
        try {
            ((Application) context).registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        } catch (Throwable ignore) {
        }
        super.attachInfo(context, info);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // not use
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // not use
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // not use
        return null;
    }

    @Override
    public boolean onCreate() {
        // Locking the SessionInterruption class keeps the check and the write together, so a
        // nonzero time is never overwritten here.
        synchronized (SessionInterruption.class) {
            if (SessionInterruption.enabled && SessionInterruption.sessionEndTime == 0) {
                SessionInterruption.sessionEndTime = System.currentTimeMillis();
            }
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // not use
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // not use
        return 0;
    }
}
