/*
 * Checks what the launcher does when the system's home resolver points to another package. The
 * first test calls the static home-type check and dialog helper from a plain Activity and expects
 * them to open the home settings. The second follows the icon path instead. EntryPointActivity's
 * forwarded intent starts LauncherActivity, which shows a suggestion dialog whose confirm button
 * opens the same settings. anotherHomeIsDefault must run before anything queries the package
 * manager.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.DefaultHomeAttractionView;
import com.quabevik.aqua.launcher.app.EntryPointActivity;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.Collections;

import jp.co.weltalin.android.saloon.ui.DefaultHomeSettingSuggestionDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** With another home set as default, the launcher reports it and opens the home settings. */
@RunWith(RobolectricTestRunner.class)
public class DefaultHomeTest {

    @Test
    public void anotherDefaultHomeLeadsToHomeSettings() {
        anotherHomeIsDefault();

        // A plain Activity is enough, since the helpers under test take only an activity and read
        // the package manager.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(DefaultHomeAttractionView.LayoutType.FOCUSED_ANOTHER_HOME,
                LauncherApplication.HomeSettingsHelper.getCurrentHomeType(activity));
        // Returning true means a dialog or screen was needed. The started intent, checked next, is
        // the system home settings.
        assertTrue(LauncherApplication.showDefaultHomeSelectionDialogIfNeeds(activity));
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** The launcher icon, tapped while another home is default, opens home with the suggestion, whose confirm opens the settings. */
    @Test
    @Config(application = BuzzHomeApplication.class)
    public void launcherIconSuggestsTheHomeSettings() {
        anotherHomeIsDefault();
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
        Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The icon path is reproduced in order: EntryPointActivity forwards a home intent, and
        // that intent starts the launcher so it sees how it was opened.
        Intent home = shadowOf(Robolectric.buildActivity(EntryPointActivity.class, icon).setup().get())
                .getNextStartedActivity();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, home).setup().get();
        launcher.AddWidgetTest.settle();
        // The suggestion dialog is looked up by its class name used as the fragment tag.
        DialogFragment suggestion = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DefaultHomeSettingSuggestionDialogFragment.class.getName());
        launcher.AddWidgetTest.tap(suggestion.getDialog().findViewById(R.id.confirmButton));
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Makes the HOME query resolve only to another package's activity, so this launcher never
     * appears as the resolved home.
     */
    private static void anotherHomeIsDefault() {
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.other.home";
        other.activityInfo.name = "com.other.home.Home";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setResolveInfosForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), Collections.singletonList(other));
    }
}
