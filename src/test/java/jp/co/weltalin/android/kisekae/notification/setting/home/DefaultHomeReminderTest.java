/*
 * Traces the default-home reminders from the wizard's end to the settings screen. With the home
 * intent resolving to another launcher, finishing the wizard activity must enqueue two unique
 * works, one under the setting-notification name and one for the third day. runWhenDue starts each
 * in turn instead of waiting for its delay. Both post under the same DEFAULT_SETTING id, so the
 * notifications are cleared between them to tell the second from the first. The second's tap
 * intent, marked "3day", is replayed into the step activity, whose next started intent must carry
 * the home settings action.
 */
package jp.co.weltalin.android.kisekae.notification.setting.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;

import jp.co.weltalin.android.kisekae.notification.setting.home.worker.LaterDaysNotificationWorker;
import jp.co.weltalin.android.saloon.notification.NotificationId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The first run's end (the wizard finishing) schedules the default-home reminders; while
 * this launcher is not the default home each posts the notification, whose tap opens the home settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class DefaultHomeReminderTest {

    @Test
    public void wizardEndSchedulesRemindersThatOpenHomeSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo stock = new ResolveInfo();  // the device's own launcher is still the default home
        stock.activityInfo = new ActivityInfo();
        stock.activityInfo.packageName = "com.android.launcher3";
        stock.activityInfo.name = "com.android.launcher3.Launcher";
        // Registering only another package for the home intent makes the app see that it is not
        // the default home, the condition under which the reminders post.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), stock);
        // Inline executors make every WorkManager step finish before the call that triggered it
        // returns.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl workManager = new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(Runnable::run), true);
        // Routes the app's WorkManager lookups to this instance; the finally block undoes it.
        WorkManagerImpl.setDelegate(workManager);
        try {
            // Finishing the wizard activity is what schedules both reminders.
            Robolectric.buildActivity(BrineLorActivity.class).create().get().finish();
            NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);

            runWhenDue(workManager, "default_home_setting_notification"); // half an hour on
            assertNotNull(shadowOf(nm).getNotification(NotificationId.DEFAULT_SETTING.getId()));
            // Both reminders use the same notification id, so without this the next lookup could
            // return the first reminder's notification and pass even if the 3-day worker posted
            // nothing.
            nm.cancelAll();
            runWhenDue(workManager, "default_home_notification_3day");
            Notification n = shadowOf(nm).getNotification(NotificationId.DEFAULT_SETTING.getId());
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            // The extra under NS_FLAG_NOTIFICATION names which reminder was tapped; "3day"
            // confirms this notification came from the second work.
            assertEquals("3day", tap.getStringExtra(LaterDaysNotificationWorker.NS_FLAG_NOTIFICATION));

            DefaultSuggestionNotificationStepActivity step =
                    Robolectric.buildActivity(DefaultSuggestionNotificationStepActivity.class, tap).setup().get();
            // setup has already run the step activity's lifecycle, so the settings intent is the
            // first activity it started.
            assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(step).getNextStartedActivity().getAction());
        } finally {
            WorkManagerImpl.setDelegate(null);
        }
    }

    /** The queued work's time has come: WorkManager runs it (as its scheduler would). */
    private static void runWhenDue(WorkManagerImpl workManager, String name) throws Exception {
        // Takes the first entry for the unique name; an empty list throws here, so a reminder that
        // was never scheduled fails the test.
        WorkInfo work = workManager.getWorkInfosForUniqueWork(name).get().get(0);
        // Requiring ENQUEUED also catches work that has already run or been cancelled.
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        // startWork runs the work by id at once, skipping the delay it was queued with.
        workManager.startWork(work.getId().toString());
        shadowOf(Looper.getMainLooper()).idle(); // WorkManager starts workers on the main thread
    }
}
