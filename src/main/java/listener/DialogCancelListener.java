package listener;

import android.content.DialogInterface;

import com.quabevik.aqua.launcher.app.myicon.showcase.ItemIconSelectActivity;
import com.quabevik.aqua.launcher.model.ImageData;

/**
 * Cancel in the icon preview: logs the cancel for the page the icon came from; the dialog closes.
 */
public class DialogCancelListener implements DialogInterface.OnClickListener {
    public final ItemIconSelectActivity activity;
    public final ImageData imageData;
    public final int kind;

    public DialogCancelListener(ItemIconSelectActivity activity, ImageData imageData, int kind) {
        this.activity = activity;
        this.imageData = imageData;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showEditMenuClickLog(activity.getCurrentFragment(), false, imageData.getContentType());
        dialog.dismiss();
    }
}
