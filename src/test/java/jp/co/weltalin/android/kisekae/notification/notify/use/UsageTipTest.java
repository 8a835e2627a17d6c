package jp.co.weltalin.android.kisekae.notification.notify.use;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.Collections;
import java.util.UUID;

import jp.co.weltalin.android.kisekae.notification.notify.use.webview.UsageWebViewActivity;
import jp.co.weltalin.android.kisekae.notification.notify.use.worker.UsageNotificationWorker;
import jp.co.weltalin.android.saloon.notification.NotificationId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 47: the usage-tip worker posts the home-menu tip; its tap opens the help page in the usage web view. */
@RunWith(RobolectricTestRunner.class)
public class UsageTipTest {

    @Test
    public void tipNotificationOpensHelpPage() {
        Application app = RuntimeEnvironment.getApplication();
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, null, null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new UsageNotificationWorker(app, params).doWork());

        Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getNotification(NotificationId.NOTIFY_USE.getId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("home_menu", tap.getStringExtra("click"));

        UsageNotificationStepActivity step = Robolectric.buildActivity(UsageNotificationStepActivity.class, tap).setup().get();
        Intent web = shadowOf(step).getNextStartedActivity();
        assertEquals(UsageNotificationType.HOME_MENU.getHelpPageUrl(), web.getStringExtra("url"));

        UsageWebViewActivity page = Robolectric.buildActivity(UsageWebViewActivity.class, web).setup().get();
        WebView view = page.findViewById(R.id.usage_webview);
        assertEquals(UsageNotificationType.HOME_MENU.getHelpPageUrl(), shadowOf(view).getLastLoadedUrl());
    }
}
