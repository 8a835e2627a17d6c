package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.quabevik.aqua.launcher.app.DefaultHomeAttractionView;
import com.quabevik.aqua.launcher.app.LauncherApplication;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6: with another home set as default, the launcher reports it and opens the home settings. */
@RunWith(RobolectricTestRunner.class)
public class DefaultHomeTest {

    @Test
    public void anotherDefaultHomeLeadsToHomeSettings() {
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.other.home";
        other.activityInfo.name = "com.other.home.Home";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setResolveInfosForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), Collections.singletonList(other));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(DefaultHomeAttractionView.LayoutType.FOCUSED_ANOTHER_HOME,
                LauncherApplication.HomeSettingsHelper.getCurrentHomeType(activity));
        assertTrue(LauncherApplication.showDefaultHomeSelectionDialogIfNeeds(activity));
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
