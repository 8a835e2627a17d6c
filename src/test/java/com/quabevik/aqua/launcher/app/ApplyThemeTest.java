package com.quabevik.aqua.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.fenrevio.FenreVioHolder;
import com.quabevik.aqua.launcher.app.intent.LauncherIntent;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;

import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.dao.ItemDao;

import java.time.Duration;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import servers.Servers;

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

    /**
     * A theme request passed on while the desktop loads goes back to FenrevioDownloadActivity once it is
     * loaded, which downloads that theme from the theme service (stand-in): after the apply dialog and
     * the preview, the item database holds the theme's shortcut, marked with the theme's id.
     */
    @Test
    public void pendingDownloadIsAppliedOnceTheDesktopIsLoaded() throws Exception {
        Servers.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
        Intent pending = new Intent(LauncherIntent.ACTION_DOWNLOAD_PENDING_FENREVIO, Uri.parse("aqua://launcher/fenrevio/download?id=1001"));
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class, pending).setup().get();
        for (int i = 0; i < 200 && !home.isDesktopLoaded(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent forwarded = shadowOf(home).getNextStartedActivity();
        FenrevioDownloadActivity download = Robolectric.buildActivity(FenrevioDownloadActivity.class, forwarded).create().get();
        assertEquals("1001", download.downloader.fenrevioId);
        // the apply dialog: "complete" keeps the chosen way of applying
        for (int i = 0; i < 100 && shown(d -> d.findViewById(R.id.complete_button) != null) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shown(d -> d.findViewById(R.id.complete_button) != null).findViewById(R.id.complete_button).performClick();
        // the theme's preview: its "finish" applies it
        for (int i = 0; i < 400 && !(preview() != null && preview().finishButton.isEnabled()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        preview().finishButton.performClick();
        ItemDao items = LauncherApplication.getInstance2().getItemDao();
        for (int i = 0; i < 400 && themeShortcuts(items) == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(1, themeShortcuts(items));
    }

    private static FenreVioHolder preview() {
        return (FenreVioHolder) shown(d -> d instanceof FenreVioHolder);
    }

    private static Dialog shown(Predicate<Dialog> which) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && which.test(d)).findFirst().orElse(null);
    }

    private static long themeShortcuts(ItemDao items) {
        return items.query().type(ShortcutItem.class).<ShortcutItem>list().stream().filter(s -> "Settings".equals(s.getOriginalTitle()) && s.getParentFenrevioId() == 1001).count();
    }
}
