package com.quabevik.aqua.launcher.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.ListView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.settings.BadgeSettingsActivity;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteInfoBadgeManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 20 (unread badges): the phone app gets its call badge row; the user switches it on in the badge
 * settings; a missed-call notification posted to the listener is counted (its number, other apps'
 * notifications left out) into the badge row and onto the phone icon in the dock.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class UnreadBadgeTest {

    @Test
    public void missedCallNotificationsSetTheMissedCallBadge() throws Exception {
        // The badge DB is held process-wide (SQLiteInfoBadgeManager): an earlier test's must not stand for this fresh install's.
        java.lang.reflect.Field badgeDb = SQLiteInfoBadgeManager.class.getDeclaredField("sInstance");
        badgeDb.setAccessible(true);
        badgeDb.set(null, null);
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.main.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, launcher);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", new ComponentName(app, NotificationService.class).flattenToString());
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(app, true);
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(home::isDesktopLoaded);
        ShortcutItem phone = new ShortcutItem();
        phone.setApplicationData(new ApplicationData(dialer));
        phone.getCellRect().set(1, 0, 1, 1);
        home.workspace.getDock().addChild(phone);
        app.getItemDao().save(phone);
        home.bindWorkspace(home.workspace);

        BadgeSettingsActivity settings = Robolectric.buildActivity(BadgeSettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof BadgeSettingsActivity.BadgeItem2 && "MissedCall".equals(((BadgeSettingsActivity.BadgeItem2) row).badgeInfo.updaterId)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }

        NotificationService service = Robolectric.setupService(NotificationService.class);
        shadowOf(service).addActiveNotification("com.example.chat", 1, new Notification.Builder(app, "chat").build());
        shadowOf(service).addActiveNotification("com.android.dialer", 2, new Notification.Builder(app, "calls").setNumber(3).build());
        for (StatusBarNotification sbn : service.getActiveNotifications()) service.onNotificationPosted(sbn);
        waitFor(() -> phone.getBadgeCount() == 3);

        assertEquals(3, app.getInfoBadgeDao().find("MissedCall").badgeCount);
        assertEquals(3, phone.getBadgeCount());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
