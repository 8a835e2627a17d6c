package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the Google Cloud Messaging client (the GCM SDK is not served). Only the members the
 * launcher calls. There is no push server: register hands out a registration id kept on this
 * device (the same one until unregister), and getMessageType reads the "message_type" extra of a
 * received message intent ("gcm" when it has none; null for an intent that is no GCM message),
 * as GCM does.
 */
public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String PREFS = "gcm_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static GoogleCloudMessaging instance;

    private final SharedPreferences prefs;

    private GoogleCloudMessaging(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null) {
            throw new IllegalArgumentException("No senderIds");
        }
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        return id;
    }

    public synchronized void unregister() throws IOException {
        prefs.edit().remove(KEY_REGISTRATION_ID).apply();
    }

    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
