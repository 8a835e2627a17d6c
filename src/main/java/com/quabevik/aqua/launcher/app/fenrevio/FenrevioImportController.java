/*
 * Builds and runs one SequentialWorkExecuter chain per import. A first step records, through its
 * dialog, how the theme should replace the home. A fetch step stores "file_path" and "overwrite"
 * in the shared WorkState results, and then resultListener runs. When themeSwitchAllowed is false,
 * resultListener imports the unpacked archive with ArchiveImportWork, exports the current
 * workspace and hands off to FenrevioApplier; otherwise it opens a FenreVioHolder preview. Callers
 * set packageName, downloadUri or fenrevioId before calling startImport(), and cancelPending()
 * closes whichever dialog is open.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import app.cache.DialogUtils;
import app.cache.SequentialWorkExecuter;
import app.dialog.AlertController2;
import app.dialog.ButtonDialogBuilder;
import app.dialog.ProgressDialog;
import app.effect.FileUtils2;
import app.fenrevio.icons.IconCache;
import app.fenrevio.icons.IconDownloader;
import app.quasalio.DownloadDialogLog;
import app.quasalio.UltTracker;
import app.ui.click.ButtonClickListener;
import androidx.core.content.ContextCompat;
import logging.ErrorLogger;

import com.quabevik.appwidget.view.ViewClickDispatcher;
import com.quabevik.aqua.launcher.app.DismissListener;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefs;
import com.quabevik.aqua.launcher.app.ResultCallback;
import com.quabevik.aqua.launcher.app.error.ExternalStorageNotAvailableException;
import com.quabevik.aqua.launcher.app.error.FileDownloadException;
import com.quabevik.aqua.launcher.app.fenrevio.model.ThemeSwitchingRestriction;
import com.quabevik.aqua.launcher.app.fenrevio.previous.PreviousFenrevioController;
import com.quabevik.aqua.launcher.app.fenrevio.works.LoadNewFenrevioWork;
import com.quabevik.aqua.launcher.app.fenrevio.works.FenrevioSource;
import com.quabevik.aqua.launcher.app.fenrevio.works.IconCacheTask;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.view.FenreVioApplyView;
import com.quabevik.common.util.ThreadPoolManager;

import java.io.File;
import java.util.Map;

import jp.co.weltalin.android.kisekae.configuration.model.RemoteConfiguration;
import jp.co.weltalin.android.ult.UltConst;

/**
 * Drives a fenrevio import from one of three sources, tried in this order: an installed package
 * (packageName), a content URI (downloadUri), then a server id (fenrevioId). Each source runs as a
 * SequentialWorkExecuter chain: first a choice dialog, then a fetch step, then resultListener.
 */
public class FenrevioImportController {

    /**
     * Receives the outcome of an import. ObvaTorStep calls onApplyRequested with workspaceId 0 and
     * hasPreviousFenrevio false. onImportError gets failures from resultListener, from the archive
     * import, from the preview's show() and from app matching.
     */
    public interface ImportCallback {
        void onApplyRequested(String fenrevioId, String fenrevioPackageName, boolean fromPreview, int workspaceId, boolean hasPreviousFenrevio, boolean isLockscreenFenrevio);
        void onImportError(Throwable throwable);
    }

    public final Context context;
    public final WorkspaceView workspaceView;
    public final ImportCallback importCallback;
    /**
     * Read once in the constructor, so a later change to the preference does not affect this
     * controller. It decides both the first step of every chain (ApplyDialogStep when true,
     * ReplacingMethodStep when false) and which branch of resultListener runs.
     */
    public final boolean themeSwitchAllowed;

    /**
     * Assigned by ApplyDialogStep just before its dialog is shown, so that cancelPending can reach
     * it.
     */
    public Dialog applyDialog;
    /**
     * Assigned only after the preview's show() returns normally. cancelPending cancels it but
     * never clears it, so a second call cancels the same holder again.
     */
    public FenreVioHolder importDialog;

