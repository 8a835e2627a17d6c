package com.quabevik.aqua.launcher.app.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherVersionPrefs;
import com.quabevik.aqua.launcher.app.coachmark.CoachMarkPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Migrations: a fresh install (no version stored) runs the first-install defaults; after an
 * update the application runs the version steps between the stored and the installed version code
 * (1.6.9.0 drops the icon style pref, EBI passes the drawer coach mark).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class VersionMigrationTest {

    /** The start of a fresh install: the manifest's version is stored and the first-install defaults are set. */
    @Test
    public void freshInstallRunsTheFirstInstallSteps() {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        assertEquals(3022700, (int) LauncherVersionPrefs.CURRENT_VERSION.getValue(app));
        assertTrue(LauncherVersionPrefs.IS_LAUNCHER_FIRST_INSTALLED.getValue(app));
        assertEquals(15, (int) HomePrefs.APPDRAWER_TRANSPARENCY.getValue(app));
    }

    @Test
    public void updateRunsTheStepsBetweenTheStoredAndTheInstalledVersion() {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1070400;
        LauncherVersionPrefs.CURRENT_VERSION.setValue(app, 1060200);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("workspace_display_option_iconstyle", "round").commit();

        app.checkLauncherVersion();

        assertFalse(prefs.contains("workspace_display_option_iconstyle"));
        assertTrue(CoachMarkPrefs.COACHMARK_APPDRAWER_PASSED.getValue(app));
        assertEquals(1060200, (int) LauncherVersionPrefs.PRE_VERSION.getValue(app));
        assertEquals(1070400, (int) LauncherVersionPrefs.CURRENT_VERSION.getValue(app));
        assertFalse(LauncherVersionPrefs.IS_LAUNCHER_FIRST_INSTALLED.getValue(app));
    }
}
