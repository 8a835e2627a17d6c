package com.quabevik.aqua.launcher.app.settings;

import static com.quabevik.aqua.launcher.app.ApplyThemeTest.tap;
import static com.quabevik.aqua.launcher.app.ApplyThemeTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.fenrevio.previous.PreviousFenrevioController;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.ItemDao;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Job 41 (local backup and restore, as this version has it): applying a theme first saves the home
 * as it was (previous_fenrevio); the backup screen's "previous theme" row restores it into the item
 * database, so an item added after that backup is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class, shadows = PreviousThemeRestoreTest.SystemWallpaper.class)
public class PreviousThemeRestoreTest {

    /** A device always has a system wallpaper for the screenshots to draw; Robolectric's has none. */
    @Implements(WallpaperManager.class)
    public static class SystemWallpaper extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            return new ColorDrawable(0xff336699);
        }
    }

    @Test
    public void previousThemeRowRestoresTheSavedHome() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Past the first start (the install wizard was skipped), as the other home tests do.
        com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(org.robolectric.RuntimeEnvironment.getApplication(), true);
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(home::isDesktopLoaded);
        Boolean[] saved = new Boolean[1];
        // What the theme apply runs before it changes the home.
        new PreviousFenrevioController().exportPreviousFenrevio(home, home.workspaceView, ok -> saved[0] = ok);
        waitFor(() -> saved[0] != null);
        assertTrue(saved[0]);

        ItemDao dao = LauncherApplication.getInstance2().getItemDao();
        ShortcutItem added = new ShortcutItem();
        ((Workspace) home.workspaceView.getTag()).getDesktop().children(Panel.class).iterator().next().addChild(added);
        dao.save(added);
        assertEquals(1, dao.query().id(added.getId()).count());
        long addedId = added.getId();

        BackupSettingsActivity settings = Robolectric.buildActivity(BackupSettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        tapRow(list, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitFor(() -> !new File(home.getFilesDir(), "previous_fenrevio").exists());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(settings.getString(R.string.fenrevio_import_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(0, dao.query().id(addedId).count());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
