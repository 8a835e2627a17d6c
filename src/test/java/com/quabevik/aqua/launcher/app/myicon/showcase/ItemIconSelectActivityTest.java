package com.quabevik.aqua.launcher.app.myicon.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.myicon.UsedIcon;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 12 (the older icon chooser): started for a result as the item menu starts it, its gallery
 * page shows a stored image; tapping it previews it, and OK returns it as the chosen icon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class ItemIconSelectActivityTest {
    @Test
    public void galleryImageIsChosenIcon() throws Exception {
        LauncherApplication app = LauncherApplication.getInstance();
        Uri stored = app.getIconManager().toUri(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(app, ItemIconSelectActivity.class)
                .putExtra(ItemIconSelectActivity.EXTRA_STARTMODE, "StartMode_SelectIcon")
                .putExtra("usedIconsId", new ArrayList<UsedIcon>());
        ItemIconSelectActivity activity = Robolectric.buildActivity(ItemIconSelectActivity.class, intent).setup().get();
        activity.indicator.getTabView(1).performClick();  // the tabs: my icons, gallery
        RecyclerView gallery = activity.findViewById(R.id.local_gallery_list);
        for (int i = 0; i < 200 && (gallery.getAdapter() == null || gallery.getAdapter().getItemCount() < 3); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        gallery.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        gallery.layout(0, 0, 480, 800);
        // rows: the add buttons, the header of the loose images, their first row
        View icon = gallery.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.local_gallery_row_icon_0);
        assertTrue(icon.getHeight() > 0);
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BuzzAlertDialog preview = (BuzzAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof IconPreviewDialog);
        preview.findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(stored, shadowOf(activity).getResultIntent().getData());
    }
}
