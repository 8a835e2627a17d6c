package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.app.Dialog;
import android.net.Uri;

import com.quabevik.aqua.launcher.model.ImageData;

import app.cache.DialogUtils;
import util.TaskRunner;

/**
 * Ends the import of a picked (and cropped) image: closes the loading dialog, then goes to the page
 * of the stored icons and offers the new icon in the preview dialog, or tells why the import failed.
 */
public class ChooseLocalRecommendDialog implements TaskRunner.Step {
    public final ItemIconSelectActivity activity;
    public final Dialog loadingDialog;
    public final Uri pickedUri;

    public ChooseLocalRecommendDialog(ItemIconSelectActivity activity, Dialog loadingDialog, Uri pickedUri) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
        this.pickedUri = pickedUri;
    }

    @Override
    public void run(TaskRunner.Context context) {
        DialogUtils.dismissDialog(loadingDialog);
        if (activity.isFinishing())
            return;
        Uri addedUri = (Uri) context.results.get("added_icon_uri");
        if (context.failed || addedUri == null) {
            activity.showErrorToast(102, context.error != null ? context.error : new IllegalStateException("Not imported: " + pickedUri));
            return;
        }
        ItemIconSelectActivity.moveToTargetPage(activity);
        ImageData imageData = activity.iconRepository.findImageByUri(addedUri.toString());
        if (imageData != null)
            activity.showIconDialog(imageData);
    }
}
