/*
 * A content provider with no data that serves only as a startup hook: attachInfo registers
 * LifecycleCallbacks on the Application and then calls the superclass, which calls onCreate to run
 * SdkInitializer.init. Every query and change method returns an empty result.
 */
package jp.co.weltalin.android.yssens;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import b.a.a.a.i.LifecycleCallbacks;
import b.a.a.a.i.SdkInitializer;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class YSSensActivityLifecycleContentProvider extends ContentProvider {
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // If the context is not an Application, the cast fails and the catch below
                // swallows it, so registration is skipped without any error.
                Application app = (Application) context;

                app.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
            }
        } catch (Throwable t) {
            // ignored
        }

        // ContentProvider.attachInfo is what calls onCreate, so callback registration always comes
        // before SdkInitializer.init.
        super.attachInfo(context, info);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Runs before the host application's Application#onCreate
        SdkInitializer.init();

        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
