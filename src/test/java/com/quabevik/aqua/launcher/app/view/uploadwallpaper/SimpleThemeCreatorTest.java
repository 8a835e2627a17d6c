package com.quabevik.aqua.launcher.app.view.uploadwallpaper;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioUploadFormPanel;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.IconChooserFragment;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import servers.Servers;

/**
 * Job 28: the simple theme creator lists the device's images, a tapped image becomes the theme's
 * background, "next" opens the icon chooser with it and "complete" builds the preview on the template
 * theme and opens the upload form, which asks for sign-in.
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
        Servers.start();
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

        // "complete" builds the theme's preview on the creator's template theme (downloaded from the
        // theme service's stand-in) and opens the upload form; its boards need a signed-in user, so
        // with none the form asks the user to sign in.
        activity.findViewById(R.id.complete).performClick();
        String askSignIn = activity.getString(R.string.ask_show_userlogin_for_upload);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), askSignIn));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof FenrevioUploadFormPanel));
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
