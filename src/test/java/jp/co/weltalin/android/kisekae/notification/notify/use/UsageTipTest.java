/*
 * Follows one usage tip from scheduling to the page it opens. Finishing the setup wizard activity
 * must enqueue unique work named for the app-drawer tip; the test starts that work at once instead
 * of waiting for its delay, and reads the notification it posts. The notification's tap intent is
 * replayed into the step activity, whose next started intent carries the help page URL. That
 * intent then opens the usage web view activity, and the URL its WebView loaded is checked. The
 * WorkManager installed for the test is removed again in the finally block.
 */
package jp.co.weltalin.android.kisekae.notification.notify.use;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.buzzhome.R;

import jp.co.weltalin.android.kisekae.notification.notify.use.webview.UsageWebViewActivity;
import jp.co.weltalin.android.saloon.notification.NotificationId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The first run's end (the wizard finishing) schedules the usage tips; the app-drawer tip's
 * worker posts it, and its tap opens the drawer's help page in the usage web view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class UsageTipTest {

    @Test
    public void wizardEndSchedulesTheAppDrawerTip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both executors run tasks on the calling thread, so enqueueing and state changes have
        // settled by the time each call returns.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl workManager = new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(Runnable::run), true);
        // With the delegate set, the app's own WorkManager lookups get this instance, so the work
        // the wizard enqueues lands where the test can query it.
        WorkManagerImpl.setDelegate(workManager);
        try {
            // Finishing the activity is the step that schedules the tips.
            Robolectric.buildActivity(BrineLorActivity.class).create().get().finish();
            // get(0) throws if nothing was enqueued under this name, failing the test before any
            // state check.
            WorkInfo tip = workManager.getWorkInfosForUniqueWork("usage_notification_app_drawer").get().get(0);
            // ENQUEUED shows the tip is waiting and has not run yet.
            assertEquals(WorkInfo.State.ENQUEUED, tip.getState());
            workManager.startWork(tip.getId().toString()); // a day on: WorkManager runs it
            shadowOf(Looper.getMainLooper()).idle(); // WorkManager starts workers on the main thread

            Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                    .getNotification(NotificationId.NOTIFY_USE.getId());
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            // The "click" extra tells the step activity which tip was tapped.
            assertEquals("app_drawer", tap.getStringExtra("click"));

            // setup runs create, start and resume, so the step activity has already forwarded the
            // tap by the time it is returned.
            UsageNotificationStepActivity step = Robolectric.buildActivity(UsageNotificationStepActivity.class, tap).setup().get();
            Intent web = shadowOf(step).getNextStartedActivity();
            assertEquals(UsageNotificationType.APP_DRAWER.getHelpPageUrl(), web.getStringExtra("url"));

            UsageWebViewActivity page = Robolectric.buildActivity(UsageWebViewActivity.class, web).setup().get();
            WebView view = page.findViewById(R.id.usage_webview);
            // Robolectric's WebView shadow records the last URL passed to it, confirming the page
            // actually loaded the help URL.
            assertEquals(UsageNotificationType.APP_DRAWER.getHelpPageUrl(), shadowOf(view).getLastLoadedUrl());
        } finally {
            // Clearing the delegate keeps this instance from carrying into later tests in the same
            // run.
            WorkManagerImpl.setDelegate(null);
        }
    }
}
