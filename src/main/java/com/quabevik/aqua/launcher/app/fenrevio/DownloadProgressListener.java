/*
 * Forwards download progress to a progress dialog. Each call updates the dialog's numbers
 * directly, while the two optional tasks are posted to the uploader's handler to run on that
 * handler's thread.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.widget.ProgressBar;

import com.quabevik.appwidget.TaggedRunnable;

import app.dialog.ProgressDialog;
import progress.IconSlot;

public final class DownloadProgressListener implements IconSlot {

    public final FenrevioUploader host;
    public final ProgressDialog holder;


    public DownloadProgressListener(FenrevioUploader host, ProgressDialog holder) {
        this.host = host;
        this.holder = holder;
    }

    @Override
    public final void onProgress(long written, long total) {
        FenrevioUploader controller = host;
        ProgressDialog dialog = holder;
        ProgressBar progressBar = dialog.progressBar;
        // The indeterminate state comes from the progress bar when there is one, otherwise from
        // the dialog's own flag. While it is indeterminate, a task is posted on every call.
        if (progressBar != null ? progressBar.isIndeterminate() : dialog.indeterminate) {
            controller.handler.post(new androidx.room.s_2(dialog, 7));
        }

        dialog.updateProgress(written, total);
        // Runs only on an exact match, e.g. 4096 written of a 4096 total; a total the writes never
        // reach posts nothing.
        if (written == total) {
            controller.handler.post(new TaggedRunnable(dialog, 4));
        }
    }
}
