/*
 * Checks that EntryPointActivity, started from the launcher icon, forwards a HOME intent limited
 * to its own package, marks it as started from another app, and finishes.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quabevik.aqua.launcher.app.EntryPointActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher icon (MAIN/LAUNCHER) opens this package's home screen and closes itself. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointTest {

    @Test
    public void iconTapForwardsToOwnHome() {
        Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        EntryPointActivity activity = Robolectric.buildActivity(EntryPointActivity.class, tap).setup().get();

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(activity.getPackageName(), home.getPackage());
        // The extra key is read through the Kotlin companion's generated getter. The flag must be
        // present and true, since the default here is false.
        assertTrue(home.getBooleanExtra(EntryPointActivity.Companion.getEXTRA_IS_START_FROM_OTHER_APP(), false));
        assertTrue(activity.isFinishing());
    }
}
