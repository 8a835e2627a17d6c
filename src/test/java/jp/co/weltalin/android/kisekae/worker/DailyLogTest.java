/*
 * Runs DailyLogWorker once through a test WorkManager and checks what it records in UltTracker.
 * The tracker is enabled and its sender map emptied first, so any sender present afterwards was
 * created by this run. The work is enqueued, started by id at once and the main looper idled
 * before its final state is read. The finally block disables and clears the tracker and removes
 * the WorkManager delegate, so later tests start from the same empty state.
 */
package jp.co.weltalin.android.kisekae.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.quasalio.UltTracker;
import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import jp.co.weltalin.android.ult.UltConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The daily log worker, run by WorkManager, succeeds and logs the day's page views and
 * events (the home-screen state and the quick-tool notification's view among them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class DailyLogTest {

    @Test
    public void dailyLogRunsAndLogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Inline executors: the worker has run and its state is stored by the time the looper
        // idles.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl workManager = new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(Runnable::run), true);
        // The app's own WorkManager lookups now return this instance until the finally block
        // clears it.
        WorkManagerImpl.setDelegate(workManager);
        UltTracker.INSTANCE.setEnabled(true);
        // Clearing the map makes the key checks below depend only on this run.
        UltTracker.INSTANCE.getSenders().clear();
        try {
            OneTimeWorkRequest request = OneTimeWorkRequest.from(DailyLogWorker.class);
            workManager.enqueue(request);
            // startWork runs the work at once rather than leaving it to the scheduler.
            workManager.startWork(request.getStringId());
            shadowOf(Looper.getMainLooper()).idle();
            // SUCCEEDED rules out both a failure and a retry, which would leave it FAILED or
            // ENQUEUED.
            assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(request.getId()).get().getState());
            assertTrue(UltTracker.INSTANCE.getSenders().containsKey(UltConst.PageType.HOMESCREEN));
            // get returns null if no quick-tool sender was created, so a missing sender fails here
            // with an exception rather than a failed assertion.
            assertTrue(UltTracker.INSTANCE.getSenders().get(UltConst.PageType.NOTIFICATION_QUICK_TOOL).getViewLogged());
        } finally {
            // Undoes the setup so neither the tracker state nor the WorkManager delegate carries
            // into later tests.
            UltTracker.INSTANCE.setEnabled(false);
            UltTracker.INSTANCE.getSenders().clear();
            WorkManagerImpl.setDelegate(null);
        }
    }
}