    /**
     * Server id as text. ApplyStep replaces it with the id read from the installed package, and
     * resultListener parses it into fenrevioIdNumber.
     */
    public String fenrevioId;
    /**
     * Filled only by resultListener. ArchiveImportWork, FenreVioHolder and ObvaTorStep's app
     * matching all read it after that point.
     */
    public long fenrevioIdNumber;
    public String packageName;
    public Uri downloadUri;

    public FenrevioImportController(Context context, WorkspaceView workspaceView, ImportCallback importCallback) {
        this.context = context;
        this.workspaceView = workspaceView;
        this.importCallback = importCallback;

        this.themeSwitchAllowed = LauncherPrefs.INSTANCE.getShowFenrevioDownloadOption().getValue(context);
    }

    /**
     * The null checks let it run when nothing was started. applyDialog is cancelled only while it
     * is showing, and it is cleared in every case, so a later call skips it.
     */
    public void cancelPending() {
        if(importDialog != null)
            importDialog.cancel();

        if (applyDialog != null && applyDialog.isShowing())
            applyDialog.cancel();
        applyDialog = null;
    }

    @SuppressLint("CheckResult")
    public void startImport() {
        // The installed package wins even when downloadUri or fenrevioId is also set. ApplyStep
        // reads the package's own fenrevio and replaces fenrevioId with the id found there.
        if(packageName != null) {
            // With the confirmation option off, the first step is ReplacingMethodStep with
            // PROHIBIT, which picks its message, its log flag and the sub-text layout instead of
            // the radio choices.
            SequentialWorkExecuter theExecuter = new SequentialWorkExecuter();
            if (!themeSwitchAllowed) {
                ReplacingMethodStep replacingStep = new ReplacingMethodStep();
                replacingStep.replacingRestriction = ThemeSwitchingRestriction.PROHIBIT;
                theExecuter.addWork(replacingStep);
            } else {
                theExecuter.addWork(new ApplyDialogStep());
            }
            // ApplyStep needs "overwrite" already in the results, so it must follow a first step
            // that stores it.
            theExecuter.addWork(new ApplyStep());
            theExecuter.workListener = resultListener;
            theExecuter.execute();
        } else if(downloadUri != null) {
            SequentialWorkExecuter theExecuter = new SequentialWorkExecuter();
            if (!themeSwitchAllowed) {
                ReplacingMethodStep replacingStep = new ReplacingMethodStep();
                replacingStep.replacingRestriction = ThemeSwitchingRestriction.PROHIBIT;
                theExecuter.addWork(replacingStep);
            } else {
                theExecuter.addWork(new ApplyDialogStep());
            }
            // DownloadArchiveStep reads downloadUri and unpacks the archive into the app's
            // downloads folder, which then becomes "file_path".
            theExecuter.addWork(new DownloadArchiveStep());
            theExecuter.workListener = resultListener;
            theExecuter.execute();
        } else if(fenrevioId == null) {
            // Reached when packageName, downloadUri and fenrevioId are all null. The chain still
            // runs DownloadFenrevioStep, which is given a null id.
            runWithRestriction(ThemeSwitchingRestriction.PROHIBIT);
        } else {
            // Without a cached configuration the restriction stays ALL. If the configuration
            // forbids the wallpaper-only switch for this id, the restriction is PROHIBIT.
            RemoteConfiguration config = RemoteConfiguration.last(context);
            if(config != null && config.denySwitchOnlyWallpaper(fenrevioId)) {
                runWithRestriction(ThemeSwitchingRestriction.PROHIBIT);
                return;
            }
            runWithRestriction(ThemeSwitchingRestriction.ALL);
        }
    }

