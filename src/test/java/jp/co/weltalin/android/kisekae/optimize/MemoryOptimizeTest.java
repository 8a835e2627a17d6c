/*
 * Covers the optimize notification, the optimize screen and the memory-badge worker against a
 * recording ActivityManager shadow. Through the class-level @Config, KillRecorder replaces
 * killBackgroundProcesses in every test here: it records each package and raises free memory to 40
 * of 100, so the freed figure the screen shows can be predicted. installWorkManager puts a fresh
 * WorkManager in place and keeps it in a field, which optimizeFromNotification, the fifth-close
 * test and the @After method all use. optimizeFromNotification enqueues and starts the hourly
 * notification work, then follows the posted notification's tap through the step activity to the
 * optimize screen. Where workers run on a background executor, the tests poll the main looper
 * until the awaited state appears.
 */
package jp.co.weltalin.android.kisekae.optimize;

import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefs;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;

import jp.co.weltalin.android.kisekae.configuration.model.RemoteConfiguration;
import jp.co.weltalin.android.kisekae.notification.optimize.OptimizeNotificationStepActivity;
import jp.co.weltalin.android.kisekae.notification.optimize.worker.OptimizeNotificationWorker;
import jp.co.weltalin.android.kisekae.worker.MemoryBadgeWorker;
import jp.co.weltalin.android.saloon.notification.NotificationId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import servers.Servers;

