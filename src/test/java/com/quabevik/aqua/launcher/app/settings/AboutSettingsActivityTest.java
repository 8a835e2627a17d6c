/*
 * Taps the About screen's update-check row twice and checks what each answer brings. The first tap
 * comes with an installed version code below the service's latest, so the update dialog appears;
 * the second comes with the version code equal to the latest, so a toast reports the same version.
 * tapUpdateCheck finds the row by its title and taps it through the shared tapRow helper. waitFor
 * polls while idling the main looper, so a reply that is posted back to the main thread gets
 * handled.
 */
package com.quabevik.aqua.launcher.app.settings;

import static com.quabevik.aqua.launcher.app.ApplyThemeTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.buzzhome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.settings.row.TitleSummaryItem;
import servers.Servers;

/**
 * About: the update-check row asks the theme service (stand-in, seed versions.json: the
 * launcher's latest is 3022700) about the running version; an older one gets the update dialog, the
 * latest one the "same" message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class AboutSettingsActivityTest {

    @Test
    public void updateCheckRowOffersTheNewerVersion() throws Exception {
        Servers.start();
        AboutSettingsActivity activity = Robolectric.buildActivity(AboutSettingsActivity.class).setup().get();
        // The version code is set on the package info the shadow package manager returns, after
        // setup, so each tap sees the value set just before it; 3022600 is below 3022700.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 3022600;
        tapUpdateCheck(activity);
        // waitFor gives up silently at its deadline, so the assertNotNull below is what fails when
        // no dialog came.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no update dialog", dialog);
        assertEquals(activity.getString(R.string.launcher_update_dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.launcher_update_dialog_message), shadowOf(dialog).getMessage().toString());

        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 3022700;
        tapUpdateCheck(activity);
        // This waits on a toast, not a dialog, because the dialog from the first tap would already
        // satisfy a dialog check.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.check_launcher_version_result_same), ShadowToast.getTextOfLatestToast());
    }

    private static void tapUpdateCheck(AboutSettingsActivity activity) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // The title is matched by prefix, so a title with more text after the resource string
            // still counts.
            if (item instanceof TitleSummaryItem && String.valueOf(((TitleSummaryItem) item).getTitle())
                    .startsWith(activity.getString(R.string.settings_buzzlauncherinfo_check_update_title))) {
                tapRow(list, i);
                return;
            }
        }
        // Reaching here means no row's title began with the update-check title.
        throw new AssertionError("no update-check row");
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The deadline is 10 seconds, polled every 20 ms; it returns on success or timeout alike.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
