package jp.co.weltalin.android.kisekae.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.kisekae.notification.optimize.OptimizeNotificationStepActivity;
import jp.co.weltalin.android.kisekae.worker.MemoryBadgeWorker;
import jp.co.weltalin.android.saloon.defrag.ui.DefragActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Job 45: the optimize notification's "optimize" tap opens the optimize screen, whose optimizer stops
 * the background processes of a running user app; MemoryBadgeWorker cancels the work queued under its tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemoryOptimizeTest.KillRecorder.class)
public class MemoryOptimizeTest {

    @Implements(ActivityManager.class)
    public static class KillRecorder extends ShadowActivityManager {
        static final List<String> killed = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }
    }

    @Test
    public void optimizeTapFreesMemoryOfUserApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo busy = new ResolveInfo();
        busy.activityInfo = new ActivityInfo();
        busy.activityInfo.packageName = busy.activityInfo.processName = "com.example.busy";
        busy.activityInfo.name = "com.example.busy.Main";
        busy.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), busy);
        KillRecorder.killed.clear();

        OptimizeNotificationStepActivity step = Robolectric.buildActivity(OptimizeNotificationStepActivity.class,
                OptimizeNotificationStepActivity.createIntent(app, "optimize")).setup().get();
        Intent screen = shadowOf(step).getNextStartedActivity();
        assertEquals(DefragActivity.class.getName(), screen.getComponent().getClassName());

        Robolectric.buildActivity(DefragActivity.class, screen).setup();
        for (int i = 0; i < 100 && !KillRecorder.killed.contains("com.example.busy"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(KillRecorder.killed.toString(), KillRecorder.killed.contains("com.example.busy"));
    }

    @Test
    public void memoryBadgeWorkerCancelsItsWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl workManager = new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(Runnable::run), true);
        WorkManagerImpl.setDelegate(workManager);
        try {
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(MemoryBadgeWorker.class, 1, TimeUnit.HOURS)
                    .addTag(MemoryBadgeWorker.WORKER_TAG).build();
            workManager.enqueueUniquePeriodicWork("memory_badge", ExistingPeriodicWorkPolicy.KEEP, request);
            // Its time has come: WorkManager starts it (as its scheduler would).
            workManager.startWork(request.getStringId());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(WorkInfo.State.CANCELLED,
                    workManager.getWorkInfosByTag(MemoryBadgeWorker.WORKER_TAG).get().get(0).getState());
        } finally {
            WorkManagerImpl.setDelegate(null);
        }
    }
}
