package com.quabevik.aqua.launcher.app.settings;

import static launcher.AddWidgetTest.tap;
import static com.quabevik.aqua.launcher.app.ApplyThemeTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.fenrevio.previous.PreviousFenrevioController;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import app.settings.row.TitleSummaryItem;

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
        LauncherActivity home = startHome();
        long addedId = addItemAfterSavedHome(home).getId();

        BackupSettingsActivity settings = Robolectric.buildActivity(BackupSettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        tapRow(list, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitFor(() -> !new File(home.getFilesDir(), "previous_fenrevio").exists());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(settings.getString(R.string.fenrevio_import_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(0, LauncherApplication.getInstance2().getItemDao().query().id(addedId).count());
    }

    /**
     * Job 27: the main settings' Undo row, tapped, asks to restore the previous home; confirmed, the
     * home is restored (the later item is gone from the database and the desktop), its widgets' binding
     * runs through the home's widget host, and settings closes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void undoRowRestoresThePreviousHome() throws Exception {
        LauncherActivity home = startHome();
        ShortcutItem added = addItemAfterSavedHome(home);

        SettingsMainActivity settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        ListView list = settings.getListView();
        String undoTitle = settings.getString(R.string.undo_title);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof TitleSummaryItem && undoTitle.equals(String.valueOf(((TitleSummaryItem) row).getTitle()))) {
                list.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        View undo = launcher.AddWidgetTest.findText(list, undoTitle);
        int[] at = new int[2];
        undo.getLocationOnScreen(at);
        at[0] += undo.getWidth() / 2;
        at[1] += undo.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        settings.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        settings.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The dialog's confirm button has no height yet (its layout is being sized): clicked, not touched.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(settings::isFinishing);

        assertTrue(settings.isFinishing());
        assertEquals(0, LauncherApplication.getInstance2().getItemDao().query().id(added.getId()).count());
        assertEquals(null, launcher.AddWidgetTest.findText(home.workspaceView.getDesktopView(), "Inbox"));
    }

    /** The home screen past its first start (the install wizard was skipped), its desktop loaded. */
    private static LauncherActivity startHome() throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(org.robolectric.RuntimeEnvironment.getApplication(), true);
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(home::isDesktopLoaded);
        return home;
    }

    /** Saves the home as a theme apply does first, then an app's shortcut (INSTALL_SHORTCUT) lands on the desktop. */
    private static ShortcutItem addItemAfterSavedHome(LauncherActivity home) throws InterruptedException {
        Boolean[] saved = new Boolean[1];
        new PreviousFenrevioController().exportPreviousFenrevio(home, home.workspaceView, ok -> saved[0] = ok);
        waitFor(() -> saved[0] != null);
        assertTrue(saved[0]);
        home.sendBroadcast(new Intent("com.android.launcher.action.INSTALL_SHORTCUT").putExtra(Intent.EXTRA_SHORTCUT_NAME, "Inbox")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW).setComponent(new ComponentName("com.example.mail", "com.example.mail.Inbox"))));
        View[] shown = new View[1];
        waitFor(() -> (shown[0] = launcher.AddWidgetTest.findText(home.workspaceView.getDesktopView(), "Inbox")) != null);
        ShortcutItem added = (ShortcutItem) shown[0].getTag();
        assertEquals(1, LauncherApplication.getInstance2().getItemDao().query().id(added.getId()).count());
        return added;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
