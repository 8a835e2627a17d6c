package com.quabevik.aqua.launcher.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ListView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.settings.BadgeSettingsActivity;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.IconLabelView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Unread badges: the phone app gets its call badge row; the user switches it on in the badge
 * settings; a missed-call notification posted to the listener is counted (its number, other apps'
 * notifications left out) into the badge row and onto the phone icon in the dock, which the home draws
 * with the count's badge. Without notification access the switch asks for it, the dialog's button
 * opens the system's access screen, and once the access is given there the badge counts.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class UnreadBadgeTest {

    @Test
    public void missedCallNotificationsSetTheMissedCallBadge() throws Exception {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", new ComponentName(app, NotificationService.class).flattenToString());
        LauncherActivity home = startHomeWithDialer();
        ShortcutItem phone = phoneInDock(home);

        BadgeSettingsActivity settings = Robolectric.buildActivity(BadgeSettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        // a tap on the call badge row's title (beside its switch) switches it on
        View row = list.getChildAt(missedCallRow(list) - list.getFirstVisiblePosition());
        launcher.AddWidgetTest.tap(row.findViewById(R.id.title));
        assertTrue(app.getInfoBadgeDao().find("MissedCall").enabled);

        NotificationService service = Robolectric.setupService(NotificationService.class);
        shadowOf(service).addActiveNotification("com.example.chat", 1, new Notification.Builder(app, "chat").build());
        assertMissedCallsShown(home, phone, service);
    }

    /** The call badge switched on without notification access asks for it; once the access is given it counts. */
    @Test
    public void callBadgeSwitchedOnBeforeNotificationAccessCountsOnceAccessIsGiven() throws Exception {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        LauncherActivity home = startHomeWithDialer();
        ShortcutItem phone = phoneInDock(home);
        BadgeSettingsActivity settings = Robolectric.buildActivity(BadgeSettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        // the call badge's switch, off without notification access
        launcher.AddWidgetTest.tap(list.getChildAt(missedCallRow(list) - list.getFirstVisiblePosition()).findViewById(R.id.blue_switch));

        Dialog dialog = ShadowDialog.getLatestDialog();
        launcher.AddWidgetTest.tap(dialog.findViewById(R.id.dlg_check_btn));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        assertTrue("the badge stays switched on", app.getInfoBadgeDao().find("MissedCall").enabled);
        assertFalse(dialog.isShowing());

        // the user gives the access in the system's screen; then a call is missed
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", new ComponentName(app, NotificationService.class).flattenToString());
        assertMissedCallsShown(home, phone, Robolectric.setupService(NotificationService.class));
    }

    /** The phone app's icon, added to the dock of the loaded home screen. */
    private static ShortcutItem phoneInDock(LauncherActivity home) {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        ShortcutItem phone = new ShortcutItem();
        phone.setApplicationData(app.getApplicationDataCache().get(DIALER, 0));
        phone.getCellRect().set(1, 0, 1, 1);
        home.workspace.getDock().addChild(phone);
        app.getItemDao().save(phone);
        home.bindWorkspace(home.workspace);
        return phone;
    }

    /**
     * Posts the phone app's notification of 3 missed calls (after those the service already has); the count goes
     * into the badge row and onto the phone icon, which the home draws with the count's badge.
     */
    private static void assertMissedCallsShown(LauncherActivity home, ShortcutItem phone, NotificationService service) throws Exception {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        shadowOf(service).addActiveNotification("com.android.dialer", 2, new Notification.Builder(app, "calls").setNumber(3).build());
        for (StatusBarNotification sbn : service.getActiveNotifications()) service.onNotificationPosted(sbn);
        waitFor(() -> phone.getBadgeCount() == 3);

        assertEquals(3, app.getInfoBadgeDao().find("MissedCall").badgeCount);
        assertEquals(3, phone.getBadgeCount());
        IconLabelView icon = home.workspaceView.getDockView().findViewWithTag(phone);
        waitFor(() -> icon.getIconDrawable() != null);
        Canvas canvas = new Canvas(Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888));
        icon.draw(canvas);
        assertTrue("the count is drawn", java.util.stream.IntStream.range(0, shadowOf(canvas).getTextHistoryCount())
                .anyMatch(i -> "3".equals(shadowOf(canvas).getDrawnTextEvent(i).text)));
    }

    private static final ComponentName DIALER = new ComponentName("com.android.dialer", "com.android.dialer.main.MainActivity");

    /** A fresh install with the phone app, whose home screen has loaded. */
    private static LauncherActivity startHomeWithDialer() throws Exception {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(DIALER);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(DIALER, launcher);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(DIALER, dial);
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(app, true);
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(home::isDesktopLoaded);
        return home;
    }

    /** The list position of the call badge's row. */
    private static int missedCallRow(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof BadgeSettingsActivity.BadgeItem && "MissedCall".equals(((BadgeSettingsActivity.BadgeItem) row).badgeInfo.updaterId)) return i;
        }
        throw new AssertionError("no call badge row");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
