/*
 * Handles the bind to a Custom Tabs service: it wraps the binder, warms the service up, opens a
 * session whose callbacks go to a CallbackAdapter, and asks the service to prefetch the listener's
 * URI. The outcome is reported to the ServiceListener's callback, which is then cleared. The
 * connection then unbinds itself through the listener's weak context. The context field must be
 * set before the bind completes. The concrete instance must be a ServiceListener.ConnectionImpl,
 * because onServiceConnected casts this to that type.
 */
package app.customtabs.service;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.lang.ref.WeakReference;

import app.customtabs.CustomTabsCallback;
import app.customtabs.CustomTabsService;
import app.customtabs.client.CallbackAdapter;
import app.customtabs.client.ServiceListener;
import app.customtabs.client.ServiceListener.ConnectionImpl;
import app.data.LevelLogger;

public abstract class CustomTabsServiceConnection implements ServiceConnection {

    /**
     * Must be assigned before the service connects; onServiceConnected throws
     * IllegalStateException while it is null.
     */
    public Context context;

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        if (this.context == null) {
            throw new IllegalStateException("Custom Tabs Service connected before an application" + "context has been provided.");
        }
        // Use the local interface when the service lives in this process, otherwise a binder proxy.
        final CustomTabsService iCustomTabsService;
        if (service == null) {
            iCustomTabsService = null;
        } else {
            // A service in the same process returns its own object here, so no binder marshalling
            // is needed; a remote binder returns null and is wrapped in a Proxy.
            IInterface localInterface = service.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if (localInterface != null && localInterface instanceof CustomTabsService) {
                iCustomTabsService = (CustomTabsService) localInterface;
            } else {
                iCustomTabsService = new CustomTabsService.Stub.Proxy(service);
            }
        }
        final ServiceBinding iSession = new ServiceBinding(iCustomTabsService, name, this.context) {

        };
        // Throws ClassCastException unless this instance is a ConnectionImpl, which supplies the
        // listener and the URI used below.
        ConnectionImpl ConnectionImpl = (ConnectionImpl) this;
        try {
            // A RemoteException from warm-up is ignored, and the session attempt below still runs.
            iCustomTabsService.warmup(0L);
        } catch (RemoteException ignored) {

        }
        ServiceListener utils = ConnectionImpl.outer;
        final CallbackAdapter customTabsCallback = new CallbackAdapter(ConnectionImpl);
        final ServiceCallback customTabsSessionToken = new ServiceCallback(iSession, customTabsCallback);
        IconStyleSyncTask iSession2 = null;
        try {
            // Only an accepted session yields a session object; on refusal or RemoteException
            // utils.session becomes null and the listener gets onWarmUpFailed.
            if (iSession.connection.newSession(customTabsSessionToken)) {
                // The session id argument is null, so provider stays null and no SESSION_ID extra
                // is added to the bundle below.
                iSession2 = new IconStyleSyncTask(iSession.connection, customTabsSessionToken, iSession.componentName, null);
            }
        } catch (RemoteException ignored) {

        }
        utils.session = iSession2;
        if (utils.callback == null) {
            LevelLogger.logError("b", "listener has been released.");
        } else {
            IconStyleSyncTask session = utils.session;
            if (session != null) {
                Uri uri = ConnectionImpl.uri;
                Bundle bundle = new Bundle();
                PendingIntent sessionId = (PendingIntent) session.provider;
                if (sessionId != null) {
                    bundle.putParcelable("android.support.customtabs.extra.SESSION_ID", sessionId);
                }
                boolean launched = false;
                try {
                    // Fields follow the four-argument constructor: callback holds the service,
                    // settings holds the session callback token.
                    launched = ((CustomTabsService) session.callback).mayLaunchUrl((CustomTabsCallback) session.settings, uri, bundle, null);
                } catch (RemoteException ignored) {

                }
                if (launched) {
                    utils.callback.onWarmUpSucceeded();
                } else {
                    utils.callback.onWarmUpFailed();
                }
            } else {
                utils.callback.onWarmUpFailed();
            }
            // Cleared so that a later connection finds it null and only logs.
            utils.callback = null;
        }
        WeakReference<Context> weakContext = utils.weakContext;
        if (weakContext == null) {
            LevelLogger.logInfo("b", "weakContext has been released.");
        } else {
            final Context context = weakContext.get();
            if (context == null) {
                LevelLogger.logInfo("b", "context has been released.");
            } else {
                try {
                    // Unbinds right after the prefetch request; a RuntimeException from
                    // unbindService is only logged, and weakContext is cleared in both cases.
                    context.unbindService((ServiceConnection) ConnectionImpl);
                } catch (RuntimeException exception) {
                    LevelLogger.logInfo("b", "Failed to unbind CustomTabsServiceConnection");
                }
                utils.weakContext = null;
            }
        }
    }

}