/**
 * With memory use high, the optimize notification's worker posts it; its "optimize" tap opens
 * the optimize screen, whose optimizer stops the background processes of a running user app and shows
 * the memory freed, and whose auto-optimize switch is stored; MemoryBadgeWorker cancels the work
 * queued under its tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemoryOptimizeTest.KillRecorder.class)
public class MemoryOptimizeTest {

    @Implements(ActivityManager.class)
    public static class KillRecorder extends ShadowActivityManager {
        /**
         * Copy-on-write because a kill may be recorded on a worker thread while the test reads the
         * list; being static, it keeps entries across tests, so it is cleared before use.
         */
        static final List<String> killed = new CopyOnWriteArrayList<>();

        /** The device's free memory (of 100); a stopped app frees 25 more. */
        static void setFree(int free) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            // availMem and totalMem are plain numbers out of 100, so free memory reads directly as
            // a percentage of the total.
            info.availMem = free;
            info.totalMem = 100;
            // The info is stored on the shadow of the application's ActivityManager, which returns
            // it from getMemoryInfo.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(info);
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            // Free memory jumps to 40 on any kill; from 15 that is 25 freed, the figure the first
            // test waits for.
            setFree(40);
        }
    }

    @Test
    public void notificationTapOptimizesAndStoresAutoOptimize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registered under the launcher category so it appears as an installed app; its process
        // name is set equal to its package name.
        ResolveInfo busy = new ResolveInfo();
        busy.activityInfo = new ActivityInfo();
        busy.activityInfo.packageName = busy.activityInfo.processName = "com.example.busy";
        busy.activityInfo.name = "com.example.busy.Main";
        // A fresh ApplicationInfo has flags 0, so this app carries no system flag.
        busy.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), busy);
        // The static list would otherwise still hold kills from an earlier test.
        KillRecorder.killed.clear();
        KillRecorder.setFree(15);  // 85% used
        // Workers run on this thread, off the main looper, so their results arrive asynchronously
        // and are polled for below.
        ExecutorService background = Executors.newSingleThreadExecutor();
        // Also stores the instance in the field that the @After method closes.
        WorkManagerImpl workManager = installWorkManager(background);
        try {
            OptimizeViewActivity optimize = optimizeFromNotification(workManager);
            TextView figure = optimize.findViewById(R.id.memory_text);
            // Up to 100 rounds of 20 ms, about two seconds, each idling the main looper so posted
            // UI updates reach the text view; the loop stops once the text reads "25%".
            for (int i = 0; i < 100 && !"25%".contentEquals(figure.getText()); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The list itself is the failure message, so a miss shows which packages were stopped
            // instead.
            assertTrue(KillRecorder.killed.toString(), KillRecorder.killed.contains("com.example.busy"));
            assertEquals("25%", figure.getText().toString());  // 15% free before, 40% after
            // The circle's animations run out and give way to the splash.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // idleFor advanced the looper clock by five seconds, running the delayed animation
            // steps before these visibility checks.
            assertEquals(View.GONE, optimize.findViewById(R.id.circle_optimize).getVisibility());
            assertEquals(View.VISIBLE, optimize.findViewById(R.id.lottie_optimize_splash).getVisibility());

            tap(optimize.findViewById(R.id.auto_optimize_setting));
            // The choice is stored as "auto_optimize"; the not-default-home test shows it stays
            // "notification" there.
            assertEquals("auto_optimize", LauncherPrefs.INSTANCE.getHIGH_MEMORY_ACTION_TYPE().getValue(app));
            // Choosing auto-optimize leaves the hourly notification work queued by
            // optimizeFromNotification cancelled.
            assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosForUniqueWork("optimize_notification").get().get(0).getState());
        } finally {
            // Shuts the executor down without waiting; the @After method then closes the work
            // database.
            background.shutdown();
        }
    }

    /**
     * The optimize notification's hourly work is queued (the action type is NOTIFICATION until chosen) and its hour
     * has come: WorkManager starts it (as its scheduler would); its tap opens the optimize screen.
     */
    private static OptimizeViewActivity optimizeFromNotification(WorkManagerImpl workManager) throws Exception {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // A periodic request repeating every hour, run by OptimizeNotificationWorker.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(OptimizeNotificationWorker.class, 1, TimeUnit.HOURS).build();
        // KEEP leaves any existing work under this name in place; in a fresh database there is
        // none, so this request is the one queued and its id is what startWork starts.
        workManager.enqueueUniquePeriodicWork("optimize_notification", ExistingPeriodicWorkPolicy.KEEP, request);
        workManager.startWork(request.getStringId());
        // Polls up to about two seconds for any notification, since the worker may run on the
        // executor given to installWorkManager.
        for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fetched by the OPTIMIZE id; if nothing was posted there this is null and the next line
        // throws.
        Notification posted = shadowOf(nm).getNotification(NotificationId.OPTIMIZE.getId());

        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        OptimizeNotificationStepActivity step = Robolectric.buildActivity(OptimizeNotificationStepActivity.class, tap).setup().get();
        Intent screen = shadowOf(step).getNextStartedActivity();
        assertEquals(OptimizeViewActivity.class.getName(), screen.getComponent().getClassName());
        // setup brings the optimize screen to resumed with the intent the step activity started.
        return Robolectric.buildActivity(OptimizeViewActivity.class, screen).setup().get();
    }

    /** WorkManager as the application would set it up, running its workers on the given executor. */
    private WorkManagerImpl installWorkManager(Executor executor) {
        // Workers run on the given executor while WorkManager's own tasks run inline, so only the
        // workers can be asynchronous.
        Configuration config = new Configuration.Builder().setExecutor(executor).setTaskExecutor(Runnable::run).build();
        // The field assignment is what lets @After and the fifth-close test reach this instance.
        workManager = new WorkManagerImpl(RuntimeEnvironment.getApplication(), config,
                new WorkManagerTaskExecutor(Runnable::run), true);
        WorkManagerImpl.setDelegate(workManager);
        return workManager;
    }

    private WorkManagerImpl workManager;

    @After
    public void dropWorkManager() {
        WorkManagerImpl.setDelegate(null);
        // Closes the work database of the instance this test installed.
        workManager.getWorkDatabase().close();
    }

    /** The device's own launcher stays the default home. */
    private static void anotherDefaultHome(Application app) {
        ResolveInfo stock = new ResolveInfo();
        stock.activityInfo = new ActivityInfo();
        stock.activityInfo.packageName = "com.android.launcher3";
        stock.activityInfo.name = "com.android.launcher3.Launcher";
        // The same single-entry home resolution as the other tests, so the app sees another
        // launcher as the default.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), stock);
    }

    @Test
    public void autoOptimizeWhileNotDefaultHomeOpensTheSuggestion() {
        Application app = RuntimeEnvironment.getApplication();
        // Inline executor, since no worker needs to run asynchronously here.
        installWorkManager(Runnable::run);
        anotherDefaultHome(app);
        // Built without an intent, so the screen is opened directly rather than from the
        // notification.
        OptimizeViewActivity optimize = Robolectric.buildActivity(OptimizeViewActivity.class).setup().get();
        tap(optimize.findViewById(R.id.auto_optimize_setting));
        // With another launcher as home, the tap opens the default-home suggestion instead of
        // switching auto-optimize on.
        assertEquals(DefaultSuggestionForAutoOptimizeActivity.class.getName(),
                shadowOf(optimize).getNextStartedActivity().getComponent().getClassName());
        // The stored action stays "notification", the value it has before any choice.
        assertEquals("notification", LauncherPrefs.INSTANCE.getHIGH_MEMORY_ACTION_TYPE().getValue(app));
        assertTrue(optimize.isFinishing());
    }

    /**
     * The config service (stand-in) switches the interstitial on in its remote configuration, which the home screen's
     * resume fetches; the fifth optimize run, from the notification, closes into the interstitial.
     */
    @Test
    @Config(application = BuzzHomeApplication.class)
    public void fifthCloseWhileNotDefaultHomeOpensTheInterstitial() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExecutorService background = Executors.newSingleThreadExecutor();
        installWorkManager(background);
        anotherDefaultHome(app);
        KillRecorder.setFree(15);
        Servers.start();
        // Resolved against the working directory; seed keeps the file's bytes so the finally block
        // writes them back even if the fetch below fails.
        Path remote = Path.of("target/servers/data/config/remote_configuration.json");
        byte[] seed = Files.readAllBytes(remote);
        try {
            // A plain text replacement: if the file's spacing differed, nothing would change and
            // the interstitial would stay off.
            Files.writeString(remote, new String(seed).replace("\"interstitialAdAfterOptimize\": false", "\"interstitialAdAfterOptimize\": true"));
            // Skips the setup wizard so the launcher activity goes straight to the home screen,
            // whose resume fetches the configuration.
            BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(app, true);
            Robolectric.buildActivity(LauncherActivity.class).setup();
            // Up to 500 rounds of 20 ms, about ten seconds, until a remote configuration has been
            // stored.
            for (int i = 0; i < 500 && RemoteConfiguration.last(app) == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            Files.write(remote, seed);
        }
        // Starting from 4, this optimize run counts as the fifth, which the later assertion
        // expects as 5.
        LauncherPrefs.INSTANCE.getINTERSTITIAL_AD_CHALLENGE_COUNT().setValue(app, 4);
        OptimizeViewActivity optimize = optimizeFromNotification(workManager);
        // The close button works once the optimizer is done.
        for (int i = 0; i < 100 && !optimize.isFinishing(); i++) {
            // Up to 100 taps, 20 ms apart, each followed by idling the main looper, until the
            // screen reports it is finishing.
            tap(optimize.findViewById(R.id.button_optimize_close));
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(InterstitialAdActivity.class.getName(),
                shadowOf(optimize).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, (int) LauncherPrefs.INSTANCE.getINTERSTITIAL_AD_CHALLENGE_COUNT().getValue(app));
        background.shutdown();
    }

    @Test
    public void memoryBadgeWorkerCancelsItsWork() throws Exception {
        // Inline executor, so the worker runs during startWork rather than on another thread.
        WorkManagerImpl workManager = installWorkManager(Runnable::run);
        // The same tag is what the worker cancels by and what the result is looked up by below.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(MemoryBadgeWorker.class, 1, TimeUnit.HOURS)
                .addTag(MemoryBadgeWorker.WORKER_TAG).build();
        workManager.enqueueUniquePeriodicWork("memory_badge", ExistingPeriodicWorkPolicy.KEEP, request);
        // Its time has come: WorkManager starts it (as its scheduler would).
        workManager.startWork(request.getStringId());
        shadowOf(Looper.getMainLooper()).idle();
        // A successful run would return periodic work to ENQUEUED, so CANCELLED shows the worker
        // cancelled its own tag.
        assertEquals(WorkInfo.State.CANCELLED,
                workManager.getWorkInfosByTag(MemoryBadgeWorker.WORKER_TAG).get().get(0).getState());
    }
}
