package com.quabevik.aqua.launcher.app.brinelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.cache.SystemUtil;

/**
 * Job 26 (first-run wizard): started with an installed theme app's package name (as
 * FenrevioDownloadActivity does before any desktop exists), the wizard loads that theme and, with it
 * or with its bare fallback when the theme app holds no theme, writes the first desktop to the item
 * database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class FirstRunWizardTest {

    @Test
    public void themeFromPackageBecomesTheFirstDesktop() throws Exception {
        PackageInfo theme = new PackageInfo();
        theme.packageName = "com.example.theme";
        theme.applicationInfo = new ApplicationInfo();
        theme.applicationInfo.packageName = theme.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(theme);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrineLorActivity.class).putExtra("packageName", theme.packageName);
        Robolectric.buildActivity(BrineLorActivity.class, intent).setup();
        for (int i = 0; i < 100 && !SystemUtil.hasDesktop(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(SystemUtil.hasDesktop());
    }

    /** The first start (no desktop yet, wizard not skipped): the home screen starts the wizard. */
    @Test
    public void firstStartOpensTheWizard() {
        LauncherApplication.getInstance2().getItemDao().clear();
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(BrineLorActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