    /**
     * The restriction is used only when themeSwitchAllowed is false. ApplyDialogStep takes no
     * restriction, so on the other path the argument has no effect.
     */
    public final void runWithRestriction(ThemeSwitchingRestriction restriction) {
        final SequentialWorkExecuter theExecuter = new SequentialWorkExecuter();
        if (!themeSwitchAllowed) {
            ReplacingMethodStep replacingStep = new ReplacingMethodStep();
            replacingStep.replacingRestriction = restriction;
            theExecuter.addWork(replacingStep);
        } else {
            theExecuter.addWork(new ApplyDialogStep());
        }
        theExecuter.addWork(new DownloadFenrevioStep());
        theExecuter.workListener = resultListener;
        theExecuter.execute();
    }

    /**
     * Shared by all three chains, it is invoked once the chain ends. It reads "file_path",
     * "overwrite", "set_replacing" and "overwrite_free_copyright" from the accumulated
     * state.results.
     */
    public final SequentialWorkExecuter.WorkListener resultListener = new SequentialWorkExecuter.WorkListener() {
        @Override
        public void onError(Throwable throwable) {
            importCallback.onImportError(throwable);
        }

        @Override
        public void onComplete(SequentialWorkExecuter.WorkState state) {
            Map workResults = state.results;
            // With no results map, filePath is null and ArchiveImportWork or the preview receives
            // a null path.
            String filePath = (String) (workResults == null ? null : workResults.get("file_path"));
            // Example: fenrevioId "1234" sets fenrevioIdNumber to 1234 before either branch reads
            // it.
            if(fenrevioId != null) {
                // A non-numeric id is only logged, and fenrevioIdNumber keeps whatever it held
                // before (0 on a fresh controller).
                try {
                    fenrevioIdNumber = Long.parseLong(fenrevioId);
                } catch(Exception e) {
                    ErrorLogger.log(e);
                }
            }

            if (!themeSwitchAllowed) {
                // Not cancelable, so the user cannot leave while the archive is imported and the
                // previous fenrevio is exported. This listener dismisses it only on error; on
                // success it is handed to FenrevioApplier.
                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(R.string.loading_msg);
                progressDialog.setCancelable(false);
                DialogUtils.showDialog(progressDialog);
                progressDialog.show();

                // The archive import runs on its own executer, so its failure can dismiss
                // progressDialog before the error is reported.
                ArchiveImportWork importWork = new ArchiveImportWork(context);
                importWork.filePath = filePath;
                importWork.fenrevioIdNumber = fenrevioIdNumber;
                // Both keys must be present as Booleans. A missing key, or a null results map,
                // unboxes null and throws NullPointerException.
                boolean overwriteFlag = (Boolean) (workResults == null ? null : workResults.get("set_replacing"));
                boolean overwriteCopyright = (Boolean) (workResults == null ? null : workResults.get("overwrite_free_copyright"));
                importWork.overwriteFlag = overwriteFlag;
                importWork.overwriteCopyright = overwriteCopyright;

                SequentialWorkExecuter importExecuter = new SequentialWorkExecuter();
                importExecuter.addWork(importWork);
                importExecuter.workListener = new SequentialWorkExecuter.WorkListener() {
                    @Override
                    public void onError(Throwable throwable) {
                        DialogUtils.dismissDialog(progressDialog);
                        importCallback.onImportError(throwable);
                    }

                    @Override
                    public void onComplete(SequentialWorkExecuter.WorkState subState) {
                        // The current workspace is exported as the previous fenrevio before the
                        // imported one is applied.
                        new PreviousFenrevioController().exportPreviousFenrevio(context, workspaceView, new FenrevioApplier(FenrevioImportController.this, subState, progressDialog));
                    }
                };
                // The outer listener returns here, so the preview branch below never runs when
                // themeSwitchAllowed is false.
                importExecuter.execute();
                return;
            }

            // A missing "overwrite" means preview only. Example: results holding just "file_path"
            // give previewOnly true.
            Boolean isPreviewItem = (Boolean) (workResults == null ? null : workResults.get("overwrite"));
            FenreVioHolder holder = new FenreVioHolder(context);
            holder.fenrevioPath = (String) (workResults == null ? null : workResults.get("file_path"));
            holder.fenrevioId = fenrevioIdNumber;
            holder.previewOnly = isPreviewItem != null ? isPreviewItem : true;
            // The chained assignment sets workspaceTagView to workspaceView and takes that view's
            // widget host for appWidgetHelper.
            holder.appWidgetHelper = (holder.workspaceTagView = workspaceView).getAppWidgetHost();
            holder.callback = new ImportPreviewCallback();
            // If show() throws, importDialog keeps its earlier value and the error goes to
            // importCallback instead of the chain.
            try {
                holder.show();
                importDialog = holder;
            } catch (Exception e) {
                ErrorLogger.log(e);
                importCallback.onImportError(e);
                ErrorLogger.log(e);
            }
        }
    };

