package app.customtabs.service;

import android.os.Handler;
import android.os.Looper;

import app.customtabs.CustomTabsCallback;

public class ServiceCallback extends CustomTabsCallback.CustomTabsCallbackStub {

    /**
     * Bound to the main looper, so tasks posted through this handler run on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public final kotlin.reflect.full.a_2 type;

    public ServiceCallback(final ServiceBinding value, kotlin.reflect.full.a_2 paramCallback) {
        super();
        this.type = paramCallback;
    }

}
