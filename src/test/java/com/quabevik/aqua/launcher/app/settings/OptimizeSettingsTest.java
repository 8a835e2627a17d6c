/*
 * Swaps in a WorkManager whose executors run every task inline on the calling thread. Enqueueing
 * and querying therefore finish before the next line, so the unique-work checks need no waiting.
 * The notification step activity, given "setting", starts the settings activity, and the test
 * builds the settings screen from that started intent. Each radio tap stores the chosen action and
 * enqueues or drops the "optimize_notification" work. The finally block clears the delegate so
 * later tests do not get this instance.
 */
package com.quabevik.aqua.launcher.app.settings;

import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.RadioGroup;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.quabevik.aqua.launcher.app.LauncherPrefs;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.List;

import jp.co.weltalin.android.kisekae.notification.optimize.OptimizeNotificationStepActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The optimize notification's "setting" tap opens the memory-optimize settings; a choice is
 * stored and registers (or drops) the hourly optimize notification worker.
 */
@RunWith(RobolectricTestRunner.class)
public class OptimizeSettingsTest {

    @Test
    public void settingChoiceIsStoredAndRegistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runnable::run makes both the executor and the task executor run work on the current
        // thread.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl workManager = new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(Runnable::run), true);
        // With the delegate set, code that asks WorkManagerImpl for its instance gets this one.
        WorkManagerImpl.setDelegate(workManager);
        try {
            OptimizeNotificationStepActivity step = Robolectric.buildActivity(OptimizeNotificationStepActivity.class,
                    OptimizeNotificationStepActivity.createIntent(app, "setting")).setup().get();
            Intent open = shadowOf(step).getNextStartedActivity();
            OptimizeSettingsActivity settings = Robolectric.buildActivity(OptimizeSettingsActivity.class, open).setup().get();
            RadioGroup group = settings.findViewById(R.id.radio_group_optimize_setting);
            // The notification option is the one checked when the screen opens.
            assertEquals(R.id.radio_notification, group.getCheckedRadioButtonId());

            tap(settings.findViewById(R.id.radio_do_nothing));
            assertEquals("do_nothing", LauncherPrefs.INSTANCE.getHIGH_MEMORY_ACTION_TYPE().getValue(app));
            // After "do nothing", no work is registered under the unique name.
            assertTrue(workManager.getWorkInfosForUniqueWork("optimize_notification").get().isEmpty());

            tap(settings.findViewById(R.id.radio_notification));
            List<WorkInfo> work = workManager.getWorkInfosForUniqueWork("optimize_notification").get();
            // Switching back to notification enqueues the work; its first entry is ENQUEUED.
            assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        } finally {
            WorkManagerImpl.setDelegate(null);
        }
    }
}
