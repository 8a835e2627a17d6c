package com.quabevik.aqua.launcher.app.iconedit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.view.WorkspaceItemPopup;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.common.ui.view.ViewPagerIndicator;

import java.io.File;
import java.io.FileOutputStream;

import launcher.WallpaperFromHomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 12: the icon editor opened from a dock item's menu (Edit); its gallery page's "add images" opens the image
 * picker, whose picked photo is imported into the page; tapping it makes it the item's icon in the item DB.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class ChangeItemIconTest {

    @Test
    public void pickedImageBecomesItemIcon() throws Exception {
        LauncherApplication app = LauncherApplication.getInstance();
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(WallpaperFromHomeTest.MediaProvider.class, MediaStore.AUTHORITY);
        WallpaperFromHomeTest.MediaProvider.photo = photo.getAbsolutePath();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(activity::isDesktopLoaded);
        ShortcutItem item = new ShortcutItem();
        item.setOriginalTitle("Mail");
        item.getCellRect().set(0, 0, 1, 1);
        activity.workspace.getDock().addChild(item);
        app.getItemDao().save(item);
        activity.bindWorkspace(activity.workspace);

        // The dock item's menu: Edit opens the icon editor for it.
        activity.workspaceView.getDockView().findViewWithTag(item).performLongClick();
        activity.popupLayerView.findViewWithTag(WorkspaceItemPopup.PopupMenuItem.Edit).performClick();
        waitFor(() -> activity.findViewById(R.id.itemicon_main_indicator) != null);
        ((ViewPagerIndicator) activity.findViewById(R.id.itemicon_main_indicator)).getTabView(3).performClick();
        waitFor(() -> activity.findViewById(R.id.add_image_button) != null && activity.findViewById(R.id.add_image_button).isShown());
        activity.findViewById(R.id.add_image_button).performClick();  // the empty gallery page's "add images"
        waitFor(() -> activity.findViewById(R.id.gallery_list) != null
                && ((RecyclerView) activity.findViewById(R.id.gallery_list)).findViewHolderForAdapterPosition(0) != null);
        ((RecyclerView) activity.findViewById(R.id.gallery_list)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performClick();
        activity.findViewById(R.id.commit_chooser).performClick();
        RecyclerView gallery = activity.findViewById(R.id.local_gallery_list);
        waitFor(() -> gallery.findViewHolderForAdapterPosition(1) != null);
        View image = gallery.findViewHolderForAdapterPosition(1).itemView;
        image.performClick();

        ShortcutItem stored = (ShortcutItem) app.getItemDao().query().id(item.getId()).list().get(0);
        assertEquals(((ImageData) image.getTag()).getUri(), ((Icon.MyIcon) stored.getCustomIcon()).getUri().toString());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }
}
