/*
 * Session callback token for the Custom Tabs service, holding the CallbackAdapter that the notify
 * tasks call and a Handler bound to the main looper.
 */
package app.customtabs.service;

import android.os.Handler;
import android.os.Looper;

import app.customtabs.CustomTabsCallback;
import app.customtabs.client.CallbackAdapter;

public class ServiceCallback extends CustomTabsCallback.CustomTabsCallbackStub {

    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public final CallbackAdapter callback;

    public ServiceCallback(final ServiceBinding value, CallbackAdapter callback) {
        super();
        this.callback = callback;
    }

}
