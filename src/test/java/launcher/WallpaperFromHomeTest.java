/*
 * Walks from the home-decoration link to a panel wallpaper: open the editor, enter the wallpaper
 * gallery, open the image picker, import one photo, select it and apply. MediaProvider answers
 * MediaStore queries with a single row pointing at a JPEG the test writes into the cache
 * directory. openPicker is called twice: first to check that Cancel removes only the picker
 * fragment, then to pick the photo. Loads and imports run on worker threads, so waitFor and settle
 * interleave real sleeps with advances of the paused main looper. The result is read back from the
 * item DAO, not from views.
 */
package launcher;

import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.wallpaper.GalleryWallpaperFragment;
import com.quabevik.aqua.launcher.app.wallpaper.picker.ImagePickerFragment;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.permission.PermissionActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * aqua://launcher/home/decoration opens the home editor; its wallpaper entry opens the gallery, whose
 * "add images" opens the image picker (its Cancel closes just the picker) and picks a MediaStore photo; tapping the
 * imported image and applying makes it the current panel's stored background.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperFromHomeTest {

    @Test
    public void galleryImageBecomesPanelBackground() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(app, true);
        // The media read permissions are granted before any activity starts, so the permission
        // flow inside openPicker finds them already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40x60 JPEG gives the import an actual file to read through the _data path the
            // provider returns.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registers MediaProvider under the MediaStore authority, so the app's media queries reach
        // it. The photo path is set next, before anything queries.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MediaProvider.photo = photo.getAbsolutePath();

        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        // Waits for the all-apps list as well as the desktop, since both load asynchronously.
        waitFor(() -> activity.isDesktopLoaded() && LauncherApplication.getInstance().getAllApps() != null);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("aqua://launcher/home/decoration")));
        settle();
        tap(activity.footerEditorView.findViewById(R.id.view_change_wallpaper));
        settle();

        GalleryWallpaperFragment gallery = activity.getWallpaperView().getGalleryFragment();
        RecyclerView list = gallery.getRecyclerView();
        // The first picker is opened only to test Cancel; the second picker below is used to make
        // the pick.
        ImagePickerFragment picker = openPicker(activity, gallery);
        // Cancel closes the picker, not the home screen.
        tap(picker.getView().findViewById(R.id.cancel_chooser));
        settle();
        assertNull(gallery.getChildFragmentManager().findFragmentByTag("IMAGE_PICKER"));
        assertFalse(activity.isFinishing());

        picker = openPicker(activity, gallery);
        RecyclerView photos = picker.getView().findViewById(R.id.gallery_list);
        // Position 0 is the one row MediaProvider serves, so this selects the written photo.
        tap(photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail));
        tap(picker.getView().findViewById(R.id.commit_chooser));
        waitFor(() -> list.getAdapter().getItemViewType(1) == 1 && list.findViewHolderForAdapterPosition(1) != null);  // the folder's image row in place of its empty row

        // Row 1's thumbnail container holds the imported image as its first child, and its tag
        // carries the ImageData whose URI the final check expects.
        View image = ((RecyclerView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container_thumbnail)).getChildAt(0);
        tap(image);
        tap(activity.getWallpaperView().findViewById(R.id.button_apply));

        // The background goes to whichever panel is current. Its id is then used to fetch the
        // stored copy.
        Panel panel = (Panel) activity.workspaceView.getDesktopView().getCurrentPageView().getTag();
        Panel stored = (Panel) LauncherApplication.getInstance().getItemDao().query().id(panel.getId()).list().get(0);
        // Compares the stored background with an icon built from the imported image's URI, so the
        // apply must have saved that exact URI.
        assertEquals(new Icon.MyIcon(Uri.parse(((ImageData) image.getTag()).getUri())), stored.getBackground());
    }

    /** The device's photo library: one photo, in the columns the gallery list and the import read. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider from its class. The test sets it after
         * registration, and query reads it on each call.
         */
        public static String photo;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Builds exactly one row with the caller's columns in the caller's order. Example: a
            // projection of _id and _data yields [1L, photo path].
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case "_id": row[i] = 1L; break;
                    case "_data": row[i] = photo; break;
                    case "_display_name": row[i] = "photo.jpg"; break;
                    case "bucket_display_name": row[i] = "Camera"; break;
                    // Any column not handled above gets 0, so extra numeric columns such as sizes
                    // or dates still read.
                    default: row[i] = 0;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        /**
         * Every URI reports as JPEG, and writes change nothing: insert returns null and delete and
         * update report zero rows.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The gallery header's add button, its "add images" entry and the permission asked: the image picker. */
    private static ImagePickerFragment openPicker(LauncherActivity activity, GalleryWallpaperFragment gallery) throws InterruptedException {
        // Position 0 of the gallery list is the header row that holds the add button.
        tap(gallery.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_button));
        tap(gallery.getAddMenuPopup().getPopupWindow().getContentView().findViewById(R.id.action_images));
        // The add-images entry starts a permission request on the home activity. Creating
        // PermissionActivity from that recorded intent lets it run and report back.
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(activity).getNextStartedActivity()).create();
        settle();
        // Returns null if the picker was not attached under this tag after settling.
        return (ImagePickerFragment) gallery.getChildFragmentManager().findFragmentByTag("IMAGE_PICKER");
    }

    /** Loads and imports run on worker threads and bind on the main thread. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls in 50 ms steps for up to 30 s and returns silently on timeout, so the caller's
        // next step is what fails.
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) settle(50);
    }

    private static void settle() throws InterruptedException {
        // Twenty steps of 50 ms give one second of both wall time and looper time.
        for (int i = 0; i < 20; i++) settle(50);
    }

    private static void settle(long ms) throws InterruptedException {
        // The sleep lets worker threads progress. idleFor then advances the main looper by the
        // same amount, so delayed posts and bound results both run.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }
}
