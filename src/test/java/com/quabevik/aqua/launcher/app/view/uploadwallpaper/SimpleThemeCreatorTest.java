package com.quabevik.aqua.launcher.app.view.uploadwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.quabevik.aqua.homepackxml.XDesktop;
import com.quabevik.aqua.homepackxml.XDisplayOptions;
import com.quabevik.aqua.homepackxml.XDock;
import com.quabevik.aqua.homepackxml.XFenrevio;
import com.quabevik.aqua.homepackxml.XPanel;
import com.quabevik.aqua.homepackxml.XWorkspace;
import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioUploadFormPanel;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.IconChooserFragment;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 28: the simple theme creator lists the device's images, a tapped image becomes the theme's
 * background, "next" opens the icon chooser with it and "complete" opens the upload form, which
 * ends in the server error (no theme service runs).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class SimpleThemeCreatorTest {

    /** The device's media store with one image (the gallery reads it). */
    public static class Images extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor images = new MatrixCursor(new String[] {"_id", "_display_name", "bucket_display_name", "date_added"});
            images.addRow(new Object[] {7L, "a.png", "Camera", 1L});
            return images;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickedImageOpensIconChooserAndUploadForm() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Robolectric.setupContentProvider(Images.class, "media");
        SingleImageThemeCreatorActivity activity = Robolectric.buildActivity(SingleImageThemeCreatorActivity.class).setup().get();
        ViewGroup list = activity.findViewById(R.id.gallery_list);
        waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).findViewById(R.id.selected_view).performClick();
        waitFor(() -> ThemeMaterials.Companion.getHolder().getBackgrounds().size() == 1);

        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_single_image) instanceof IconChooserFragment);

        // The theme template the activity downloads (no server runs): one 4x5 panel and a dock.
        XFenrevio template = new XFenrevio();
        XWorkspace workspace = new XWorkspace();
        XDesktop desktop = new XDesktop();
        XPanel panel = new XPanel();
        panel.setGrid("4,5");
        desktop.addChild(panel);
        workspace.addChild(desktop);
        workspace.addChild(new XDock());
        workspace.addChild(new XDisplayOptions());
        template.addChild(workspace);
        template.setDensityDpi("480");
        Files.write(new File(activity.getCacheDir(), "temp.xml").toPath(), template.marshalToString().getBytes());
        new ZipOutputStream(new FileOutputStream(new File(activity.getCacheDir(), "temp.zip"))).close();

        // "complete" opens the upload form, which first loads its categories from the theme
        // service (localhost, not running): the form shows the server error and closes.
        activity.findViewById(R.id.complete).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.error_msg_server_not_response), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof FenrevioUploadFormPanel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
