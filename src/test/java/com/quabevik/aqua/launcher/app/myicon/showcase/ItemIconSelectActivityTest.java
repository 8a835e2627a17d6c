/*
 * Robolectric tests of ItemIconSelectActivity, each started by startChooser in the select-icon
 * mode with a list of icons that items use. Each test switches to the gallery tab through
 * openGallery, which waits until the list holds a given number of rows. It then taps through the
 * gallery and checks either the activity's result or what the icon manager's DAO still stores. The
 * images are stored beforehand as blank bitmaps through IconManager.toUri, and the photo import
 * reads from WallpaperFromHomeTest.MediaProvider, registered under the media store authority. Work
 * posted to the main looper only runs when waitFor or an explicit idle call runs it.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.myicon.UsedIcon;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.ImageUris;
import launcher.AddWidgetTest;
import launcher.WallpaperFromHomeTest;

/**
 * The older icon chooser, started for a result as the item menu starts it: its gallery
 * page shows the stored images; one tapped and OKed in the preview is the chooser's result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class ItemIconSelectActivityTest {
    @Test
    public void galleryImageIsChosenIcon() throws Exception {
        // A blank 32x32 bitmap stored before the chooser starts, so the gallery lists it; its uri
        // is the result data expected at the end.
        Uri stored = LauncherApplication.getInstance().getIconManager().toUri(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        ItemIconSelectActivity activity = startChooser(new ArrayList<UsedIcon>());
        // Three rows are awaited because the icon is read from the row at position 2.
        RecyclerView gallery = openGallery(activity, 3);
        // rows: the add buttons, the header of the loose images, their first row
        View icon = gallery.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.local_gallery_row_icon_0);
        // A zero height would mean the row is not laid out yet, and the tap would not reach the
        // icon.
        assertTrue(icon.getHeight() > 0);
        AddWidgetTest.tap(icon);
        // Idling lets the tap open its dialog before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        BuzzAlertDialog preview = (BuzzAlertDialog) ShadowDialog.getLatestDialog();
        // The dialog opened by the tap must be the preview, not some other alert.
        assertTrue(preview instanceof IconPreviewDialog);
        AddWidgetTest.tap(preview.findViewById(R.id.positiveButton));
        // Running the OK button's posted work sets the activity's result before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(stored, shadowOf(activity).getResultIntent().getData());
    }

    /** The gallery's folder trash removes the folder's images that no item uses; the used one stays. */
    @Test
    public void folderTrashKeepsUsedImage() throws Exception {
        // Two distinct uris are stored in the same folder, so the trash has one image to delete
        // and one to spare.
        IconManager icons = LauncherApplication.getInstance().getIconManager();
        Uri used = icons.toUri(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        Uri unused = icons.toUri(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        ArrayList<UsedIcon> usedIcons = new ArrayList<>();
        // Passing the used uri in the chooser's used-icons list is what marks it as held by an
        // item.
        usedIcons.add(new UsedIcon(used.toString()));
        RecyclerView gallery = openGallery(startChooser(usedIcons), 3);
        // Row 1, the folder's header, holds its trash button.
        AddWidgetTest.tap(gallery.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.local_gallery_folder_trash));
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation dialog's positive button starts the deletion.
        AddWidgetTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        // The deletion finishes asynchronously, so the check polls until the unused image is gone.
        waitFor(() -> icons.dao.findByUri(unused.toString()) == null);

        assertNull(icons.dao.findByUri(unused.toString()));
        assertNotNull(icons.dao.findByUri(used.toString()));
    }

    /** The gallery's "add images" imports the photo picked in the gallery app; the page shows it. */
    @Test
    public void addImagesImportsPickedPhoto() throws Exception {
        LauncherApplication app = LauncherApplication.getInstance();
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The media provider is pointed at the photo file before the chooser starts, so the
        // content uri passed back below has an image behind it.
        Robolectric.setupContentProvider(WallpaperFromHomeTest.MediaProvider.class, MediaStore.AUTHORITY);
        WallpaperFromHomeTest.MediaProvider.photo = photo.getAbsolutePath();
        ItemIconSelectActivity activity = startChooser(new ArrayList<UsedIcon>());
        // One row is enough here, because an empty gallery shows only the add buttons row.
        RecyclerView gallery = openGallery(activity, 1);
        AddWidgetTest.tap(gallery.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.local_gallery_add_images));
        // The tap starts the picker for a result, and the shadow records the started intent
        // instead of opening an app.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The count is taken before the import, so the later check needs exactly one new image,
        // whatever was stored before.
        int stored = app.getIconManager().dao.findByTypesAndFolder(ImageUris.userType, "image", null).size();
        // The pick's answer is delivered as if the gallery app returned media item 1.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // the import's last step (the pages' reload and its toast) runs on the main looper: wait for it here
        waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getItemCount() >= 3
                && ShadowToast.getLatestToast() != null);

        assertEquals(stored + 1, app.getIconManager().dao.findByTypesAndFolder(ImageUris.userType, "image", null).size());
        assertEquals(3, gallery.getAdapter().getItemCount());  // add buttons, header, the row of the photo
    }

    /**
     * Builds the chooser the way the item menu starts it.
     */
    private static ItemIconSelectActivity startChooser(ArrayList<UsedIcon> usedIcons) {
        Intent intent = new Intent(LauncherApplication.getInstance(), ItemIconSelectActivity.class)
                .putExtra(ItemIconSelectActivity.EXTRA_STARTMODE, "StartMode_SelectIcon")
                .putExtra("usedIconsId", usedIcons);
        // setup() runs the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(ItemIconSelectActivity.class, intent).setup().get();
    }

    /** The gallery tab, once its list holds rows rows. */
    private static RecyclerView openGallery(ItemIconSelectActivity activity, int rows) throws InterruptedException {
        AddWidgetTest.tap(activity.indicator.getTabView(1));  // the tabs: my icons, gallery
        RecyclerView gallery = activity.findViewById(R.id.local_gallery_list);
        // Waiting for the row count first gives the frames that follow a filled list to lay out.
        waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getItemCount() >= rows);
        AddWidgetTest.frames(gallery, 1000);  // the pager moves to the tapped tab
        return gallery;
    }

    /**
     * Polls at most 200 times, sleeping 20 ms and idling the main looper each round, about four
     * seconds plus the idled work. It returns without failing on timeout, so the assertion that
     * follows reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
