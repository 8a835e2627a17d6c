/*
 * Downloads a .hpb archive from a URI into downloadFilePath and unpacks it there, behind a
 * progress dialog. doInBackground runs the download and then the extraction. The download reports
 * byte progress under step 1, while extraction publishes a single step-2 update that turns the
 * dialog indeterminate. Any exception ends the task with false and is kept for getCancelCause, and
 * onPostExecute or onCancelled dismisses the dialog.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressListener;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.ui.dialog.DialogUtils;
import com.quabevik.aqua.launcher.util.ProgressUtils;
import com.quabevik.aqua.launcher.util.legacy.FileHandler;
import com.quabevik.common.ui.dialog.BuzzProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.springframework.util.FileCopyUtils;

public class HPBDownloadTask extends AsyncTask<Void, Long, Boolean> {
    private static final String FILES_HPB = "fenrevio.hpb";
    /**
     * These are the step tags sent as the third progress value; onProgressUpdate treats any tag
     * other than TASK_DOWNLOAD_HPB_FILE as extraction.
     */
    private static final long TASK_DOWNLOAD_HPB_FILE = 1L;
    private static final long TASK_EXTRACT_HPB_FILE = 2L;
    private final static String TAG = "HPBDownloadTask";

    private Context context;
    private BuzzProgressDialog progressDialog;
    private String downloadFilePath;
    private Uri hpbUri;
    private Throwable cancelCause;

    public HPBDownloadTask(Context context, Uri hpbUri, String downloadFilePath) {
        this.context = context;
        this.hpbUri = hpbUri;
        this.downloadFilePath = downloadFilePath;
    }

    public Throwable getCancelCause() {
        return cancelCause;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new BuzzProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.fenrevio_download_progress));
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(1);
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);

        // Back press is always offered as a cancel path here: the listener dismisses the dialog
        // and calls cancel(true), interrupting the worker so that onCancelled runs instead of
        // onPostExecute.
        DialogUtils.setBackPressedCheckCancelListener(progressDialog, R.string.toast_ask_cancel_download_by_backkey, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DialogUtils.safeDismiss(progressDialog);
                cancel(true);
            }
        });
        DialogUtils.safeShow(progressDialog);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Extraction uses the File returned by the API call, not the path built inside
            // downloadHPBFile.
            File hpbFile = downloadHPBFile(hpbUri);
            extractHPBFile(hpbFile);
        } catch (Exception e) {
            cancelCause = e;
            return false;
        }
        return true;
    }

    private File downloadHPBFile(Uri uri) throws IOException {
        File hpbFile = new File(downloadFilePath, FILES_HPB);
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgressUpdate(long cur, long max) {
                publishProgress(cur, max, TASK_DOWNLOAD_HPB_FILE);
            }
        };

        // Parent directories are created first so the download can write into a download path that
        // does not exist yet.
        FileHandler.makeDirectoryOnFilename(hpbFile);
        return LauncherApplication.getInstance().getHomepackbuzzClient().getApi().downloadFile(uri, hpbFile, progressListener);
    }

    private void extractHPBFile(File hpbFile) throws ZipException, IOException {
        // Zip extraction reports no byte counts, so this one update with zeros only switches the
        // dialog to indeterminate.
        publishProgress(0L, 0L, TASK_EXTRACT_HPB_FILE);
        ZipFile zipFile = new ZipFile(hpbFile);
        try {
        Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            // Directory entries are skipped because makeDirectoryOnFilename creates each file's
            // folders on demand.
            if (entry.isDirectory()) continue;

            String filename = entry.getName();
            File out = new File(downloadFilePath, filename);
            // Any entry whose resolved path lands outside downloadFilePath, such as "../x", stops
            // the whole extraction with a ZipException; files written by earlier entries stay in
            // place.
            if (!isInsideDownloadPath(out)) {
                zipFile.close();
                throw new ZipException("Invalid entry name: " + filename);
            }
            InputStream is = zipFile.getInputStream(entry);
            FileHandler.makeDirectoryOnFilename(out);
            FileOutputStream os = new FileOutputStream(out);
            copyFile(is, os);
            os.close();
        }
        } finally {
            zipFile.close();
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        long curBytes = values[0];
        long maxBytes = values[1];
        if (values[2] == TASK_DOWNLOAD_HPB_FILE)
            ProgressUtils.setProgressToKByteString(progressDialog, curBytes, maxBytes);
        else
            progressDialog.setIndeterminate(true);
    }

    private void copyFile(InputStream is, OutputStream os) throws IOException {
        FileCopyUtils.copy(is, os);
    }

    private boolean isInsideDownloadPath(File file) throws IOException {
        // Canonical paths resolve "..", "." and symlinks on both sides before the comparison.
        // Resolving "." against downloadFilePath yields the canonical form of the directory
        // itself.
        String base = new File(downloadFilePath, ".").getCanonicalPath();
        // The trailing separator stops a sibling with the same prefix from passing. With base
        // "/data/pack", the file "/data/packX/a" is rejected, because "/data/pack/" is not a
        // prefix of it even though "/data/pack" is.
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        DialogUtils.safeDismiss(progressDialog);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DialogUtils.safeDismiss(progressDialog);
    }
}