    /**
     * Asks how the fenrevio should replace the current home. The step never signals the executer
     * itself. It finishes only through the positive-button listener or CancelTrackingListener,
     * both of which get this state.
     */
    /**
     * The preview dialog's callback; the dialog reaches this controller through it when the preview
     * ends or the apply is requested.
     */
    public class ImportPreviewCallback implements FenreVioHolder.PreviewCallback {
        /**
         * Holds the enclosing controller so that code receiving this callback can reach its fields
         * and importCallback.
         */
        public final FenrevioImportController controller = FenrevioImportController.this;
    }

    /**
     * Loads the fenrevio unpacked at filePath for the no-switch path: the chosen replacing method
     * and restriction decide how LoadNewFenrevioWork treats the free copyright flag.
     */
    public static class ArchiveImportWork extends LoadNewFenrevioWork {
        /**
         * The four fields are set by resultListener before execution and are copied into the base
         * work's fields only inside run.
         */
        public String filePath;
        public long fenrevioIdNumber;
        public boolean overwriteFlag;
        public boolean overwriteCopyright;

        public ArchiveImportWork(Context context) {
            super(context);
        }

        @Override
        public void run(SequentialWorkExecuter.WorkState workState) {
            // Copying at run time means values assigned after construction but before execute()
            // are the ones used.
            fenrevioDir = filePath;
            parentFenrevioId = fenrevioIdNumber;
            replacing = overwriteFlag;
            // With no restriction the theme's items never count against the free copyright flag.
            skipRestrictCheck = overwriteCopyright;
            super.run(workState);
        }
    }

    /**
     * The first step when themeSwitchAllowed is false. It only builds and shows the dialog, and
     * the chain stays blocked until one of that dialog's listeners handles the state.
     */
    public class ReplacingMethodStep extends SequentialWorkExecuter.AbstractWork {
        /**
         * Defaults to ALL. startImport sets PROHIBIT for the package and URI sources, and
         * runWithRestriction sets its argument.
         */
        public ThemeSwitchingRestriction replacingRestriction = ThemeSwitchingRestriction.ALL;
        public final FenrevioImportController controller = FenrevioImportController.this;

        public ReplacingMethodStep() {
        }

