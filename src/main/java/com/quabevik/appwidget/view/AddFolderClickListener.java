/*
 * Closes the activity's popup, then opens a gallery folder dialog. The dialog's selection callback
 * only reports a message. Its dismiss callback reloads every page of the activity, so the pages
 * are reloaded when the dialog goes away rather than at the moment a folder is picked.
 */
package com.quabevik.appwidget.view;

import android.view.View;

import com.quabevik.aqua.launcher.app.myicon.showcase.ItemIconSelectActivity;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.localitemgallerypage.GalleryBucketDialog;

import ui.ToastUtils;

/**
 * The icon chooser's add-folder button: picks a gallery folder whose images all become icons,
 * then shows the pages again.
 */
public class AddFolderClickListener implements View.OnClickListener {
    public final ItemIconSelectActivity activity;
    public final int kind;

    public AddFolderClickListener(ItemIconSelectActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(final View v) {
        activity.dismissPopup();
        GalleryBucketDialog dialog = new GalleryBucketDialog();
        dialog.setOnItemSelected((stringRes, isError) -> {
            // A resource id of 0 or less means there is nothing to report, so no toast is shown.
            if (stringRes > 0)
                ToastUtils.showMessage(v, stringRes);
            // Both callbacks are Kotlin function types, so each lambda has to return Unit.
            return kotlin.Unit.INSTANCE;
        });
        dialog.setOnDismissed(() -> {
            ItemIconSelectActivity.refreshAllPages(activity);
            return kotlin.Unit.INSTANCE;
        });
        dialog.show(activity.getSupportFragmentManager(), "GalleryBucketDialog");
    }
}
