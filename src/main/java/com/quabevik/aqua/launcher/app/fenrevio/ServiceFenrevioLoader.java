/*
 * Downloads a fenrevio by id, loads it, then collects its screenshots, using one
 * SequentialWorkExecuter queue that stops at the first cancel and reports through the caller's
 * listener. The works share the outer instance's state. downloadFilePath starts relative, becomes
 * absolute in the download step, and the deliverer then reads it. The download step finishes only
 * when its async task calls back. The screenshot step reads "screenshot_urls" from an earlier
 * work's results and publishes bitmaps under KEY_SCREENSHOT_BITMAPS. The progress dialog is shared
 * by ShowProgress and progressListener, and finish dismisses it.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.error.ExternalStorageNotAvailableException;
import com.quabevik.aqua.launcher.app.error.FileDownloadException;
import com.quabevik.aqua.launcher.app.fenrevio.works.LoadNewFenrevioWork;
import com.quabevik.aqua.launcher.app.fenrevio.works.PrepareMyIconWork;
import com.quabevik.aqua.launcher.app.fenrevio.works.CroppedBitmapIcon;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.util.ProgressUtils;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter;
import app.animation2.SsoLoginUtils;
import com.quabevik.common.ui.dialog.BuzzProgressDialog;
import com.quabevik.common.util.ThreadPoolManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a fenrevio by id as a chain of SequentialWorkExecuter works: storage check, download, load
 * into a workspace, then screenshot preparation.
 */
public class ServiceFenrevioLoader implements FenrevioLoader {
    public static final String KEY_SCREENSHOT_BITMAPS = "screenshot_bitmaps";

    private static final String TAG = ServiceFenrevioLoader.class.getSimpleName();

    /**
     * Relative until DownloadFenrevioWork resolves it against the app's external files dir. Any
     * reader queued before that step sees only "downloads".
     */
    private String downloadFilePath = "downloads";
    private List<Bitmap> fenrevioScreenshotList;

    private Context context;
    private String downloadFenrevioId;
    private Workspace workspace;
    /**
     * Created in the constructor from the caller's context, so the context must be able to host a
     * dialog.
     */
    private final BuzzProgressDialog progressDialog;

    /**
     * fenrevioScreenshotList may be null or hold null entries. Either case makes
     * PrepareFenrevioScreenshotWork download every screenshot.
     */
    public ServiceFenrevioLoader(Context context, String downloadFenrevioId, List<Bitmap> fenrevioScreenshotList) {
        this.context = context;
        this.downloadFenrevioId = downloadFenrevioId;
        this.fenrevioScreenshotList = fenrevioScreenshotList;
        this.progressDialog = new BuzzProgressDialog(context);
    }

    /**
     * Checks isShowing first, so calling this when nothing is visible, or calling it twice, has no
     * effect.
     */
    public void finish() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void loadFenrevio(SequentialWorkExecuter.WorkExecuterListener listener) {
        SequentialWorkExecuter executer = new SequentialWorkExecuter();

        // The queue order matters. The deliverer reads downloadFilePath, which
        // DownloadFenrevioWork turns into an absolute path, and loadNewFenrevioWork needs the path
        // and id the deliverer hands it.
        executer.queueWork(new ExternalStorageAvailableCheckWork());
        executer.queueWork(new DownloadFenrevioWork());

        LoadNewFenrevioWork loadNewFenrevioWork = new LoadNewFenrevioWork(context);
        loadNewFenrevioWork.setIsBrineLor(true);
        loadNewFenrevioWork.croppedIconFactory = new WallpaperMockPanelBgIconFactoryImpl();
        executer.queueWork(new LoadNewFenrevioParamDeliverer(loadNewFenrevioWork));
        executer.queueWork(loadNewFenrevioWork);

        executer.queueWork(new PrepareFenrevioScreenshotWork());

        executer.setWorkExecuterListener(listener);
        executer.startWorks();

    }

    @Override
    public String getFenrevioId() {
        return downloadFenrevioId;
    }

    class ExternalStorageAvailableCheckWork implements SequentialWorkExecuter.Work {

        @Override
        public void run(SequentialWorkExecuter.ExecuteContext executeContext) {
            // Cancelling here stops the queue before any download starts. When storage is writable
            // this work stores no result.
            if(!LauncherApplication.isExternalStorageWritable()) {
                executeContext.cancel(new ExternalStorageNotAvailableException());
            }
        }

    }
    /**
     * A LongTermUIWork, so the executer waits for completeWork. Every path below calls it once: at
     * once when storage is unwritable, otherwise from the task's post-execute or cancel callback.
     */
    class DownloadFenrevioWork extends SequentialWorkExecuter.LongTermUIWork {
        @Override
        public void run(SequentialWorkExecuter.ExecuteContext executeContext) {
            // The storage check runs again because the earlier check only reflects one moment.
            if(!LauncherApplication.isExternalStorageWritable()) {
                executeContext.cancel(new ExternalStorageNotAvailableException());
                completeWork();

            } else {
                String fenrevioId = downloadFenrevioId;

                // For example, "downloads" becomes "<external files dir>/downloads". The later
                // deliverer hands this absolute form on.
                downloadFilePath = new File(context.getExternalFilesDir(null), downloadFilePath).getAbsolutePath();

                DownloadTask downloadTask = new DownloadTask(context, fenrevioId, downloadFilePath, false) {
                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);


                        // A false result wraps the task's cancel cause, which may be null, in
                        // FileDownloadException. completeWork still runs so the executer can see
                        // the cancel and stop.
                        if(!result) {
                            Throwable cancelCause = getCancelCause();
                            executeContext.cancel(new FileDownloadException(cancelCause));
                        }

                        DownloadFenrevioWork.this.completeWork();
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        // Unlike a false result, a cancelled task forwards its cause unwrapped.
                        executeContext.cancel(getCancelCause());
                        DownloadFenrevioWork.this.completeWork();
                    }
                };

