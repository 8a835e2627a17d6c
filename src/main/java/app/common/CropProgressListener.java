/*
 * Reports download progress to the crop screen's download dialog, showing that dialog on the UI
 * thread at the first report.
 */
package app.common;

import com.quabevik.aqua.launcher.app.crop.CropActivity;

import progress.IconSlot;

public class CropProgressListener implements IconSlot {
    public final CropActivity activity;
    public boolean started;

    public CropProgressListener(CropActivity activity) {
        this.activity = activity;
        this.started = false;
    }

    public void onProgress(long current, long total) {
        // Once started is true, later reports skip showing the dialog again.
        if (!this.started) {
            this.activity.runOnUiThread(() -> activity.downloadDialog.show());
            this.started = true;
        }

        if (current == 0L) {
            ++current;
        }

        // the dialog shows kilobytes
        int prgressBytes = (int) (current / 1024L);
        int totalBytes = (int) (total / 1024L);
        this.activity.downloadDialog.setProgress(prgressBytes);
        this.activity.downloadDialog.setMax(totalBytes);
    }
}