        @Override
        @SuppressLint("InflateParams")
        public void run(final SequentialWorkExecuter.WorkState state) {
            final AlertController2.Builder dialogBuilder = new ButtonDialogBuilder(context);

            dialogBuilder.setTitle2(R.string.skip_add_replace_dialog_title);
            // The subtitle text comes from the restriction, so PROHIBIT and ALL show different
            // messages.
            dialogBuilder.setTitle3(replacingRestriction.getMessageId());

            View dialogContentView;
            // The log is tied to whether the restriction prohibits switching, and the same object
            // is shared by the radio listener, the positive button and the cancel listener.
            final DownloadDialogLog downloadDialogLog = new DownloadDialogLog(context, replacingRestriction.isProhibited());
            final FenrevioInstallContext installContext = new FenrevioInstallContext(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            RadioButton replaceWallpaperAndIcon = null;

            // Only an unprohibited restriction offers a choice between a wallpaper-and-icon switch
            // and a full replacement.
            if (replacingRestriction.isNotProhibited()) {
                dialogContentView = inflater.inflate(R.layout.dialog_fenrevio_replacing_method_radio, null);
                dialogBuilder.params.customView = dialogContentView;

                RadioGroup rgTypeSwitch = (RadioGroup)dialogContentView.findViewById(R.id.radio_group_type_switch_fenrevio);
                final AppCompatRadioButton onlyWallpaperAndIcon = (AppCompatRadioButton) dialogContentView.findViewById(R.id.wallpaper_and_icon);
                final RadioButton all = (AppCompatRadioButton)dialogContentView.findViewById(R.id.all);
                final TextView onlyWallpaperAndIconNote = (TextView) dialogContentView.findViewById(R.id.wallpaper_and_icon_note);
                final View replacingAllNote = dialogContentView.findViewById(R.id.replacing_all_note);

                // True when the remote configuration allows only full theme replacement, which
                // greys out and unchecks the wallpaper-and-icon option and checks "all".
                Boolean checkConfig = false;
                RemoteConfiguration config = RemoteConfiguration.last(context);

                // The id of the most recently applied fenrevio is checked before this one's, even
                // when fenrevioId is null. An id that is not a number counts as unrestricted.
                if(config == null) {
                    checkConfig = false;
                } else if(config.isOnlyReplacingAllTheme(LauncherApplication.getInstance().getLatestFenrevioId())) {
                    checkConfig = true;
                } else if(fenrevioId == null) {
                    checkConfig = false;
                } else {
                    try {
                        // Example: with the latest id unrestricted and fenrevioId "abc", parsing
                        // throws NumberFormatException and checkConfig stays false, so both
                        // options remain selectable.
                        checkConfig = config.isOnlyReplacingAllTheme(Long.parseLong(fenrevioId));
                    } catch(NumberFormatException e) {
                        checkConfig = false;
                    }
                }

                // when only full theme replacing is allowed, disable the wallpaper-and-icon option
                if(checkConfig) {
                    onlyWallpaperAndIcon.setTextColor(ContextCompat.getColor(context, R.color.gray_999999));
                    onlyWallpaperAndIcon.setButtonTintList(ContextCompat.getColorStateList(context, R.color.gray_999999));
                    onlyWallpaperAndIcon.setChecked(false);
                    onlyWallpaperAndIcon.setEnabled(false);
                    onlyWallpaperAndIconNote.setText(R.string.fenrevio_replacing_wallpaper_and_icon_cannot_select_note);
                    onlyWallpaperAndIconNote.setEnabled(false);
                    all.setChecked(true);
                }

                onlyWallpaperAndIconNote.setOnClickListener(new ViewClickDispatcher(onlyWallpaperAndIcon, 13));
                replacingAllNote.setOnClickListener(new ButtonClickListener(all, 12));

                rgTypeSwitch.setOnCheckedChangeListener(new IconSourceCheckListener(onlyWallpaperAndIcon, downloadDialogLog));

            } else {
                View subTextView = inflater.inflate(R.layout.dialog_fenrevio_replacing_sub_text, null);
                dialogBuilder.params.customView = subTextView;
                // A null content view marks the prohibited layout, which leaves
                // replaceWallpaperAndIcon null for the positive-button listener.
                dialogContentView = null;
            }

            if (dialogContentView != null) {
                // This is the same radio button as onlyWallpaperAndIcon. It is looked up outside
                // the branch so that a single variable, possibly null, reaches the listener.
                replaceWallpaperAndIcon = (RadioButton)dialogContentView.findViewById(R.id.wallpaper_and_icon);
            }

            dialogBuilder.setPositiveButton(R.string.skip_add_replace_dialog_ok,
                    new ApplyDialogClickListener(this, installContext, state, replaceWallpaperAndIcon, downloadDialogLog, 0));
            // The negative button uses a shared listener that does not receive state.
            dialogBuilder.setNegativeButton(R.string.cancel, DismissClickListener.DEFAULT_CANCEL);

            CancelTrackingListener cancelListener  = new CancelTrackingListener(this, state, downloadDialogLog, installContext);
            // The cancel listener receives the state, so a back press or outside tap can end the
            // waiting chain.
            dialogBuilder.params.cancelListener = cancelListener;

            UltConst.PageType pageType = DownloadDialogLog.pageType;
            // Tracking is cleared and logged before the dialog is shown, so the view is recorded
            // even if showDialog does not display it.
            UltTracker.clearSender(pageType);
            UltTracker tracker = UltTracker.INSTANCE;
            UltTracker.logDialogView(downloadDialogLog.context, pageType, downloadDialogLog.download);
            UltTracker.logViewForType(installContext.context, FenrevioInstallContext.galleryPageType);

            DialogUtils.showDialog(dialogBuilder.create());

        }
    }

