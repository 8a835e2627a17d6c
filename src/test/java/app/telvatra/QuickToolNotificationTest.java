package app.telvatra;

import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.time.Duration;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.app.settings.TelvaTraSettingsActivity;
import com.quabevik.aqua.launcher.buzzhome.R;

import jp.co.weltalin.android.kisekae.receiver.TelvaTraReceiveActivity;
import jp.co.weltalin.android.saloon.notification.NotificationId;
import jp.co.weltalin.android.saloon.ui.SearchActivity;
import jp.co.weltalin.android.saloon.util.IntentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The quick-tool notification's search bar, gallery and setting buttons relay through TelvaTraReceiveActivity to their screens. */
@RunWith(RobolectricTestRunner.class)
public class QuickToolNotificationTest {

    @Test
    public void theSearchGalleryAndSettingButtonsOpenTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        LauncherPrefsKeys.QUICK_TOOL_ENABLE.setValue(app, true);
        TelvaTraHelper.showTelvaTraNotification(app);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification(NotificationId.QUICK_TOOL.getId());
        // shown as the system shows it expanded: in a row of the screen's width and the expanded height (256dp), in a window
        Activity shade = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout row = new FrameLayout(shade);
        shade.setContentView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (256 * shade.getResources().getDisplayMetrics().density)));
        row.addView(posted.bigContentView.apply(shade, row));
        shadowOf(Looper.getMainLooper()).idle();

        Intent search = relay(row.findViewById(R.id.telvatra_search_placeholder), "search"); // the search bar's words
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertNull(search.getStringExtra(IntentFactory.EXTRA_QUERY)); // nothing is typed into its box for the user
        assertEquals(HomepackbuzzActivity.class.getName(),
                relay(row.findViewById(R.id.telvatra_open_gallery), "gallery").getComponent().getClassName());
        assertEquals(TelvaTraSettingsActivity.class.getName(),
                relay(row.findViewById(R.id.telvatra_open_setting_icon), "setting").getComponent().getClassName()); // the setting button's icon
    }

    /** Taps {@code button} and runs the relay its tap starts; returns what the relay starts (the gallery half a second on). */
    private static Intent relay(View button, String click) {
        tap(button);
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TelvaTraReceiveActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(click, tap.getStringExtra("click"));
        Robolectric.buildActivity(TelvaTraReceiveActivity.class, tap).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The settings switch: off removes the notification and cancels its hourly worker; on posts it and queues the worker again. */
    @Test
    public void theSettingsSwitchTurnsTheNotificationAndItsWorkerOffAndOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl workManager = new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(Runnable::run), true);
        WorkManagerImpl.setDelegate(workManager);
        try {
            TelvaTraHelper.initTelvaTraDefaults(app); // the first run's end: on, shown, worker queued
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            TelvaTraSettingsActivity settings = Robolectric.buildActivity(TelvaTraSettingsActivity.class).setup().get();

            tap(onOffSwitch(settings));
            assertNull(shadowOf(nm).getNotification(NotificationId.QUICK_TOOL.getId()));
            assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosForUniqueWork("telvatra_worker").get().get(0).getState());

            tap(onOffSwitch(settings));
            WorkInfo worker = workManager.getWorkInfosForUniqueWork("telvatra_worker").get().stream()
                    .filter(w -> w.getState() == WorkInfo.State.ENQUEUED).findFirst().get(); // the cancelled one is kept
            nm.cancelAll();
            workManager.startWork(worker.getId().toString()); // its hour has come: the worker posts it again
            shadowOf(Looper.getMainLooper()).idle(); // WorkManager starts workers on the main thread
            assertNotNull(shadowOf(nm).getNotification(NotificationId.QUICK_TOOL.getId()));
        } finally {
            WorkManagerImpl.setDelegate(null);
        }
    }

    private static View onOffSwitch(TelvaTraSettingsActivity settings) {
        ListView list = settings.getListView();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(R.id.blue_switch);
            if (view != null) return view;
        }
        throw new AssertionError("no on/off switch");
    }
}
