package com.quabevik.aqua.launcher.app;

import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.fenrevio.FenreVioHolder;
import com.quabevik.aqua.launcher.app.intent.LauncherIntent;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;

import com.quabevik.aqua.launcher.model.ShortcutItem;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.dialog.ProgressDialog;
import servers.Servers;

/**
 * Apply a theme: a theme download link opened before any desktop exists hands the theme id
 * to the first-run wizard, which installs it as the first desktop; with the desktop, a link's theme
 * or a theme file is applied to it.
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
     * the preview, the item database holds the theme's shortcut, marked with the theme's id, the home
     * screen comes to the front and shows it, and no dialog stays open.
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
        applyThrough(download);
        assertHomeShowsTheApplied(download, home, 1001);
    }

    /**
     * A theme file (.hpb: a theme's fenrevio.xml and files.zip) opened from a web link comes as
     * ACTION_APPLY_HPB with its URL: FenrevioDownloadActivity takes it, fetches and unpacks the file
     * and applies it like a download (the theme here: seed theme 1001, as a web server serves it).
     */
    @Test
    public void themeFileLinkIsApplied() throws Exception {
        Servers.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (int i = 0; i < 200 && !home.isDesktopLoaded(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ByteArrayOutputStream hpb = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(hpb)) {
            for (String name : List.of("fenrevio.xml", "files.zip")) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(new File("target/servers/data/theme/themes/1001", name).toPath()));
            }
        }
        applyFromWeb(home, "green.hpb", hpb);
    }

    /**
     * A theme file of a newer format, whose shortcut holds a field this version doesn't know and whose panel holds
     * an element it doesn't know (with elements inside) before that shortcut, is applied with its shortcut.
     */
    @Test
    public void themeFileWithUnknownElementsIsApplied() throws Exception {
        Servers.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (int i = 0; i < 200 && !home.isDesktopLoaded(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File seed = new File("target/servers/data/theme/themes/1001");
        String xml = new String(Files.readAllBytes(new File(seed, "fenrevio.xml").toPath()), StandardCharsets.UTF_8)
                .replace("<background>file:/0</background><shortcut>",
                        "<background>file:/0</background><widget-stack><cell>1,1,2,2</cell><size>2,2</size></widget-stack><shortcut>")
                .replace("<cell>0,0,1,1</cell>", "<cell>0,0,1,1</cell><badge-style>dot</badge-style>");
        ByteArrayOutputStream hpb = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(hpb)) {
            zip.putNextEntry(new ZipEntry("fenrevio.xml"));
            zip.write(xml.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("files.zip"));
            zip.write(Files.readAllBytes(new File(seed, "files.zip").toPath()));
        }
        applyFromWeb(home, "newer.hpb", hpb);
    }

    /**
     * A theme file whose shortcut names a my-icon that the theme service doesn't have: the icon's download
     * fails, so the theme is not applied: the download ends with no progress dialog left open, and the
     * home's items and panels stay as they were.
     */
    @Test
    public void themeFileWhoseIconFailsToDownloadIsNotApplied() throws Exception {
        Servers.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (int i = 0; i < 200 && !home.isDesktopLoaded(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long shortcuts = themeShortcuts(0);
        int panels = home.workspaceView.getDesktopView().getChildCount();
        File seed = new File("target/servers/data/theme/themes/1001");
        String xml = new String(Files.readAllBytes(new File(seed, "fenrevio.xml").toPath()), StandardCharsets.UTF_8)
                .replace("<original-title>Settings</original-title>", "<original-title>Settings</original-title><custom-icon>myicon:/100199</custom-icon>");
        ByteArrayOutputStream hpb = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(hpb)) {
            zip.putNextEntry(new ZipEntry("fenrevio.xml"));
            zip.write(xml.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("files.zip"));
            zip.write(Files.readAllBytes(new File(seed, "files.zip").toPath()));
        }
        HttpServer web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        web.createContext("/broken.hpb", x -> {
            x.sendResponseHeaders(200, hpb.size());
            x.getResponseBody().write(hpb.toByteArray());
            x.close();
        });
        web.start();
        try {
            Intent file = new Intent(LauncherIntent.ACTION_APPLY_HPB, Uri.parse("http://localhost:" + web.getAddress().getPort() + "/broken.hpb"))
                    .setClassName(home, FenrevioDownloadActivity.class.getName());
            FenrevioDownloadActivity download = Robolectric.buildActivity(FenrevioDownloadActivity.class, file).create().get();
            for (int i = 0; i < 100 && shown(d -> d.findViewById(R.id.complete_button) != null) == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Dialog apply = shown(d -> d.findViewById(R.id.complete_button) != null);
            tap(apply.findViewById(R.id.overwrite));
            tap(apply.findViewById(R.id.complete_button));
            for (int i = 0; i < 200 && !download.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }

            assertTrue(download.isFinishing());
            assertNull(shown(d -> d instanceof ProgressDialog || d.findViewById(R.id.complete_button) != null));
            assertEquals(shortcuts, themeShortcuts(0));
            assertEquals(panels, home.workspaceView.getDesktopView().getChildCount());
        } finally {
            web.stop(0);
        }
    }

    /** A web server serves the theme file under the name; its link is opened and the theme applied. */
    private static void applyFromWeb(LauncherActivity home, String name, ByteArrayOutputStream hpb) throws Exception {
        HttpServer web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        web.createContext("/" + name, x -> {
            x.sendResponseHeaders(200, hpb.size());
            x.getResponseBody().write(hpb.toByteArray());
            x.close();
        });
        web.start();
        try {
            Intent file = new Intent(LauncherIntent.ACTION_APPLY_HPB, Uri.parse("http://localhost:" + web.getAddress().getPort() + "/" + name))
                    .setPackage(home.getPackageName());
            ResolveInfo handler = home.getPackageManager().resolveActivity(file, 0);
            assertEquals(FenrevioDownloadActivity.class.getName(), handler.activityInfo.name);
            FenrevioDownloadActivity download = Robolectric.buildActivity(FenrevioDownloadActivity.class, file.setClassName(home, handler.activityInfo.name)).create().get();
            applyThrough(download);
            assertHomeShowsTheApplied(download, home, 0);
        } finally {
            web.stop(0);
        }
    }

    /**
     * The user fills the desktop up to the panel limit (add/delete screens: the append tile, then
     * complete) and opens a theme's link: past the apply dialog, the preview asks which panels to
     * keep and shows the theme's panels by the screenshots the theme service serves for them.
     */
    @Test
    public void themeOverThePanelLimitShowsItsScreenshotsToChooseFrom() throws Exception {
        Servers.start();
        // panels with their own backgrounds (display mode 1): the system wallpaper's mode backs the
        // wallpaper up first, and the Robolectric host has no wallpaper bitmap
        HomePrefs.WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE.setValue(RuntimeEnvironment.getApplication(), 1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity home = controller.get();
        for (int i = 0; i < 200 && !home.isDesktopLoaded(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("aqua://launcher/settings/add-delete-screens")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View panelsPreview = home.workspaceView.getPanelsPreview();
        for (View tile; (tile = panelsPreview.findViewWithTag("append")) != null; ) {
            tap(tile);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        tap(panelsPreview.findViewById(R.id.upload_button));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int panels = home.workspace.getDesktop().getChildCount();

        Robolectric.buildActivity(FenrevioDownloadActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("aqua://launcher/fenrevio/download?id=1001"))).create();
        for (int i = 0; i < 100 && shown(d -> d.findViewById(R.id.complete_button) != null) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // "add" (the theme's panels after the desktop's), then complete
        Dialog apply = shown(d -> d.findViewById(R.id.complete_button) != null);
        tap(apply.findViewById(R.id.append));
        tap(apply.findViewById(R.id.complete_button));
        // the thumbnails: the desktop's panels, then the theme's two
        ViewGroup thumbnails = null;
        for (int i = 0; i < 400 && (thumbnails == null || thumbnails.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (preview() != null) thumbnails = (ViewGroup) ((ViewGroup) preview().panelSettingView.panelSelectView.getChildAt(0)).getChildAt(0);
        }
        assertEquals(View.VISIBLE, preview().panelSettingView.panelSelectView.getVisibility());
        assertEquals(panels + 2, thumbnails.getChildCount());
        for (int i = panels; i < panels + 2; i++) {
            Bitmap screenshot = ((BitmapDrawable) ((ImageView) thumbnails.getChildAt(i)).getDrawable()).getBitmap();
            assertNotNull(screenshot);
            assertEquals(54, screenshot.getWidth());
        }
    }

    /** A tap on a list's row [position], scrolled into view, at its place. */
    public static void tapRow(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        tap(list.getChildAt(position - list.getFirstVisiblePosition()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Takes the apply dialog's "replace", then "complete", and the preview's "finish" (taps at their places) until the
     * download activity closes.
     */
    public static void applyThrough(FenrevioDownloadActivity download) throws Exception {
        for (int i = 0; i < 100 && shown(d -> d.findViewById(R.id.complete_button) != null) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog apply = shown(d -> d.findViewById(R.id.complete_button) != null);
        tap(apply.findViewById(R.id.overwrite));
        tap(apply.findViewById(R.id.complete_button));
        for (int i = 0; i < 400 && !(preview() != null && preview().finishButton.isEnabled()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        tap(preview().finishButton);
        for (int i = 0; i < 400 && !download.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The apply's end: home is brought to the front, none of the apply's dialogs stays open and home shows the theme's shortcut. */
    static void assertHomeShowsTheApplied(FenrevioDownloadActivity download, LauncherActivity home, long themeId) {
        assertTrue(download.isFinishing());
        Intent started = shadowOf(download).getNextStartedActivity();
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(home.getPackageName(), started.getPackage());
        assertNull(shown(d -> d instanceof ProgressDialog || d instanceof FenreVioHolder || d.findViewById(R.id.complete_button) != null));
        View shortcut = find(home.workspaceView.getDesktopView(), v -> v.getTag() instanceof ShortcutItem
                && "Settings".equals(((ShortcutItem) v.getTag()).getTitle()) && ((ShortcutItem) v.getTag()).getParentFenrevioId() == themeId);
        assertNotNull(shortcut);
        assertEquals(1, themeShortcuts(themeId));
    }

    public static View find(View view, Predicate<View> which) {
        if (which.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), which);
            if (found != null) return found;
        }
        return null;
    }

    private static FenreVioHolder preview() {
        return (FenreVioHolder) shown(d -> d instanceof FenreVioHolder);
    }

    private static Dialog shown(Predicate<Dialog> which) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && which.test(d)).findFirst().orElse(null);
    }

    private static long themeShortcuts(long themeId) {
        return LauncherApplication.getInstance2().getItemDao().query().type(ShortcutItem.class).<ShortcutItem>list().stream().filter(s -> "Settings".equals(s.getOriginalTitle()) && s.getParentFenrevioId() == themeId).count();
    }
}
