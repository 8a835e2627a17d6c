package com.quabevik.aqua.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.intent.LauncherIntent;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 25 (apply a theme): a theme download link opened before any desktop exists hands the theme id
 * to the first-run wizard, which installs it as the first desktop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class ApplyThemeTest {

    @Test
    public void downloadLinkWithoutDesktopStartsWizardWithTheTheme() {
        // No desktop yet (a wizard test's background work may have written one into the shared item DB).
        LauncherApplication.getInstance2().getItemDao().clear();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("aqua://launcher/fenrevio/download?id=4711"));
        FenrevioDownloadActivity activity = Robolectric.buildActivity(FenrevioDownloadActivity.class, view).create().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrineLorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("4711", started.getStringExtra("fenrevioId"));
    }

    /** A theme request passed on while the desktop loads goes back to FenrevioDownloadActivity once it is loaded, which imports that theme. */
    @Test
    public void pendingDownloadRunsOnceTheDesktopIsLoaded() throws Exception {
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
        Intent pending = new Intent(LauncherIntent.ACTION_DOWNLOAD_PENDING_FENREVIO, Uri.parse("aqua://launcher/fenrevio/download?id=4711"));
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class, pending).setup().get();
        for (int i = 0; i < 200 && !home.isDesktopLoaded(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent forwarded = shadowOf(home).getNextStartedActivity();
        FenrevioDownloadActivity download = Robolectric.buildActivity(FenrevioDownloadActivity.class, forwarded).create().get();
        assertEquals("4711", download.downloader.fenrevioId);
    }
}