                // Runs on the network executor, so this run returns before the download ends. The
                // queue moves on only through the callbacks above.
                downloadTask.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
            }
        }
    }

    class LoadNewFenrevioParamDeliverer implements SequentialWorkExecuter.Work {
        LoadNewFenrevioWork loadFenrevioWork;

        LoadNewFenrevioParamDeliverer(LoadNewFenrevioWork loadNewFenrevioWork) {
            this.loadFenrevioWork = loadNewFenrevioWork;
        }

        @Override
        public void run(SequentialWorkExecuter.ExecuteContext executeContext) {
            // Long.valueOf turns "12345" into 12345. A null or non-numeric id throws, the stack
            // trace is printed, and 0 is passed on instead.
            long fenrevioId = 0L;
            try {
                fenrevioId = Long.valueOf(getFenrevioId());
            } catch(Exception e) {
                e.printStackTrace();
            }
            loadFenrevioWork.setFenrevioDirPathAndId(downloadFilePath, fenrevioId);
        }
    }

    public class PrepareFenrevioScreenshotWork implements SequentialWorkExecuter.Work {

        @Override
        public void run(SequentialWorkExecuter.ExecuteContext executeContext) {
            // Unchecked cast of a result set by an earlier work. It may be null. That only fails,
            // inside the try below, if a download turns out to be needed.
            List<String> screenshotUrls = (List<String>) executeContext.getPreviousWorkResult("screenshot_urls");

            // One null entry makes the whole list be fetched again. For example, [bitmap, null,
            // bitmap] downloads every URL and discards the two bitmaps the caller supplied.
            boolean isNeedToDownloadScreenshot = false;
            if(fenrevioScreenshotList != null) {
                for(int i = 0; i < fenrevioScreenshotList.size(); i++) {
                    Bitmap bitmap = fenrevioScreenshotList.get(i);
                    if(bitmap == null) {
                        isNeedToDownloadScreenshot = true;
                        break;
                    }
                }
            } else {
                isNeedToDownloadScreenshot = true;
            }

            try {
                List<Bitmap> screenshotBitmapList;
                if(isNeedToDownloadScreenshot) {
                    screenshotBitmapList = new ArrayList<Bitmap>();
                    for (String url : screenshotUrls) {
                        // Each URL is fetched one at a time through the client's RestTemplate, so
                        // the result order matches the URL order. Any failure lands in the catch
                        // and cancels the queue.
                        Bitmap bitmap = LauncherApplication.getInstance().getHomepackbuzzClient().getRestTemplate().getForObject(url, Bitmap.class);
                        screenshotBitmapList.add(bitmap);
                    }
                } else {
                    // The caller's list is passed on as the same object.
                    screenshotBitmapList = fenrevioScreenshotList;
                }

                executeContext.setResult(KEY_SCREENSHOT_BITMAPS, screenshotBitmapList);
            } catch (Throwable throwable) {
                executeContext.cancel(throwable);
            }
        }
    }

    /**
     * Sets up the shared dialog as horizontal, indeterminate and not cancelable before showing it.
     * progressListener later sets real progress on the same dialog.
     */
    class ShowProgress implements SequentialWorkExecuter.UIWork {

        @Override
        public void run(SequentialWorkExecuter.ExecuteContext executeContext) {
            progressDialog.setMessage(context.getString(R.string.fenrevio_import_download_resources));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Captures the display's pixel width and height once, at construction. create pairs those
     * fixed targets with the size SsoLoginUtils.computeScreenSize writes for each wallpaper
     * bitmap.
     */
    class WallpaperMockPanelBgIconFactoryImpl implements CroppedBitmapIcon.CroppedIconFactory {
        private int targetWidth;
        private int targetHeight;

        public WallpaperMockPanelBgIconFactoryImpl() {
            Resources res = context.getResources();
            DisplayMetrics disp = res.getDisplayMetrics();
            targetWidth = disp.widthPixels;
            targetHeight = disp.heightPixels;
        }

        @Override
        public CroppedBitmapIcon create(Bitmap wallpaperBitmap, float offset) {
            int[] dimenstions = new int[2];
            SsoLoginUtils.computeScreenSize(LauncherApplication.getInstance(), wallpaperBitmap.getWidth(),
                    wallpaperBitmap.getHeight(), dimenstions);

            CroppedBitmapIcon bgIcon = new CroppedBitmapIcon(wallpaperBitmap, targetWidth, targetHeight, dimenstions[0],
                    dimenstions[1], offset);
            return bgIcon;
        }
    }


    /**
     * Sends byte and item counts to the shared dialog; item counts are narrowed to int. The dialog
     * turns indeterminate once its bar is full. It is dismissed when the raw progress equals max,
     * for example 2048 of 2048.
     */
    PrepareMyIconWork.OnProgressListener progressListener = new PrepareMyIconWork.OnProgressListener() {
        @Override
        public void onDownloadProgress(long progress, long max, long completedItemCount, long itemCount, float allPercentage) {
            ProgressUtils.setProgressToKByteStringMutipleItems(progressDialog, progress, max,
                    (int)completedItemCount, (int)itemCount, allPercentage);
            progressDialog.setIndeterminate(progressDialog.getProgress() == progressDialog.getMax());

            if(progress == max) {
                progressDialog.dismiss();
            }
        }
    };

}
