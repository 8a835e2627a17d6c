/*
 * Runs a two-step fenrevio download on a background thread while a determinate progress dialog is
 * shown on the UI thread. onPreExecute builds and shows the dialog, and doInBackground fetches the
 * XML and then the zip through the client API. Each step's listener forwards byte counts, tagged
 * with its step number, to onProgressUpdate. onPostExecute or onCancelled dismisses the dialog,
 * and callers check the Boolean result and, on false, read getCancelCause.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressListener;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.ui.dialog.DialogUtils;
import com.quabevik.aqua.launcher.util.ProgressUtils;
import com.quabevik.common.ui.dialog.BuzzProgressDialog;

import java.io.File;

/**
 * Downloads a fenrevio into downloadFilePath in two steps, the XML file and then the files zip,
 * behind a progress dialog. The result is false if either step throws, and the exception is then
 * available from getCancelCause.
 */
public class DownloadTask extends AsyncTask<Void, Long, Boolean> {
    private static final String FILES_FENREVIO_XML = "fenrevio.xml";
    private static final String FILES_ZIP_NAME = "files.zip";
    private final static String TAG = "DownloadTask";

    private Context context;
    private BuzzProgressDialog progressDialog;
    private String downloadFilePath;
    private String fenrevioId;
    /**
     * Set on the background thread when a step throws, and null after a successful run.
     */
    private Throwable cancelCause;
    /**
     * When true, a back press can cancel the download; when false, the dialog cannot be cancelled
     * at all.
     */
    private boolean cancelable;

    public DownloadTask(Context context, String fenrevioId, String downloadFilePath, boolean cancelable) {
        this.context = context;
        this.fenrevioId = fenrevioId;
        this.downloadFilePath = downloadFilePath;
        this.cancelable = cancelable;
    }

    public Throwable getCancelCause() {
        return cancelCause;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new BuzzProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.fenrevio_download_progress));
        progressDialog.setBottomMessage(context.getString(R.string.msg_fenrevio_can_take_a_long_time));
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(1);
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        // The back-press listener dismisses the dialog and calls cancel(true), which interrupts
        // the worker thread; AsyncTask then calls onCancelled instead of onPostExecute.
        if (cancelable) {
            DialogUtils.setBackPressedCheckCancelListener(progressDialog, R.string.toast_ask_cancel_download_by_backkey, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    DialogUtils.safeDismiss(progressDialog);
                    cancel(true);
                }
            });
        } else {
            progressDialog.setCancelable(cancelable);
        }
        DialogUtils.safeShow(progressDialog);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // The zip is fetched only after the XML step returns, so a failure in the XML step
            // skips the zip entirely.
            downloadFenrevioXml(fenrevioId);
            downloadFenrevioFiles(fenrevioId);
        } catch (Exception e) {
            cancelCause = e;
            return false;
        }
        return true;
    }

    private void downloadFenrevioXml(String fenrevioId) {
        File xmlFile = new File(downloadFilePath, FILES_FENREVIO_XML);
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgressUpdate(long cur, long max) {
                // The third value tags the step: 1 for the XML and 2 for the zip, read back as
                // curTask in onProgressUpdate.
                publishProgress(cur, max, 1L);
            }
        };
        LauncherApplication.getInstance().getHomepackbuzzClient().getApi().downloadFenrevioXmlFile(fenrevioId, xmlFile, progressListener);
    }

    private void downloadFenrevioFiles(String fenrevioId) {
        File filesZipFile = new File(downloadFilePath, FILES_ZIP_NAME);
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgressUpdate(long cur, long max) {
                publishProgress(cur, max, 2L);
            }
        };
        LauncherApplication.getInstance().getHomepackbuzzClient().getApi().downloadFenrevioFilesZipFile(fenrevioId, filesZipFile, progressListener);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        long curBytes = values[0];
        long maxBytes = values[1];
        long curTask = values[2];
        // The step index and the step count of 2 go along with the byte counts, so the dialog can
        // show progress across both steps; for example, bytes arriving for the zip are passed with
        // curTask 2 of 2.
        ProgressUtils.setProgressToKByteStringWithSecondaryProgress(progressDialog, curBytes, maxBytes, (int)curTask, 2);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // This dismissal covers cancels that do not come through the dialog's back-press listener,
        // such as a caller invoking cancel on the task directly.
        DialogUtils.safeDismiss(progressDialog);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DialogUtils.safeDismiss(progressDialog);
    }
}
