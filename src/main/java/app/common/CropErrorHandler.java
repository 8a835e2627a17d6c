/*
 * Listens to a sequential work job for the crop screen. On error or on completion it first closes
 * whichever download or progress dialog is open. An error then closes the screen, while completion
 * loads the image from the URI given at construction.
 */
package app.common;

import app.cache.SequentialWorkExecuter;

import android.net.Uri;

import com.quabevik.aqua.launcher.app.crop.CropActivity;

public class CropErrorHandler  implements SequentialWorkExecuter.WorkListener {
    public final CropActivity activity;
    public final Uri uri;

    public CropErrorHandler(CropActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    public void onError(Throwable e) {
        // The null and isShowing checks skip dialogs that were never created or are already
        // closed.
        if (this.activity.downloadDialog != null && this.activity.downloadDialog.isShowing()) {
            this.activity.downloadDialog.dismiss();
        }

        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }

        this.activity.finish();
    }

    public void onComplete(SequentialWorkExecuter.WorkState state) {
        if (this.activity.downloadDialog != null && this.activity.downloadDialog.isShowing()) {
            this.activity.downloadDialog.dismiss();
        }

        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }

        // Loading starts only after both dialogs are gone, so they do not stay over the loaded
        // image.
        this.activity.loadImageFromUri(this.uri);
    }
}