    /**
     * Icon loading for an imported fenrevio. Item icons come from iconEntries, and the icon cache
     * resolves them through the fenrevio's own sources.
     */
    public class FenrevioIconCacheTask extends IconCacheTask {
        /**
         * Kept as fields, and also handed to the base task through itemIcons and the icon cache.
         */
        public final Map<AbsItem, IconCache.CacheKey> iconEntries;
        public final Map<String, FenrevioSource> sources;

        public FenrevioIconCacheTask(Map<AbsItem, IconCache.CacheKey> iconEntries, Map<String, FenrevioSource> sources,
                Workspace workspace, Workspace workspace1, IconCacheTask.ProgressCallback callback) {
            super(workspace, workspace1, null, callback);
            this.iconEntries = iconEntries;
            this.sources = sources;
            itemIcons = iconEntries;
            // Icons are downloaded into the same fenrevio download folder that
            // DownloadFenrevioStep uses for the theme itself.
            File iconDir = com.quabevik.aqua.launcher.app.shrunk.e_2.fenrevioDownloadDir(FenrevioImportController.this.context);
            // The cache resolves each CacheKey through the fenrevio's own sources map and falls
            // back to the launcher's icon manager.
            iconCache = new IconCache(LauncherApplication.getInstance().getIconManager(), new IconDownloader(iconDir), sources);
        }
    }

    /**
     * The first step when themeSwitchAllowed is true. It shows the apply dialog and returns
     * without signalling. FenrevioCallbackAdapter, when the view finishes, and
     * DownloadCancelListener, on cancel, both receive the state.
     */
    public class ApplyDialogStep extends SequentialWorkExecuter.AbstractWork {
        public final FenrevioImportController controller = FenrevioImportController.this;

        @Override
        public void run(SequentialWorkExecuter.WorkState state) {
            FenreVioApplyView dialogView = (FenreVioApplyView)View.inflate(context, R.layout.fenrevio_apply_dialog, null);
            AlertController2.Builder dialogBuilder = new AlertController2.Builder(context);
            // The same DismissListener serves whether the dialog ends through the adapter, a
            // cancel or cancelPending.
            DismissListener dismissListener = new DismissListener(dialogView, 1);
            dialogBuilder.params.dismissListener = dismissListener;
            dialogBuilder.setTitle2(R.string.apply_fenrevio_to_phone);
            dialogBuilder.params.customView = dialogView;

            Dialog dialog = dialogBuilder.create();
            // An outside tap cancels the dialog, which routes to DownloadCancelListener just as
            // the back key does.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DownloadCancelListener(this, state));

            dialogView.setOnFinishedListener(new FenrevioCallbackAdapter(this, state, dialog, 0));

            // start the apply animation after a delay (each animation resets its own start state);
            // DismissListener removes this same task
            dialogView.handler.postDelayed(dialogView.delayedTask, FenreVioApplyView.Companion.getSHORT_DELAY());

            // Stored before the dialog is shown, so cancelPending can close it even while it is
            // still opening.
            applyDialog = dialog;
            DialogUtils.showDialog(dialog);

            UltTracker.logViewForType(context, UltConst.PageType.FENREVIO_DOWNLOAD_TYPE_DIALOG);
        }
    }

