package com.quabevik.aqua.launcher.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;

import app.infobadge.BadgeRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 20 (unread badges): a missed-call notification posted to the listener is counted (its number,
 * other apps' notifications left out) into the "MissedCall" badge updater and its row in the badge DB.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class UnreadBadgeTest {

    @Test
    public void missedCallNotificationsSetTheMissedCallBadge() {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        app.getInfoBadgeDao().add(new BadgeRecord("MissedCall", new ComponentName("com.android.dialer", "com.android.dialer.main.MainActivity"), 0, true));

        NotificationService service = Robolectric.setupService(NotificationService.class);
        shadowOf(service).addActiveNotification("com.example.chat", 1, new Notification.Builder(app, "chat").build());
        shadowOf(service).addActiveNotification("com.android.dialer", 2, new Notification.Builder(app, "calls").setNumber(3).build());
        for (StatusBarNotification sbn : service.getActiveNotifications()) service.onNotificationPosted(sbn);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, app.getInfoBadgeManager().getUpdater("MissedCall").getBadgeInfo());
        assertEquals(3, app.getInfoBadgeDao().find("MissedCall").badgeCount);
    }
}
