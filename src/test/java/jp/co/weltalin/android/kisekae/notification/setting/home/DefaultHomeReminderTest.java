package jp.co.weltalin.android.kisekae.notification.setting.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import java.util.Collections;
import java.util.UUID;

import jp.co.weltalin.android.kisekae.notification.setting.home.worker.LaterDaysNotificationWorker;
import jp.co.weltalin.android.saloon.notification.NotificationId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 46: the reminder worker (not the default home) posts the notification; its tap opens the home settings. */
@RunWith(RobolectricTestRunner.class)
public class DefaultHomeReminderTest {

    @Test
    public void laterDaysReminderPostsNotificationThatOpensHomeSettings() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo stock = new ResolveInfo();  // the device's own launcher is still the default home
        stock.activityInfo = new ActivityInfo();
        stock.activityInfo.packageName = "com.android.launcher3";
        stock.activityInfo.name = "com.android.launcher3.Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), stock);
        Data input = new Data.Builder().putString(LaterDaysNotificationWorker.NS_FLAG_NOTIFICATION, "3days").build();
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, null, null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new LaterDaysNotificationWorker(app, params).doWork());

        Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getNotification(NotificationId.DEFAULT_SETTING.getId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("3days", tap.getStringExtra(LaterDaysNotificationWorker.NS_FLAG_NOTIFICATION));

        DefaultSuggestionNotificationStepActivity step =
                Robolectric.buildActivity(DefaultSuggestionNotificationStepActivity.class, tap).setup().get();
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(step).getNextStartedActivity().getAction());
    }
}
