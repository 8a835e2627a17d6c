package com.quabevik.aqua.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import com.quabevik.aqua.launcher.model.dao.ItemDao;

import java.time.Duration;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
        // the apply dialog: "replace", then "complete" (taps at the controls' places)
        for (int i = 0; i < 100 && shown(d -> d.findViewById(R.id.complete_button) != null) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog apply = shown(d -> d.findViewById(R.id.complete_button) != null);
        tap(apply.findViewById(R.id.overwrite));
        tap(apply.findViewById(R.id.complete_button));
        // the theme's preview: its "finish" applies it
        for (int i = 0; i < 400 && !(preview() != null && preview().finishButton.isEnabled()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        tap(preview().finishButton);
        ItemDao items = LauncherApplication.getInstance2().getItemDao();
        for (int i = 0; i < 400 && themeShortcuts(items) == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(1, themeShortcuts(items));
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
            tile.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        panelsPreview.findViewById(R.id.upload_button).performClick();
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

    /** A finger's tap at the centre of [view] (which must have a real size), dispatched to its window. */
    public static void tap(View view) {
        assertTrue(view + " is " + view.getWidth() + "x" + view.getHeight(), view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a list's row [position], scrolled into view, at its place. */
    public static void tapRow(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        tap(list.getChildAt(position - list.getFirstVisiblePosition()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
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
