package app.customtabs.client;

import android.os.Bundle;

/**
 * The session callback of a warm-up connection. The browser's tab events reach it on the main
 * thread; a warm-up opens no tab, so it ignores them, as Custom Tabs callbacks do by default.
 */
public class CallbackAdapter {

    public final ServiceListener.ConnectionImpl connection;

    public CallbackAdapter(ServiceListener.ConnectionImpl connection) {
        this.connection = connection;
    }

    public void onNavigationEvent(int navigationEvent, Bundle extras) {
    }

    public void extraCallback(String callbackName, Bundle args) {
    }
}
