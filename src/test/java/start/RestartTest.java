/*
 * Checks that RestartActivity is declared in its own process whose name ends in ":restart". It
 * also checks that creating it with a main pid extra kills that pid and starts a VIEW intent for
 * the home link, bound to the app's package.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import jp.co.weltalin.android.kisekae.process.RestartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** RestartActivity, in its own process, kills the launcher's process and opens the home link. */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {

    @Test
    public void killsMainProcessAndReopensHome() throws Exception {
        // The process name is read from the merged manifest's activity info, so this assert fails
        // if the android:process entry is dropped.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), RestartActivity.class), 0);
        assertTrue(info.processName, info.processName.endsWith(":restart"));

        // Any pid works here; ShadowProcess only records killProcess calls, so wasKilled can check
        // 4242 without a real process.
        Intent intent = new Intent().putExtra(RestartActivity.KEY_MAIN_PID, 4242);
        RestartActivity activity = Robolectric.buildActivity(RestartActivity.class, intent).create().get();

        assertTrue(ShadowProcess.wasKilled(4242));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, home.getAction());
        assertEquals("aqua://launcher/home", home.getDataString());
        // The package on the intent keeps the home link within this app rather than any app that
        // handles the scheme.
        assertEquals(activity.getPackageName(), home.getPackage());
    }
}
