/*
 * Imports a fenrevio into the launcher workspace and opens a preview panel where it is merged.
 * execute picks one of three sources and queues two works on a SequentialWorkExecuter: a dialog
 * that asks whether to overwrite or append, then a work that fetches the fenrevio to a file path.
 * The works pass results forward through the execute context under KEY_FILEPATH and KEY_OVERWIRTE.
 * The shared workExecuterListener reads both to configure FenrevioPreviewPanel and reports
 * cancellations to OnImportListener as failures. The setters must be called before execute, and
 * cancelImport cancels whichever dialog or panel is still open.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessDecoData;
import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.error.ExternalStorageNotAvailableException;
import com.quabevik.aqua.launcher.app.error.FileDownloadException;
import com.quabevik.aqua.launcher.app.floatinglauncher.FloatingThemeDownloader;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.ui.dialog.DialogUtils;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;
import com.quabevik.common.ui.dialog.BuzzProgressDialog;
import com.quabevik.common.util.ThreadPoolManager;

import java.io.File;

public class FenrevioImporter {

    /**
     * Child path under getExternalFilesDir(null). The download and HPB works both resolve the same
     * absolute path from it and hand that path on as the file path result.
     */
    public static final String DONWLOAD_FILE_PATH = "downloads";

    /**
     * Context keys shared by the works and the completion listener. KEY_FILEPATH carries the
     * fetched fenrevio location as a String. KEY_OVERWIRTE carries the Boolean choice made in the
     * ask dialog.
     */
    private static final String KEY_FILEPATH = "file_path";
    private static final String KEY_OVERWIRTE = "overwrite";

    private Context context;
    private WorkspaceView workspaceView;
    private OnImportListener listener;
    /**
     * Id the service download fetches. The APK work replaces it with the loader's id. The
     * completion listener parses it into fenrevioId and passes the raw string to onImportComplete.
     */
    private String downloadFenrevioId;
    /**
     * When non-null, this selects the APK source in execute, ahead of hpbUri.
     */
    private String fenrevioApkPackageName;
    private Uri hpbUri;

    /**
     * Assigned just before the ask dialog is shown, so cancelImport can cancel it while it is
     * open.
     */
    private Dialog askDialog;
    /**
     * Assigned only after show() succeeds and cleared when the merge completes or fails, so
     * cancelImport reaches only a panel that is live.
     */
    private FenrevioPreviewPanel fenrevioPreviewPanel;
    /**
     * Stays 0 until downloadFenrevioId parses as a number. A failed parse keeps whatever value a
     * previous import left here.
     */
    private long fenrevioId;

    /**
     * workView supplies both the origin workspace and its AppWidgetHost for the preview panel.
     * listener receives the single final outcome of each import.
     */
    public FenrevioImporter(Context context, WorkspaceView workspaceView, OnImportListener listener) {
        this.context = context;
        this.workspaceView = workspaceView;
        this.listener = listener;
    }

    public void setDownloadFenrevioId(String downloadFenrevioId) {
        this.downloadFenrevioId = downloadFenrevioId;
    }

    public void setFenrevioApkPackageName(String fenrevioApkPackageName) {
        this.fenrevioApkPackageName = fenrevioApkPackageName;
    }

    public void setHPBUri(Uri hpbUri) { this.hpbUri = hpbUri; }

    /**
     * Source precedence: an installed fenrevio package wins over an HPB Uri, and the service
     * download is used only when neither is set. Every path asks how to apply the fenrevio before
     * fetching it.
     */
    public void execute() {
        if (fenrevioApkPackageName != null) {
            loadFenrevioFromFenrevioApk();
        } else if (hpbUri != null) {
            loadFenrevioFromHPB();
        } else
            loadFenrevioFromService();
    }

    /**
     * AskHowToApplyWork must be queued ahead of the fetch work. The fetch works unbox the
     * overwrite flag that the ask work stores in the context.
     */
    private void loadFenrevioFromHPB() {
        SequentialWorkExecuter executer = new SequentialWorkExecuter();
        executer.queueWork(new AskHowToApplyWork());
        executer.queueWork(new ImportFenrevioFromHPBWork());
        executer.setWorkExecuterListener(workExecuterListener);
        executer.startWorks();
    }

    private void loadFenrevioFromFenrevioApk() {
        SequentialWorkExecuter executer = new SequentialWorkExecuter();
        executer.queueWork(new AskHowToApplyWork());
        executer.queueWork(new ImportFenrevioFromFenrevioApkWork());
        executer.setWorkExecuterListener(workExecuterListener);
        executer.startWorks();
    }

    private void loadFenrevioFromService() {
        SequentialWorkExecuter executer = new SequentialWorkExecuter();
        executer.queueWork(new AskHowToApplyWork());
        executer.queueWork(new DownloadFenrevioWork());
        executer.setWorkExecuterListener(workExecuterListener);
        executer.startWorks();
    }

    /**
     * Cancelling a showing dialog fires its OnCancelListener, which cancels the execute context.
     * askDialog is nulled in every case so a later call does not act on a stale dialog.
     */
    public void cancelImport() {
        if (fenrevioPreviewPanel != null) {
            fenrevioPreviewPanel.cancel();
        }

        if (askDialog != null && askDialog.isShowing()) {
            askDialog.cancel();
        }
        askDialog = null;
    }

    /**
     * Shared by all three source paths. onComplete turns the collected results into a preview
     * panel, and onCancel forwards any cancellation as a failure.
     */
    private final SequentialWorkExecuter.WorkExecuterListener workExecuterListener = new SequentialWorkExecuter.WorkExecuterListener() {
        @Override
        public void onComplete(SequentialWorkExecuter.ExecuteContext context) {
            // Falls back to overwrite when no work stored the flag, so a missing value never
            // selects append.
            Boolean overwriteValue = (Boolean) context.getPreviousWorkResult(KEY_OVERWIRTE);
            boolean overwrite = overwriteValue != null ? overwriteValue : true;

            // Kept in a local until show() succeeds at the end of this method. A panel that fails
            // to show is never stored in the field.
            FenrevioPreviewPanel fenrevioPreviewPanel = new FenrevioPreviewPanel(FenrevioImporter.this.context);

            if(downloadFenrevioId != null) {
                // Long.valueOf throws on non-numeric ids. That is caught, so the preview still
                // opens with the previous fenrevioId.
                try {
                    fenrevioId = Long.valueOf(downloadFenrevioId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The path is whatever the fetch work last stored under KEY_FILEPATH. fenrevioId is
            // the value left by the parse above.
            fenrevioPreviewPanel.setFenrevioPathAndId((String)context.getPreviousWorkResult(KEY_FILEPATH), fenrevioId);
            fenrevioPreviewPanel.setIsOverwirte(overwrite);
            fenrevioPreviewPanel.setOriginWorkspaceView(workspaceView);
            // The panel takes the widget host from the live workspace, so workspaceView must
            // already be attached by the time the import completes.
            fenrevioPreviewPanel.setAppWidgetHost(workspaceView.getAppWidgetHost());
            fenrevioPreviewPanel.setOnMergeCompleteListener(new FenrevioPreviewPanel.OnMergeCompleteListener() {
                @Override
                public void onFailed(Throwable cause) {
                    // The field is cleared first so a later cancelImport does not call cancel on a
                    // panel that has already finished.
                    FenrevioImporter.this.fenrevioPreviewPanel = null;
                    listener.onImportFailed(cause);
                }

                @Override
                public void onComplete(final boolean overwrite
                        , final int newPanelIndex
                        , final boolean isSelected
                        , final BuzzProgressDialog dialog) {

                    FenrevioImporter.this.fenrevioPreviewPanel = null;

                    // The import is reported only after FloatingThemeDownloader, keyed by the
                    // parsed fenrevioId, finishes on the network executor. The progress dialog
                    // handed over by the panel therefore stays up until that download ends. For
                    // example, id "1234" is downloaded as 1234L.
                    FloatingThemeDownloader downloader = new FloatingThemeDownloader(FenrevioImporter.this.context, fenrevioId, new FloatingThemeDownloader.CompleteListener() {

                        @Override
                        public void onComplete(QuickAccessDecoData decoData) {
                            // Reports the raw id string and package name as set or replaced during
                            // the import, together with the panel's merge choices rather than the
                            // ones stored in the context.
                            listener.onImportComplete(downloadFenrevioId, fenrevioApkPackageName,
                                    overwrite, newPanelIndex, isSelected);
                            DialogUtils.safeDismiss(dialog);
                        }
                    });

                    downloader.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());

                }
            });
            // If show throws, the failure goes to the listener and the field keeps its previous
            // value.
            try {
                fenrevioPreviewPanel.show();
                FenrevioImporter.this.fenrevioPreviewPanel = fenrevioPreviewPanel;
            } catch (Exception e) {
                e.printStackTrace();
                listener.onImportFailed(e);
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel(Throwable cause) {
            listener.onImportFailed(cause);
        }

    };

    /**
     * A long-term UI work that completes only when the user presses the complete button or cancels
     * the dialog. The chosen mode is saved to HomePrefs so the next dialog preselects it.
     */
    class AskHowToApplyWork extends SequentialWorkExecuter.LongTermUIWork {

        @Override
        public void run(final SequentialWorkExecuter.ExecuteContext executeContext) {
            // Forwarded unchanged when the user confirms, so a path stored by an earlier work is
            // not lost.
            String selectedFilePath = (String) executeContext.getPreviousWorkResult(KEY_FILEPATH);

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View dialogView = layoutInflater.inflate(R.layout.fenrevio_apply_dialog, null, false);
            final View overwrite =  dialogView.findViewById(R.id.overwrite);
            final View append = dialogView.findViewById(R.id.append);
            View completeButton = dialogView.findViewById(R.id.complete_button);

            BuzzAlertDialog.Builder builder = new BuzzAlertDialog.Builder(context);
            builder.setTitle(R.string.apply_fenrevio_to_phone);
            builder.setView(dialogView);

            final Dialog dialog = builder.create();
            // The overwrite and append views act as a two-option radio group through their
            // selected state. A click on any other view is ignored.
            final View.OnClickListener radioButtonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view == overwrite) {
                        overwrite.setSelected(true);
                        append.setSelected(false);

                    } else if (view == append) {
                        overwrite.setSelected(false);
                        append.setSelected(true);
                    }
                }
            };

            append.setOnClickListener(radioButtonClickListener);
            overwrite.setOnClickListener(radioButtonClickListener);

            // Stored apply method: 0 = overwrite, 1 = append
            if(HomePrefs.FENREVIO_APPLY_METHOD.getValue(context).intValue() == 1) {
                // Only a stored value of 1 preselects append. Zero or any other value falls
                // through to overwrite.
                append.setSelected(true);
                overwrite.setSelected(false);
            } else {
                append.setSelected(false);
                overwrite.setSelected(true);
            }

            // The selected state of the overwrite view is the only input. Append is assumed
            // whenever overwrite is not selected.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isOverwrite;
                    if (overwrite.isSelected()) {
                        isOverwrite = true;
                    } else {
                        isOverwrite = false;
                    }
                    if(isOverwrite) {
                        HomePrefs.FENREVIO_APPLY_METHOD.setValue(context, Integer.valueOf(0));
                    } else {
                        HomePrefs.FENREVIO_APPLY_METHOD.setValue(context, Integer.valueOf(1));
                    }

                    // These results must be stored before completeWork, because the next work
                    // reads KEY_OVERWIRTE from the context as soon as this work ends.
                    executeContext.setResult(KEY_FILEPATH, selectedFilePath);
                    executeContext.setResult(KEY_OVERWIRTE, isOverwrite);
                    DialogUtils.safeDismiss(dialog);
                    completeWork();
                }
            };
            completeButton.setOnClickListener(onClickListener);
            // Touching outside the dialog counts as cancelling it. The cancel listener cancels the
            // whole execute context and still calls completeWork, so this work always ends.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    executeContext.cancel();
                    completeWork();
                }
            });

            // Puts both demo icon sets in their start frame before the dialog is shown. The dialog
            // is not laid out yet, so getWidth here reads 0 and the new icon starts without an
            // offset.
            final View originFenrevioAppend = append.findViewById(R.id.ic_origin_fenrevio);
            final View newFenrevioAppend = append.findViewById(R.id.ic_new_fenrevio);
            View addButtonAppend = append.findViewById(R.id.ic_fenrevio_add);
            addButtonAppend.setAlpha(0);
            originFenrevioAppend.setTranslationX(0);
            newFenrevioAppend.setAlpha(0);
            newFenrevioAppend.setTranslationX(newFenrevioAppend.getWidth());

            View originFenrevioOverwrite = overwrite.findViewById(R.id.ic_origin_fenrevio);
            View newFenrevioOverwrite = overwrite.findViewById(R.id.ic_new_fenrevio);
            originFenrevioOverwrite.setTranslationX(0);
            originFenrevioOverwrite.setAlpha(1);
            newFenrevioOverwrite.setAlpha(0);
            newFenrevioOverwrite.setTranslationX(newFenrevioOverwrite.getWidth());

            // Starts both animations one second after scheduling. By then the dialog has been
            // shown and the widths read inside the animations reflect real layout. Each animation
            // then restarts itself.
            dialogView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAppendAnimation(append.findViewById(R.id.fenrevio_ani_container));
                    startOverwriteAnimation(overwrite.findViewById(R.id.fenrevio_ani_container));
                }
            }, 1000);

            // Stored before showing so that cancelImport can cancel the dialog as soon as it
            // appears.
            askDialog = dialog;
            DialogUtils.safeShow(dialog);
        }

        /**
         * A looping demo of append. The add icon fades in while the new icon fades in and slides
         * from one width to the right back to its place over 500 ms. After a 400 ms pause the add
         * icon fades out and the new icon slides left to sit against the origin icon. The cycle
         * restarts 2000 ms after that slide ends.
         */
        private void startAppendAnimation(final View container) {

            final View originFenrevio = container.findViewById(R.id.ic_origin_fenrevio);
            final View newFenrevio = container.findViewById(R.id.ic_new_fenrevio);
            final View addButton = container.findViewById(R.id.ic_fenrevio_add);

            addButton.setAlpha(0);
            originFenrevio.setTranslationX(0);
            newFenrevio.setAlpha(0);
            newFenrevio.setTranslationX(newFenrevio.getWidth());

            addButton.animate()
                    .setStartDelay(0)
                    .setDuration(500)
                    .setStartDelay(0)
                    .alpha(1)
                    .translationX(0)
                    .start();

            newFenrevio.animate()
                    .alpha(1)
                    .setDuration(500)
                    .setStartDelay(0)
                    .translationX(0)
                    .translationY(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // tX is the gap between the origin's right edge and the new icon's
                            // left edge. With origin x=0 and width 40, and new x=60, x is 40 and
                            // tX is 20. Translating by -20 puts the new icon's left edge at 40.
                            float x = originFenrevio.getX() + originFenrevio.getWidth();
                            float tX = newFenrevio.getX() - x;

                            addButton.animate()
                                    .alpha(0)
                                    .start();

                            newFenrevio
                                    .animate()
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            container.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startAppendAnimation(container);
                                                }
                                            }, 2000);
                                        }
                                    })
                                    .setStartDelay(400)
                                    .translationX(-tX)
                                    .translationY(0)
                                    .start();
                        }
                    })
                    .start();
        }

        /**
         * A looping demo of overwrite. The new icon fades in from one width to the right. After a
         * 400 ms pause the origin icon slides left by its width and fades out, while the new icon
         * moves left by its own width. The cycle restarts 2000 ms after the new icon stops.
         */
        private void startOverwriteAnimation(final View container) {

            final View originFenrevio = container.findViewById(R.id.ic_origin_fenrevio);
            final View newFenrevio = container.findViewById(R.id.ic_new_fenrevio);

            originFenrevio.setTranslationX(0);
            originFenrevio.setAlpha(1);
            newFenrevio.setAlpha(0);
            newFenrevio.setTranslationX(newFenrevio.getWidth());

            newFenrevio.animate()
                    .alpha(1)
                    .setDuration(500)
                    .setStartDelay(0)
                    .translationX(0)
                    .translationY(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            originFenrevio
                                    .animate()
                                    .setDuration(500)
                                    .setStartDelay(400)
                                    .translationX(-originFenrevio.getWidth())
                                    .alpha(0)
                                    .start();

                            newFenrevio
                                    .animate()
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            container.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startOverwriteAnimation(container);
                                                }
                                            }, 2000);
                                        }
                                    })
                                    .setStartDelay(400)
                                    .translationX(-newFenrevio.getWidth())
                                    .translationY(0)
                                    .start();
                        }
                    })
                    .start();
        }

    }

    /**
     * Fetches the fenrevio named by downloadFenrevioId into the download path on the network
     * executor. Storage that is not writable cancels the work with
     * ExternalStorageNotAvailableException before any download. A failed result is wrapped in
     * FileDownloadException. The task's cancel path forwards the cause unwrapped. completeWork
     * runs on every outcome.
     */
    class DownloadFenrevioWork extends SequentialWorkExecuter.LongTermUIWork {

        @Override
        public void run(SequentialWorkExecuter.ExecuteContext executeContext) {

            if(!LauncherApplication.isExternalStorageWritable()) {
                executeContext.cancel(new ExternalStorageNotAvailableException());
                completeWork();
            } else {
                final String fileId = downloadFenrevioId;
                // Read before the async task starts and stored again with this work's results on
                // success, so the completion listener finds the choice next to the path.
                final boolean overwrite = (Boolean)executeContext.getPreviousWorkResult(KEY_OVERWIRTE);
                final String downloadFilePath = new File(context.getExternalFilesDir(null), DONWLOAD_FILE_PATH).getAbsolutePath();

                DownloadTask downloadTask = new DownloadTask(context, fileId, downloadFilePath, true) {

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);

                        if(result) {
                            executeContext.setResult(KEY_OVERWIRTE, overwrite);
                            executeContext.setResult(KEY_FILEPATH, downloadFilePath);
                        } else {
                            Throwable cause = getCancelCause();
                            executeContext.cancel(new FileDownloadException(cause));
                        }
                        completeWork();
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        executeContext.cancel(getCancelCause());
                        completeWork();
                    }
                };
                downloadTask.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
            }
        }
    }

    /**
     * Same flow as the service download, but it copies from hpbUri. A failed result cancels with
     * the task's own cause, with no FileDownloadException wrapping.
     */
    class ImportFenrevioFromHPBWork extends SequentialWorkExecuter.LongTermUIWork {

        @Override
        public void run(SequentialWorkExecuter.ExecuteContext executeContext) {

            if(!LauncherApplication.isExternalStorageWritable()) {
                executeContext.cancel(new ExternalStorageNotAvailableException());
                completeWork();
            } else {
                final Uri hpbFenrevioUri = hpbUri;
                final boolean overwrite = (Boolean)executeContext.getPreviousWorkResult(KEY_OVERWIRTE);
                final String downloadFilePath = new File(context.getExternalFilesDir(null), DONWLOAD_FILE_PATH).getAbsolutePath();

                HPBDownloadTask hpbDownloadTask = new HPBDownloadTask(context, hpbFenrevioUri, downloadFilePath) {

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);

                        if(result) {
                            executeContext.setResult(KEY_OVERWIRTE, overwrite);
                            executeContext.setResult(KEY_FILEPATH, downloadFilePath);
                        } else {
                            executeContext.cancel(getCancelCause());
                        }
                        completeWork();
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        executeContext.cancel(getCancelCause());
                        completeWork();
                    }
                };
                hpbDownloadTask.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
            }
        }
    }

    /**
     * Loads a fenrevio bundled in an installed package while a progress dialog is shown. The work
     * proceeds only if that dialog could be shown. Otherwise it cancels without a cause.
     */
    class ImportFenrevioFromFenrevioApkWork extends SequentialWorkExecuter.LongTermUIWork {

        @Override
        public void run(final SequentialWorkExecuter.ExecuteContext executeContext) {

            Context fenrevioContext;
            final BuzzProgressDialog dialog = new BuzzProgressDialog(context);
            try {
                dialog.setMessage(context.getString(R.string.fenrevio_import_applying));
                boolean isShowingDialog = DialogUtils.safeShow(dialog);

                if (isShowingDialog) {
                    // The overwrite choice is passed through the same way the other fetch works
                    // store it again.
                    executeContext.setResult(KEY_OVERWIRTE, (Boolean)executeContext.getPreviousWorkResult(KEY_OVERWIRTE));

                    // createPackageContext throws NameNotFoundException when the package is not
                    // installed. The catch below dismisses the dialog and cancels with that
                    // exception.
                    fenrevioContext = context.createPackageContext(fenrevioApkPackageName, 0);
                    final LocalFenrevioLoader fenrevioLoader = new LocalFenrevioLoader(context, fenrevioContext);
                    fenrevioLoader.loadFenrevio(new SequentialWorkExecuter.WorkExecuterListener() {
                        @Override
                        public void onComplete(SequentialWorkExecuter.ExecuteContext localContext) {
                            // The loader's context reports the path under the literal key
                            // "downloads", not KEY_FILEPATH. This line maps it onto KEY_FILEPATH
                            // for the completion listener.
                            String filePath = (String) localContext.getPreviousWorkResult("downloads");
                            executeContext.setResult(KEY_FILEPATH, filePath);
                            // Recorded so the final listener can parse it into fenrevioId and
                            // report it.
                            downloadFenrevioId = fenrevioLoader.getFenrevioId();
                            DialogUtils.safeDismiss(dialog);
                            downloadFenrevioId = fenrevioLoader.getFenrevioId();
                            completeWork();
                        }

                        @Override
                        public void onCancel(Throwable cause) {
                            DialogUtils.safeDismiss(dialog);
                            executeContext.cancel(cause);
                            completeWork();
                        }
                    });
                } else {
                    executeContext.cancel();
                    completeWork();
                }
            } catch (PackageManager.NameNotFoundException e) {
            	DialogUtils.safeDismiss(dialog);
            	executeContext.cancel(e);
            	completeWork();
            }
        }
    }

    /**
     * onImportComplete receives the raw id string, the package name, and the merge results from
     * the preview panel. onImportFailed receives every failure and cancellation, with whatever
     * cause the executor or panel supplied.
     */
    public interface OnImportListener {
        void onImportComplete(String downloadFenrevioId, String fenrevioApkPackageName,
                              boolean overwrite, int newPanelIndex, boolean userPanelSelected);
        void onImportFailed(Throwable cause);
    }
}
