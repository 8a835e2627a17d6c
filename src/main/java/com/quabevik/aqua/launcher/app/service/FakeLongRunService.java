package com.quabevik.aqua.launcher.app.service;

import android.app.Notification;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.quabevik.aqua.launcher.notification.BuzzNotificationChannelId;

import jp.co.weltalin.android.saloon.notification.NotificationId;
import logging.ErrorLogger;
import app.fenrevio.LongRunServiceBase;

/**
 * Placeholder service that goes to the foreground first and then starts LongRunService, which
 * later sends "StopSelf" back to end it.
 */
public class FakeLongRunService extends LongRunServiceBase {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Only an intent whose "StartLongRun" extra equals "StartLongRun" starts the real
            // service; any other or null intent does nothing but return.
            if ("StartLongRun".equals(intent.getStringExtra("StartLongRun"))) {
                // Goes to the foreground with a placeholder notification, then starts the real service.
                Notification noti2 = new NotificationCompat.Builder(this, BuzzNotificationChannelId.SERVICE_CHANNEL_ID.getId()).build();
                // startForeground must run before stopSelf can arrive, because LongRunService
                // stops this service through startForegroundService.
                startForeground(NotificationId.FAKEID.getId(), noti2);
                Intent longRunIntent = new Intent(this, LongRunService.class);
                try {
                    ContextCompat.startForegroundService(this, longRunIntent);
                } catch (RuntimeException e) {
                    // If the real service fails to start, the error is reported and not rethrown,
                    // and this service stops itself, since no stop request will arrive.
                    ErrorLogger.report(e);
                    stopSelf();
                }
            } else if ("StopSelf".equals(intent.getStringExtra("StopSelf"))) {
                stopSelf();
            }
        }
        return 1;
    }
}
