package com.quabevik.aqua.launcher.pushservice;

import android.content.Context;

/**
 * The device's push registration and the messages that arrive through it.
 */
public interface PushService {
    interface OnMessageReceivedListener {
        void onMessageReceived(String intent, String notificationId);
    }

    void onMessage(String intent, String notificationId);

    void addMessageReceivedListener(OnMessageReceivedListener listener);

    void removeMessageReceivedListener(OnMessageReceivedListener listener);

    void register(Context context);

    void register(Context context, boolean isForce);

    void updateHomepackbuzzAccessTime();

    void updateLauncherAccessTime();

    void onServiceRegistered(String pushServiceId, boolean isForce);

    void onServiceUnregistered();
}