    /**
     * Downloads a fenrevio by fenrevioId. Every path ends in executer.signal(), because the chain
     * waits on it.
     */
    public class DownloadFenrevioStep extends SequentialWorkExecuter.AbstractWork {

        @Override
        public void run(final SequentialWorkExecuter.WorkState state) {
            // Defaults to true, so a missing "overwrite" from the first step means a preview.
            boolean overwrite = true;
            // The check runs before any network work. Failing it ends the chain with
            // ExternalStorageNotAvailableException and nothing downloaded.
            if (FileUtils2.isExternalStorageNotAvailable()) {
                Throwable throwable = new ExternalStorageNotAvailableException();
                state.cancelled = true;
                state.error = throwable;
                executer.signal();
                return;
            }

            String downloadsFenrevioId = fenrevioId;
            Map workResults = state.results;
            // The instanceof test covers both a null results map and a missing or non-Boolean key.
            // Example: "overwrite" stored as false gives isSelectedThemeItemPreview false.
            if ((workResults == null ? null : workResults.get("overwrite")) instanceof Boolean) {
                overwrite = (Boolean) state.results.get("overwrite");
            }
            final File downloadDir = com.quabevik.aqua.launcher.app.shrunk.e_2.fenrevioDownloadDir(context);
            // Copied into a final local so the callback, which may run later, sees the value read
            // now.
            final boolean isSelectedThemeItemPreview = overwrite;

            new DownloadFenrevioService(context,
                    downloadsFenrevioId,
                    downloadDir,
                    true, true,
                    new ResultCallback() {
                        @Override
                        public void onError(Throwable throwable) {
                            state.cancelled = true;
                            state.error = throwable;
                            executer.signal();
                        }

                        @Override
                        public void onSuccess(Object result) {
                            // Only a Boolean true counts as success. Example: false, null or a
                            // Throwable each fail the step, and only a Throwable is kept as the
                            // cause inside FileDownloadException.
                            if (result instanceof Boolean && (Boolean)result) {
                                state.pendingResults.put("overwrite", isSelectedThemeItemPreview);
                                // "file_path" is the download folder itself, not a file inside it.
                                state.pendingResults.put("file_path", downloadDir.getAbsolutePath());

                            } else {
                                Throwable throwable = null;
                                if (result instanceof Throwable) {
                                    throwable = (Throwable) result;
                                }

                                state.cancelled = true;
                                state.error = new FileDownloadException(throwable);
                            }

                            executer.signal();
                        }
                    }).startDownload();
        }
    }

