/*
 * Runs a fenrevio download off the main thread: onPreExecute shows a progress dialog, and
 * doInBackground downloads the URI into destDir as fenrevio.hpb and then extracts it into destDir.
 * onProgressUpdate drives the dialog from the values published along the way. Results reach the
 * ResultCallback only in two ways: through onPostExecute, as onSuccess with true or false, or
 * through onCancelled, as onError with whatever is stored in error. Extraction rejects any entry
 * whose resolved path would fall outside destDir.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.ResultCallback;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi;
import app.dialog.ProgressDialog;
import app.effect.FileUtils2;
import app.cache.DialogUtils;
import cj.StreamUtils;
import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressListener;

/**
 * Downloads a fenrevio into destDir/fenrevio.hpb and extracts it in place. Progress values are
 * (bytes read, content length, action).
 */
public class FenrevioDownloadTask extends AsyncTask<Void, Long, Boolean> {
    public Context context;
    public ProgressDialog progressDialog;
    public Uri uri;
    public String destDir;

    /**
     * Set only when doInBackground catches an exception, so it stays null if the task is cancelled
     * before any failure.
     */
    public Throwable error;
    public final ResultCallback listener;

    public FenrevioDownloadTask(Context context, Uri uri, String destDir, ResultCallback listener) {
        this.context = context;
        this.uri = uri;
        this.destDir = destDir;
        this.listener = listener;
    }

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.fenrevio_download_progress));
        progressDialog.setIndeterminateMode(false);
        progressDialog.style = 1;
        progressDialog.setCancelable(false);
        progressDialog.setProgressValue(0);
        progressDialog.setMax(100);
        // The dialog itself is not cancellable, so the back key is routed through DialogUtils to a
        // DialogCancelListener bound to this task.
        DialogUtils.setBackKeyListener(progressDialog, R.string.toast_ask_cancel_download_by_backkey, new DialogCancelListener(this, 0));

        DialogUtils.showDialog(progressDialog);
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        try {
            Uri uri = this.uri;
            File file = new File(destDir, "fenrevio.hpb");
            // Download progress is published with action 1, so onProgressUpdate shows it as a
            // determinate value.
            ProgressListener listener = (totalRead, contentLength) ->
            {
                publishProgress(totalRead, contentLength, 1l);
            };

            FileUtils2.prepareFile(file);
            ((DefaultHomepackbuzzClientApi) LauncherApplication.getInstance2().getHomepackbuzzClient().getApi()).downloadFile(uri, file ,listener);

            unzip(file);

            return true;
        } catch (Exception e) {
            error = e;
            return false;
        }
    }

    @Override
    public void onProgressUpdate(Long... values) {
        long totalRead = values[0];
        long contentLength = values[1];
        long action = values[2];

        // Action 1 updates the bar from bytes read and content length. Any other action, such as
        // the 2 sent by unzip, switches the dialog to indeterminate mode.
        if (action == 1) {
            progressDialog.updateProgress(totalRead, contentLength);
        }
        else {
            progressDialog.setIndeterminateMode(true);
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        DialogUtils.dismissDialog(progressDialog);
        listener.onSuccess(result);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        DialogUtils.dismissDialog(progressDialog);
        listener.onError(error);
    }

    public final void unzip(File zipFile) throws IOException {
//        압축 해제 중에는 indeterminate 모드로 전환
        publishProgress(0L, 0L, 2L);
        ZipFile zip = new ZipFile(zipFile);
        try {
        // The trailing separator stops a sibling directory such as destDir-old from passing the
        // prefix test below.
        String destPath = new File(destDir).getCanonicalPath() + File.separator;
        Enumeration<? extends ZipEntry> entryEnum = zip.entries();
        while (entryEnum.hasMoreElements()) {
            ZipEntry zipEntry = entryEnum.nextElement();
            if (!zipEntry.isDirectory()) {
                String fileName = zipEntry.getName();
                InputStream in = zip.getInputStream(zipEntry);
                File destFile = new File(destDir, fileName);
                // An entry named like ../x resolves outside destDir and throws ZipException, which
                // doInBackground turns into false. Files from entries written before it stay in
                // place.
                if (!destFile.getCanonicalPath().startsWith(destPath)) {
                    throw new ZipException("File path is invalid");
                }
                FileUtils2.prepareFile(destFile);
                FileOutputStream out = new FileOutputStream(destFile);
                try {
                    StreamUtils.copy(in, out);
                } finally {
                    out.close();
                }
            }
        }
        } finally {
            zip.close();
        }
    }
}
