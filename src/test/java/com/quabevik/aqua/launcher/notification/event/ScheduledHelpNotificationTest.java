package com.quabevik.aqua.launcher.notification.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.notification.FenrevioServiceNotiState;
import com.quabevik.aqua.launcher.libcore.R;

import java.nio.charset.StandardCharsets;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.kisekae.notification.servicenotice.ServiceNoticeNotificationStepActivity;
import jp.co.weltalin.android.saloon.notification.NotificationId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import servers.Servers;

/**
 * The home screen's start sets the help-page alarm (its broadcast posts the notification) and
 * asks the server for its pull notification every 12 hours; the first run's end queues the
 * service-notice fetch, whose new notice is notified. The theme service is its stand-in (stubs/servers):
 * it serves the help page, the pull notification, the notices and their pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class ScheduledHelpNotificationTest {

    @Test
    public void homeStartSetsTheHelpAlarmAndThePull() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        freshProcess("com.quabevik.aqua.launcher.notification.event.TimeConditionalEventDispatcher", "sIsInitialized", false);
        // A fresh install marks the help page as entered (YJControllerLoader's first-install step); an
        // install updated from a version before that step has not entered it.
        FenrevioServiceNotiState.NOTIFICATION_IS_HELP_PAGE_ENTERED.setValue(app, false);
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(app, true);
        ActivityController<LauncherActivity> home = Robolectric.buildActivity(LauncherActivity.class).setup();

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (TimeConditionalEventDispatcher.ACTION_NOTIFICATION_ALARM.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarm.operation.send(); // the alarm goes off
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification(4);
        assertEquals(app.getString(R.string.notification_title_go_help), shadowOf(posted).getContentTitle().toString());

        // Its tap opens the help page, which the theme service (stand-in) serves.
        Servers.start();
        assertTrue(page(tap(posted).getData().toString()).contains("<h1>Help</h1>"));

        // The first pull is due an hour after the first start; half a day on, returning home asks the theme
        // service, which has a notification newer than any shown: it is posted, and its tap opens its page.
        FenrevioServiceNotiState state = FenrevioServiceNotiState.getInstance();
        assertEquals(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(11), state.getLastNotificationPullingTryTime(), 60_000);
        state.setLastNotificationPullingTryTime(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(13));
        home.pause().resume();
        Notification pulled = null;
        for (int i = 0; i < 200 && (pulled = shadowOf(nm).getNotification(1)) == null; i++) Thread.sleep(50);
        assertEquals("New themes this week", shadowOf(pulled).getContentTitle().toString());
        Intent tapped = tap(pulled);
        assertEquals(LauncherActivity.class.getName(), app.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);
        home.newIntent(tapped);
        Intent opened = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(page(opened.getDataString()).contains("<h1>New themes this week</h1>"));
    }

    /** Taps a posted notification: the activity its content intent starts. */
    private static Intent tap(Notification posted) throws Exception {
        posted.contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A page as a browser loads it. */
    private static String page(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void wizardEndQueuesTheServiceNoticeFetch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl workManager = new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(Runnable::run), true);
        WorkManagerImpl.setDelegate(workManager);
        TimeZone zone = TimeZone.getDefault();
        // The fetch runs from 7:00 to 22:00: the test's clock shows noon.
        int utcHour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        try {
            Servers.start();
            Robolectric.buildActivity(BrineLorActivity.class).create().get().finish();
            WorkInfo fetch = workManager.getWorkInfosForUniqueWork("service_notice_fetch_worker").get().get(0);
            assertEquals(WorkInfo.State.ENQUEUED, fetch.getState());
            workManager.startWork(fetch.getId().toString()); // its hour has come
            shadowOf(Looper.getMainLooper()).idle(); // WorkManager starts workers on the main thread

            // the theme service's newest notice is notified; its tap opens the notice's page in the gallery
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification posted = null;
            for (int i = 0; i < 200 && posted == null; i++) {
                Thread.sleep(50);
                posted = shadowOf(nm).getNotification(NotificationId.SERVICE_NOTICE.getId());
            }
            Intent tap = tap(posted);
            assertEquals(ServiceNoticeNotificationStepActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals("notice_theme", tap.getStringExtra("type"));
            while (shadowOf(app).getNextStartedActivity() != null); // the starts before the tap
            ServiceNoticeNotificationStepActivity step = Robolectric.buildActivity(ServiceNoticeNotificationStepActivity.class, tap).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Intent gallery = shadowOf(step).getNextStartedActivity();
            assertEquals(HomepackbuzzActivity.class.getName(), gallery.getComponent() == null ? gallery.getDataString() : gallery.getComponent().getClassName());
            assertTrue(page(gallery.getDataString()).contains("<h1>New themes this week</h1>"));
            assertNull("no other page opens", shadowOf(step).getNextStartedActivity());
        } finally {
            TimeZone.setDefault(zone);
            WorkManagerImpl.setDelegate(null);
        }
    }

    /** A new process: the once-a-process state starts again. */
    private static void freshProcess(String className, String field, Object value) throws Exception {
        java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
