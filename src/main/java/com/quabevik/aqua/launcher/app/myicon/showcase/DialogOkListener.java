/*
 * Logs the choice for the activity's current page, then ends the chooser with the icon as an
 * "other_icon" result.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.content.DialogInterface;
import android.net.Uri;

import com.quabevik.aqua.launcher.model.ImageData;

/**
 * OK in the icon preview: closes the chooser with the previewed icon as the result.
 */
public class DialogOkListener implements DialogInterface.OnClickListener {
    public final ItemIconSelectActivity activity;
    public final ImageData imageData;

    public DialogOkListener(ItemIconSelectActivity activity, ImageData imageData) {
        this.activity = activity;
        this.imageData = imageData;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The log call gets the current fragment, true and the icon's content type, and runs
        // before the activity finishes.
        activity.showEditMenuClickLog(activity.getCurrentFragment(), true, imageData.getContentType());
        // The ImageData's uri string is parsed here, and the third argument is null.
        activity.finishWithIcon("other_icon", Uri.parse(imageData.getUri()), null);
    }
}
