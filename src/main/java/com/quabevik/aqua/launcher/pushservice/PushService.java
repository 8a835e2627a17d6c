package com.quabevik.aqua.launcher.pushservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Push messages: registration with the push provider (the id goes to the theme service) and the
 * handling of received messages (an intent URI to open, or a notification id to show).
 */
public interface PushService {
    void onMessage(String intent, String notificationId);

    void addMessageReceivedListener(OnMessageReceivedListener listener);

    void removeMessageReceivedListener(OnMessageReceivedListener listener);

    void register(Context context);

    void register(Context context, boolean isForce);

    void updateHomepackbuzzAccessTime();

    void updateLauncherAccessTime();

    void onServiceRegistered(String pushServiceId, boolean isForce);

    void onServiceUnregistered();

    /** Opens a pushed intent URI, as a message carrying it does. */
    default void openIntentUri(String intentUri) {
        onMessage(intentUri, null);
    }

    /** Opens a pushed URL in a viewer. */
    default void openUrl(String url) {
        onMessage(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).toUri(Intent.URI_INTENT_SCHEME), null);
    }

    interface OnMessageReceivedListener {
        void onMessageReceived(String intent, String notificationId);
    }
}
