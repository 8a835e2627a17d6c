package app.customtabs.client;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;

import java.lang.ref.WeakReference;

import app.customtabs.service.CustomTabsServiceConnection;
import app.customtabs.service.IconStyleSyncTask;
import customtabs.WarmUpCallback;

/**
 * One warm-up of a browser's Custom Tabs service: the connection stores the session here, tells
 * callback whether the browser accepted uri, then unbinds from the context.
 */
public class ServiceListener {

    public IconStyleSyncTask session;
    public WarmUpCallback callback;
    public WeakReference<Context> weakContext;

    /** The connection bound for outer's warm-up of uri. */
    public static class ConnectionImpl extends CustomTabsServiceConnection {

        public final ServiceListener outer;
        public final Uri uri;

        public ConnectionImpl(ServiceListener outer, Uri uri) {
            this.outer = outer;
            this.uri = uri;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
