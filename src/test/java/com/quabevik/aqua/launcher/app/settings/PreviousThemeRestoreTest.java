package com.quabevik.aqua.launcher.app.settings;

import static launcher.AddWidgetTest.tap;
import static com.quabevik.aqua.launcher.app.ApplyThemeTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quabevik.aqua.launcher.app.ApplyThemeTest;
import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.FenrevioDownloadActivity;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.fenrevio.previous.PreviousFenrevioController;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import app.settings.row.TitleSummaryItem;
import servers.Servers;

/**
 * Local backup and restore, as this version has it: applying a theme first saves the home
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
        LauncherActivity home = startHome().get();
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
     * The main settings' Undo row, tapped, asks to restore the previous home; confirmed, the
     * home is restored (the later item is gone from the database and the desktop), its widgets' binding
     * runs through the home's widget host, and settings closes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void undoRowRestoresThePreviousHome() throws Exception {
        LauncherActivity home = startHome().get();
        ShortcutItem added = addItemAfterSavedHome(home);

        SettingsMainActivity settings = tapSettingsRow(R.string.undo_title);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitFor(settings::isFinishing);

        assertTrue(settings.isFinishing());
        assertEquals(0, LauncherApplication.getInstance2().getItemDao().query().id(added.getId()).count());
        assertEquals(null, launcher.AddWidgetTest.findText(home.workspaceView.getDesktopView(), "Inbox"));
    }

    /**
     * A theme's link replaces a home that holds an app's shortcut (the apply dialog's "replace" and the
     * preview's finish, tapped): home offers the replaced home's items; cancelled there, the main settings' "Add app"
     * row lists the shortcut, and its tap and the list's apply put it on the new home.
     */
    @Test
    public void previousItemsAreOfferedAndAddedAfterAThemeReplacesTheHome() throws Exception {
        ActivityController<LauncherActivity> controller = startHome();
        LauncherActivity home = controller.get();
        installInbox(home);
        applyTheme(1001);

        Supplier<View> offer = () -> ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> launcher.AddWidgetTest.findText(offer.get(), home.getString(R.string.add_previous_item_dialog_title)) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(launcher.AddWidgetTest.findText(offer.get(), home.getString(R.string.cancel)));
        controller.newIntent(shadowOf(tapSettingsRow(R.string.add_app_title)).getNextStartedActivity());
        waitFor(() -> home.getPreviousItemContainerView() != null);
        View list = home.getPreviousItemContainerView();
        tap(launcher.AddWidgetTest.findText(list, "Inbox"));
        tap(list.findViewById(R.id.button_apply));

        assertEquals(null, home.getPreviousItemContainerView());
        View shown = launcher.AddWidgetTest.findText(home.workspaceView.getDesktopView(), "Inbox");
        assertNotNull(shown);
        assertEquals(1, LauncherApplication.getInstance2().getItemDao().query().id(((ShortcutItem) shown.getTag()).getId()).count());
    }

    /**
     * Two themes' links replace the home in turn, so the home saved before the second is the first theme
     * alone; the settings' Undo brings back its two panels, each with its background, as stored and shown.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void undoAfterTwoThemesBringsTheFirstThemesBackgroundsBack() throws Exception {
        LauncherActivity home = startHome().get();
        applyTheme(1001);
        applyTheme(1002);

        SettingsMainActivity settings = tapSettingsRow(R.string.undo_title);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitFor(settings::isFinishing);

        ViewGroup desktop = home.workspaceView.getDesktopView();
        assertEquals(2, desktop.getChildCount());
        for (int i = 0; i < 2; i++) {
            Panel panel = (Panel) desktop.getChildAt(i).getTag();
            assertTrue(panel.getBackground() instanceof Icon.BitmapIcon);
            Panel stored = LauncherApplication.getInstance2().getItemDao().query().id(panel.getId()).<Panel>list().get(0);
            assertTrue(stored.getBackground() instanceof Icon.BitmapIcon);
        }
    }

    /** The home screen past its first start (the install wizard was skipped), its desktop loaded. */
    private static ActivityController<LauncherActivity> startHome() throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(org.robolectric.RuntimeEnvironment.getApplication(), true);
        ActivityController<LauncherActivity> home = Robolectric.buildActivity(LauncherActivity.class).setup();
        waitFor(home.get()::isDesktopLoaded);
        return home;
    }

    /** The theme's download link (the theme service's stand-in serves it), applied over the home with "replace". */
    private static void applyTheme(long id) throws Exception {
        Servers.start();
        ApplyThemeTest.applyThrough(Robolectric.buildActivity(FenrevioDownloadActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("aqua://launcher/fenrevio/download?id=" + id))).create().get());
    }

    /** The main settings, their row titled [title] tapped at its place. */
    private static SettingsMainActivity tapSettingsRow(int title) {
        SettingsMainActivity settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof TitleSummaryItem && settings.getString(title).equals(String.valueOf(((TitleSummaryItem) row).getTitle()))) {
                list.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        tap(launcher.AddWidgetTest.findText(list, settings.getString(title)));
        return settings;
    }

    /** Saves the home as a theme apply does first, then an app's shortcut (INSTALL_SHORTCUT) lands on the desktop. */
    private static ShortcutItem addItemAfterSavedHome(LauncherActivity home) throws InterruptedException {
        Boolean[] saved = new Boolean[1];
        new PreviousFenrevioController().exportPreviousFenrevio(home, home.workspaceView, ok -> saved[0] = ok);
        waitFor(() -> saved[0] != null);
        assertTrue(saved[0]);
        return installInbox(home);
    }

    /** An app's shortcut (INSTALL_SHORTCUT) lands on the desktop. */
    private static ShortcutItem installInbox(LauncherActivity home) throws InterruptedException {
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
