/*
 * Implements FenrevioSource for a single id. Each onResult call builds a new executer, so calling
 * it again reruns the whole chain. The download step is asynchronous and resumes the executer
 * through signal(); the other steps finish inside run(). Failures are reported by setting
 * cancelled and error on the shared WorkState, and the listener passed to onResult receives the
 * outcome.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.ResultCallback;
import com.quabevik.aqua.launcher.app.error.ExternalStorageNotAvailableException;
import com.quabevik.aqua.launcher.app.error.FileDownloadException;
import com.quabevik.aqua.launcher.app.fenrevio.works.CroppedBitmapIcon;
import com.quabevik.aqua.launcher.app.fenrevio.works.LoadNewFenrevioWork;

import app.cache.SequentialWorkExecuter;
import app.dialog.ProgressDialog;
import app.animation2.SsoLoginUtils;
import logging.ErrorLogger;
import app.effect.FileUtils2;

import java.io.File;

/**
 * Installs one fenrevio by id by running its steps in order: storage check, download, setup
 * configuration, then the setup work.
 */
public class FenrevioInstaller implements FenrevioSource {

    public final String fenrevioId;
    public Context context;
    public boolean showProgress;
    /**
     * Download target directory, resolved once at construction and used by both the download and
     * setup steps.
     */
    public File fenrevioDir;

    public FenrevioInstaller(Context context, String fenrevioId, boolean showProgress) {
        this.context = context;
        this.fenrevioId = fenrevioId;
        this.showProgress = showProgress;
        if (showProgress)
            new ProgressDialog(context);
        fenrevioDir = com.quabevik.aqua.launcher.app.shrunk.e_2.fenrevioDownloadDir(context);
    }

    @Override
    public void onResult(SequentialWorkExecuter.WorkListener listener) {
        SequentialWorkExecuter executer = new SequentialWorkExecuter();
        // Order matters: FenrevioWorkSetupStep fills sourceDir and oldId on the task, so it must
        // be queued before the task itself.
        executer.addWork(new ExternalStorageCheckStep());
        executer.addWork(new FenrevioDownloadStep(showProgress));

        // The task gets a factory that crops icons against the device's display size.
        final LoadNewFenrevioWork task = new LoadNewFenrevioWork(context);
        task.croppedIconFactory = new ScreenSizeBitmapFactory();
        executer.addWork(new FenrevioWorkSetupStep(task));
        executer.addWork(task);
        executer.workListener = listener;

        executer.execute();
    }

    @Override
    public String getFenrevioId() {
        return fenrevioId;
    }


    public class ExternalStorageCheckStep implements SequentialWorkExecuter.Work {
        @Override
        public void run(SequentialWorkExecuter.WorkState state) {
            // Marks the whole run cancelled and stores the storage error instead of throwing.
            if (FileUtils2.isExternalStorageUnavailable()) {
                Throwable err = new ExternalStorageNotAvailableException();
                state.cancelled = true;
                state.error = err;
            }
        }
    }

    public class FenrevioDownloadStep extends SequentialWorkExecuter.AbstractWork {
        public boolean overwrite;

        public FenrevioDownloadStep(boolean overwrite) {
            this.overwrite = overwrite;
        }

        @Override
        public void run(final SequentialWorkExecuter.WorkState state) {
            // Every path through this step calls executer.signal() exactly once, this early
            // failure included, so the sequence can go on after the asynchronous download.
            if (FileUtils2.isExternalStorageUnavailable()) {
                Throwable err = new ExternalStorageNotAvailableException();
                state.cancelled = true;
                state.error = err;
                executer.signal();
            } else {
                new DownloadFenrevioService(context, fenrevioId, fenrevioDir, false, overwrite,
                    new ResultCallback() {
                        @Override
                        public void onError(Throwable e) {
                            state.cancelled = true;
                            state.error = e;
                            executer.signal();
                        }

                        @Override
                        public void onSuccess(Object item) {
                            // A Throwable delivered as a success result still counts as a failure;
                            // it is wrapped in FileDownloadException before the executer resumes.
                            if (item instanceof Throwable) {
                                state.cancelled = true;
                                state.error = new FileDownloadException((Throwable) item);
                            }
                            executer.signal();
                        }
                    }
                ).startDownload();
            }
        }
    }

    public class FenrevioWorkSetupStep implements SequentialWorkExecuter.Work {

        public LoadNewFenrevioWork task;

        public FenrevioWorkSetupStep(LoadNewFenrevioWork task) {
            this.task = task;
        }

        @Override
        public void run(SequentialWorkExecuter.WorkState state) {
            // Example: id "123" gives 123; a non-numeric id is logged and leaves parentFenrevioId
            // at 0 without cancelling the run.
            long oldId = 0;
            try {
                oldId = Long.valueOf(fenrevioId);
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }

            task.fenrevioDir = fenrevioDir.getAbsolutePath();
            task.parentFenrevioId = oldId;
        }
    }


    public class ScreenSizeBitmapFactory implements CroppedBitmapIcon.CroppedIconFactory {
        /**
         * Display size in pixels, captured once when the factory is built.
         */
        public int screenWidth;
        public int screenHeight;

        public ScreenSizeBitmapFactory() {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }

        @Override
        public CroppedBitmapIcon create(Bitmap src, float scale) {
            int[] screenSizes = new int[2];
            SsoLoginUtils.computeScreenSize(LauncherApplication.getInstance(), src.getWidth(), src.getHeight(), screenSizes);
            return new CroppedBitmapIcon(src, screenWidth, screenHeight, screenSizes[0], screenSizes[1], scale);
        }
    }
}
