package com.quabevik.aqua.launcher.notification;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.room.t_2;

import com.quabevik.aqua.launcher.app.LauncherApplication;

import app.infobadge.InfoBadgeUpdater;
import app.task.TaskRunnable;

/**
 * The app's notification listener (enabled by the user in the system's notification access
 * settings). It counts the posted notifications of the phone app (missed calls) and of the SMS
 * app (unread messages) and broadcasts each new count to {@link BadgeCountReceiver}, which hands
 * it to the "MissedCall" or "UnreadMessages" badge updater.
 */
public class NotificationService extends NotificationListenerService {

    public static final int TYPE_MISSED_CALL = 0;
    public static final int TYPE_UNREAD_MESSAGES = 1;

    /** Phone apps whose notifications count as missed calls. */
    public static final String[] PHONE_PACKAGE_NAMES = {
            "com.android.phone",
            "com.android.dialer",
            "com.android.server.telecom",
            "com.google.android.dialer",
            "com.samsung.android.dialer",
    };

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_COUNT = "count";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        new t_2(sbn, this, 15).run();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        new TaskRunnable(sbn, this, 11).run();
    }

    /**
     * TYPE_MISSED_CALL, TYPE_UNREAD_MESSAGES, or -1 for any other (or no) notification. Ongoing
     * ones (a call in progress) and group summaries (which repeat their group's count) are none.
     */
    public int getNotificationType(StatusBarNotification sbn) {
        if (sbn == null || sbn.isOngoing() || (sbn.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0) return -1;
        String packageName = sbn.getPackageName();
        for (String phonePackage : PHONE_PACKAGE_NAMES) {
            if (phonePackage.equals(packageName)) return TYPE_MISSED_CALL;
        }
        if (packageName != null && packageName.equals(Telephony.Sms.getDefaultSmsPackage(this))) {
            return TYPE_UNREAD_MESSAGES;
        }
        return -1;
    }

    /** The notifications of the type now shown; a notification carrying a number counts as that many. */
    public int getNotificationCount(int type) {
        StatusBarNotification[] active;
        try {
            active = getActiveNotifications();
        } catch (SecurityException e) {
            // The listener is not connected (notification access was taken away).
            return 0;
        }
        int count = 0;
        if (active != null) {
            for (StatusBarNotification sbn : active) {
                if (getNotificationType(sbn) == type) {
                    count += Math.max(sbn.getNotification().number, 1);
                }
            }
        }
        return count;
    }

    public Intent createUpdateIntent(int type, String packageName, int count) {
        return new Intent(this, BadgeCountReceiver.class)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_PACKAGE_NAME, packageName)
                .putExtra(EXTRA_COUNT, count);
    }

    /** Sets the count of the type's badge updater; the badge manager stores and shows it. */
    public static class BadgeCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra(EXTRA_TYPE, -1);
            String key = type == TYPE_MISSED_CALL ? "MissedCall" : type == TYPE_UNREAD_MESSAGES ? "UnreadMessages" : null;
            if (key == null) return;
            InfoBadgeUpdater updater = LauncherApplication.getInstance2().getInfoBadgeManager().getUpdater(key);
            if (updater != null) {
                updater.setBadgeCount(intent.getIntExtra(EXTRA_COUNT, 0));
            }
        }
    }
}
