package com.quabevik.aqua.launcher.app.iconedit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.view.WorkspaceItemPopup;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.common.ui.view.CustomViewPager;

import app.fenrevio.icons.ImageUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 12: the icon editor opened from a dock item's menu (Edit); an image of its gallery page becomes the item's icon in the item DB. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class ChangeItemIconTest {

    @Test
    public void galleryImageBecomesItemIcon() throws Exception {
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(LauncherApplication.getInstance(), true);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(activity::isDesktopLoaded);
        ShortcutItem app = new ShortcutItem();
        app.setOriginalTitle("Mail");
        app.getCellRect().set(0, 0, 1, 1);
        activity.workspace.getDock().addChild(app);
        LauncherApplication.getInstance().getItemDao().save(app);
        activity.bindWorkspace(activity.workspace);
        Uri image = LauncherApplication.getInstance().getIconManager()
                .addBitmap(ImageUris.presetType, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

        // The dock item's menu: Edit opens the icon editor for it.
        activity.workspaceView.getDockView().findViewWithTag(app).performLongClick();
        activity.popupLayerView.findViewWithTag(WorkspaceItemPopup.PopupMenuItem.Edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CustomViewPager) activity.findViewById(R.id.itemicon_pager)).setCurrentItem(3);
        RecyclerView gallery = activity.findViewById(R.id.local_gallery_list);
        waitFor(() -> gallery.findViewHolderForAdapterPosition(1) != null);
        gallery.findViewHolderForAdapterPosition(1).itemView.performClick();

        ShortcutItem stored = (ShortcutItem) LauncherApplication.getInstance().getItemDao().query().id(app.getId()).list().get(0);
        assertEquals(image.toString(), ((Icon.MyIcon) stored.getCustomIcon()).getUri().toString());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }
}
