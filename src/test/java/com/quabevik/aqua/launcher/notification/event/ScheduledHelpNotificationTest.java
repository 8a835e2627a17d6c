package com.quabevik.aqua.launcher.notification.event;

import static org.junit.Assert.assertEquals;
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
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.notification.FenrevioServiceNotiState;
import com.quabevik.aqua.launcher.libcore.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.kisekae.data.api.Api;
import jp.co.weltalin.android.kisekae.data.api.ServerConfig;
import jp.co.weltalin.android.kisekae.data.api.fenrevio.FenrevioServerConfig;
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

/**
 * Job 43: the home screen's start sets the help-page alarm (its broadcast posts the notification) and
 * asks the server for its pull notification every 12 hours; the first run's end queues the
 * service-notice fetch, whose new notice is notified. The servers are sockets on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class ScheduledHelpNotificationTest {

    @Test
    public void homeStartSetsTheHelpAlarmAndThePull() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        freshProcess("com.quabevik.aqua.launcher.notification.event.TimeConditionalEventDispatcher", "sIsInitialized", false);
        freshProcess("com.quabevik.aqua.launcher.notification.FenrevioServiceNotiState", "sNotificationState", null);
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

        // The first pull is due an hour after the first start; half a day on, returning home sends it.
        FenrevioServiceNotiState state = FenrevioServiceNotiState.getInstance();
        assertEquals(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(11), state.getLastNotificationPullingTryTime(), 60_000);
        state.setLastNotificationPullingTryTime(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(13));
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(20_000);
            LauncherApplication.getInstance().getHomepackbuzzClient().httpsPort = server.getLocalPort();
            home.pause().resume();
            try (Socket pull = server.accept()) {
                assertEquals(0x16, pull.getInputStream().read()); // its TLS handshake (the service is https)
            }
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
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(20_000);
            String notices = "{\"content\":[{\"detailUrl\":\"/notice/7\",\"id\":\"7\",\"title\":\"Maintenance\",\"type\":\"notice\","
                    + "\"updateTime\":\"" + System.currentTimeMillis() + "\"}],\"totalElements\":1,\"last\":true}";
            CompletableFuture<String> request = CompletableFuture.supplyAsync(() -> {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    String line = in.readLine();
                    while (!in.readLine().isEmpty()) { }
                    byte[] body = notices.getBytes(StandardCharsets.UTF_8);
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    s.getOutputStream().write(body);
                    return line;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });

            Robolectric.buildActivity(BrineLorActivity.class).create().get().finish();
            Api.init(new ServerConfig(new FenrevioServerConfig("http://localhost:" + server.getLocalPort() + "/", "AquaLauncher", "1", true)));
            WorkInfo fetch = workManager.getWorkInfosForUniqueWork("service_notice_fetch_worker").get().get(0);
            assertEquals(WorkInfo.State.ENQUEUED, fetch.getState());
            workManager.startWork(fetch.getId().toString()); // its hour has come
            shadowOf(Looper.getMainLooper()).idle(); // WorkManager starts workers on the main thread

            assertTrue(request.get().startsWith("GET /api/v0/getServiceNoticeList?"));
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification posted = null;
            for (int i = 0; i < 200 && posted == null; i++) {
                Thread.sleep(50);
                posted = shadowOf(nm).getNotification(NotificationId.SERVICE_NOTICE.getId());
            }
            Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
            assertEquals(ServiceNoticeNotificationStepActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals("notice", tap.getStringExtra("type"));
            assertTrue(tap.getStringExtra("url").endsWith("/notice/7"));
        } finally {
            TimeZone.setDefault(zone);
            Api.init(kotlinx.coroutines.c0_2.createServerConfig(app));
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