    /**
     * Fetches the archive at downloadUri. Like DownloadFenrevioStep, every outcome signals the
     * executer.
     */
    public class DownloadArchiveStep extends SequentialWorkExecuter.AbstractWork {
        @Override
        public void run(final SequentialWorkExecuter.WorkState state) {
            if (FileUtils2.isExternalStorageNotAvailable()) {
                Throwable throwable = new ExternalStorageNotAvailableException();
                state.cancelled = true;
                state.error = throwable;
                executer.signal();
                return;
            }

            Map workResults = state.results;
            // Null when the first step stored no "overwrite", in which case onSuccess treats the
            // result as a preview.
            final Boolean isPreview = (Boolean) (workResults == null ? null : workResults.get("overwrite"));
            // The same folder is both the download target and the "file_path" that resultListener
            // passes on.
            final String downloadPath = new File(LauncherApplication.getInstance().getExternalFilesDir(null), "downloads").getAbsolutePath();
            final ResultCallback resultCallback = new ResultCallback() {
                @Override
                public void onError(Throwable throwable) {
                    state.cancelled = true;
                    state.error = throwable;
                    executer.signal();
                }

                @Override
                public void onSuccess(Object result) {
                    if (result instanceof Boolean && (Boolean)result) {
                        Boolean overwrite = isPreview != null ? isPreview : true;
                        state.pendingResults.put("overwrite", overwrite);
                        state.pendingResults.put("file_path", downloadPath);
                    } else {
                        Throwable throwable = null;
                        if (result instanceof Throwable) {
                            throwable = (Throwable) result;
                        }
                        // A failed download leaves no "file_path" in pendingResults, and the cause
                        // is kept only if the task reported a Throwable.
                        state.setError(throwable);
                    }
                    executer.signal();
                }
            };
            // The .hpb archive is fetched into downloadPath and unpacked there. A back-key cancel
            // ends the chain with no error.
            new HPBDownloadTask(context, downloadUri, downloadPath) {
                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // Example: a result of true calls onSuccess(true). false or null pass
                    // getCancelCause() instead, which onSuccess treats as a failure.
                    resultCallback.onSuccess(Boolean.TRUE.equals(result) ? (Object) true : getCancelCause());
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    resultCallback.onError(null);
                }
            }.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
        }
    }


    /**
     * Loads the fenrevio bundled in the installed package packageName. Each outcome, including an
     * unknown package and a dialog that did not show, ends in executer.signal().
     */
    public class ApplyStep extends SequentialWorkExecuter.AbstractWork {
        @Override
        public void run(final SequentialWorkExecuter.WorkState state) {
            // Created outside the try, so the NameNotFoundException handler can dismiss it.
            final ProgressDialog progressDialog = new ProgressDialog(context);
            try {
                progressDialog.setMessage(context.getString(R.string.fenrevio_import_applying));
                // If the dialog cannot be shown, the step signals at once, with no "file_path" and
                // no error.
                if (DialogUtils.showDialog(progressDialog)) {
                    // Throws NameNotFoundException when packageName is not installed, which is
                    // handled by the catch below.
                    final Context packageContext = context.createPackageContext(packageName, 0);
                    Map workResults = state.results;
                    // "overwrite" must already be a Boolean in the results. Otherwise the unboxing
                    // throws NullPointerException, which the catch below does not handle.
                    final Boolean isPreviewItem = ((Boolean) (workResults == null ? null : workResults.get("overwrite"))).booleanValue();
                    state.pendingResults.put("overwrite", isPreviewItem);

                    // The loader reads the fenrevio through the package's own context and reports
                    // to the listener below.
                    final LocalFenrevioLoader loader = new LocalFenrevioLoader(context, packageContext);
                    loader.onResult(new SequentialWorkExecuter.WorkListener() {
                        @Override
                        public void onComplete(SequentialWorkExecuter.WorkState subState) {
                            Map subResults = subState.results;
                            String downloadsPath = (String) (subResults == null ? null : subResults.get("downloads"));
                            // The loader stores its unpacked location under "downloads", and it is
                            // passed on as "file_path".
                            state.pendingResults.put("file_path", downloadsPath);
                            // fenrevioId is taken from the loaded package before signalling, so
                            // resultListener parses the package's id rather than the one set by
                            // the caller.
                            fenrevioId = loader.getFenrevioId();

                            DialogUtils.dismissDialog(progressDialog);
                            fenrevioId = loader.getFenrevioId();

                            executer.signal();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // The dialog is dismissed before signalling, so resultListener never
                            // runs while it is still showing.
                            DialogUtils.dismissDialog(progressDialog);
                            state.cancelled = true;
                            state.error = throwable;
                            executer.signal();
                        }
                    });


                } else {
                    // Signals without setting an error, so the chain goes on without "file_path".
                    executer.signal();
                }
            } catch (PackageManager.NameNotFoundException e) {
                DialogUtils.dismissDialog(progressDialog);
                state.cancelled = true;
                state.error = e;
                executer.signal();
            }
        }
    }
}
