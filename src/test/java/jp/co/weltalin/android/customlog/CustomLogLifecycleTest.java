package jp.co.weltalin.android.customlog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ProviderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The custom-log provider, attached to the app at process start, tracks the activities: leaving the app and coming back records the interruption the next dwell log carries. */
@RunWith(RobolectricTestRunner.class)
public class CustomLogLifecycleTest {

    @Test
    public void comingBackAfterLeavingRecordsInterruption() throws Exception {
        synchronized (SessionInterruption.class) {
            SessionInterruption.enabled = false;
            SessionInterruption.sessionEndTime = 0;
            SessionInterruption.sessionStartTime = 0;
        }
        // Process start, as ActivityThread installs the manifest's providers: attachInfo with the Application.
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo info = app.getPackageManager().getProviderInfo(new ComponentName(app, CustomLogActivityLifecycleContentProvider.class), 0);
        new CustomLogActivityLifecycleContentProvider().attachInfo(app, info);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop();
        assertFalse(SessionInterruption.enabled);
        controller.start();
        assertTrue(SessionInterruption.enabled);
        assertTrue(SessionInterruption.sessionEndTime > 0);
        assertTrue(SessionInterruption.sessionStartTime >= SessionInterruption.sessionEndTime);
    }
}
