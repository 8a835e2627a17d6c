package com.quabevik.common.ui.dialog;

import android.content.Context;

import app.dialog.ProgressDialog;

/**
 * The app's progress dialog (spinner or horizontal bar with percent), under the member names of
 * android.app.ProgressDialog that its callers use. The progress number format ("%d/%d(Kbytes)":
 * progress, max) is shown in the bar's bottom line.
 */
public class BuzzProgressDialog extends ProgressDialog {
    private String progressNumberFormat;

    public BuzzProgressDialog(Context context) {
        super(context);
    }

    /** STYLE_SPINNER or STYLE_HORIZONTAL; set it before the first show. */
    public void setProgressStyle(int style) {
        this.style = style;
    }

    public void setIndeterminate(boolean indeterminate) {
        setIndeterminateMode(indeterminate);
    }

    public void setProgress(int progress) {
        setProgressValue(progress);
        updateProgressNumber();
    }

    @Override
    public void setMax(int max) {
        super.setMax(max);
        updateProgressNumber();
    }

    public int getProgress() {
        return progressBar != null ? progressBar.getProgress() : progressValue;
    }

    public int getMax() {
        return progressBar != null ? progressBar.getMax() : maxValue;
    }

    public void setProgressNumberFormat(String format) {
        progressNumberFormat = format;
        updateProgressNumber();
    }

    private void updateProgressNumber() {
        if (progressNumberFormat != null && style == STYLE_HORIZONTAL) {
            setBottomMessage(String.format(progressNumberFormat, getProgress(), getMax()));
        }
    }
}
