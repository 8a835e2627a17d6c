/*
 * Shows a full-screen dialog that previews a fenrevio workspace on top of the current launcher
 * desktop before it is imported, and reports the outcome to the import controller. startPreview
 * runs a SequentialWorkExecuter chain whose works pass data to one another through string keys in
 * state.pendingResults and state.results. PreviewLoadCallback copies those results into the holder
 * fields and the shared FenreVioSession, then either switches to panel selection or calls
 * downloadResources, which caches icons and starts app matching. showPreview builds the preview
 * panels from the session, and finishPreview restores any panel backgrounds that
 * BackgroundBackupTask replaced before clearing the controller's dialog reference.
 */
package com.quabevik.aqua.launcher.app.fenrevio

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.quabevik.appwidget.WidgetProviderUtils
import com.quabevik.aqua.launcher.app.AppSettingsState
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetHost
import com.quabevik.aqua.launcher.app.error.FenrevioPreviewFailedException
import com.quabevik.aqua.launcher.app.fenrevio.works.CroppedBitmapIcon
import com.quabevik.aqua.launcher.app.fenrevio.works.LoadNewFenrevioWork
import com.quabevik.aqua.launcher.app.fenrevio.works.FenrevioSource
import com.quabevik.aqua.launcher.app.fenrevio.works.IconCacheTask
import com.quabevik.aqua.launcher.app.view.DesktopPanelView
import com.quabevik.aqua.launcher.app.view.DesktopView
import com.quabevik.aqua.launcher.app.view.FenrevioPanelSelectView
import com.quabevik.aqua.launcher.app.view.PanelSettingView
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditUtils
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AppWidgetItem
import com.quabevik.aqua.launcher.model.CellRect
import com.quabevik.aqua.launcher.model.FakePackageData
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.model.Workspace
import com.quabevik.aqua.launcher.view.CellLayout
import com.quabevik.aqua.launcher.view.IconLabelView
import com.quabevik.aqua.launcher.view.PanelDialog
import com.quabevik.aqua.launcher.view.PopupLayerView
import com.quabevik.aqua.launcher.view.ViewUtils
import com.quabevik.common.util.RunOnUISync
import app.util3.CommonUtils2
import app.dialog.ProgressDialog
import app.matching.ComponentEntryList
import app.fenrevio.icons.IconCache
import app.fenrevio.icons.IconDownloader
import app.fenrevio.icons.IconManager
import app.fenrevio.icons.ImageUris
import app.animation2.SsoLoginUtils
import jp.co.weltalin.android.ult.UltConst
import logging.ErrorLogger
import app.obvator.AppMatcher
import app.quasalio.FenrevioPreviewLog
import app.quasalio.UltTracker
import app.cache.DialogUtils
import app.cache.SequentialWorkExecuter
import app.cache.SystemUtil
import java.io.File
import java.io.IOException
import java.util.Objects

/**
 * Preview dialog for a fenrevio before import. The fields are filled by the caller and by the load
 * works, and the per-preview state lives in previewState, which must be set before startPreview or
 * downloadResources runs.
 */
class FenreVioHolder(context: Context) : PanelDialog(context) {
    /**
     * Passed to LoadNewFenrevioWork as fenrevioDir, and turned into the File that IconDownloader
     * reads in FenrevioWorker.
     */
    @JvmField
    var fenrevioPath: String? = null
    /**
     * Passed to LoadNewFenrevioWork as parentFenrevioId and to AppMatcher after the icons are
     * cached.
     */
    @JvmField
    var fenrevioId: Long = 0
    /**
     * When true, isPanelLimitExceeded always returns false, the load work is told it is replacing,
     * no background backup runs, lockScreenEnabled is kept, and showPreview does not move to
     * pendingState.
     */
    @JvmField
    var previewOnly = false
    @JvmField
    var fakePackageData: List<FakePackageData>? = null
    @JvmField
    var systemAppPackageNames: Set<String>? = null
    /**
     * Loaded from a resource in onCreate and 0 until then, so a limit check made earlier treats
     * any panel as over the limit.
     */
    @JvmField
    var maxPanelCount: Int = 0
    /**
     * Stores the replacement panel background in BackgroundBackupTask and backs the IconCache
     * built by FenrevioWorker.
     */
    @JvmField
    var imageStorage: IconManager? = null
    /**
     * Its tag is read as the current Workspace by startPreview and finishPreview.
     * BackgroundFactory takes its background view size, and ScreenshotProvider receives it for
     * capturing current panels.
     */
    @JvmField
    var workspaceTagView: WorkspaceView? = null
    /**
     * Disabled in onCreate and enabled only as the last step of showPreview. finishPreview makes
     * it clickable again.
     */
    @JvmField
    var finishButton: View? = null
    /**
     * Must be a FenrevioImportController.ImportPreviewCallback, because finishPreview casts it to
     * reach the controller.
     */
    @JvmField
    var callback: PreviewCallback? = null
    @JvmField
    var cancelButton: View? = null
    @JvmField
    var fenrevioInfo: ComponentEntryList? = null
    /**
     * Holds the "screenshots" result, which is null unless the panel limit is exceeded. Current
     * panels come first, then fenrevio panels.
     */
    @JvmField
    var previewWorkspaceBitmaps: List<Bitmap>? = null
    @JvmField
    var hasFreeProhibitedItems = false
    /**
     * Read from "lock_screen_enable", then forced to false unless previewOnly is set or the live
     * wallpaper checked in PreviewLoadCallback is active.
     */
    @JvmField
    var lockScreenEnabled = false
    @JvmField
    var logger: FenrevioPreviewLog? = null
    /**
     * The WorkspaceView inside this dialog's layout. It differs from workspaceTagView, and its
     * display options receive a copy in showPreview.
     */
    @JvmField
    var workspaceView: WorkspaceView? = null
    @JvmField
    var statusBarSpace: View? = null
    @JvmField
    var appWidgetHelper: LauncherAppWidgetHost? = null
    /**
     * Shared per-preview state. It is read and written by startPreview, PreviewLoadCallback,
     * FenrevioWorker, showPreview and dismiss, and each of them dereferences it with !!.
     */
    @JvmField
    var previewState: FenreVioSession? = null
    @JvmField
    var panelSettingView: PanelSettingView? = null
    /**
     * Starts as an empty map and is replaced by the "myicons" result, which may be null. It is
     * handed to FenrevioWorker as itemIcons.
     */
    @JvmField
    var itemImageMap: Map<AbsItem, IconCache.CacheKey>? = HashMap()
    @JvmField
    var convertedIconInfos: Map<String, FenrevioSource>? = HashMap()
    @JvmField
    var isPanelLimitCheckPending = false
    /**
     * Replaced panel backgrounds from "origin_bg_restore", in panel order. finishPreview puts them
     * back by index.
     */
    @JvmField
    var originBackgrounds: List<Icon>? = null

    /**
     * Runs after the preview data is loaded, and only when no panel selection is pending.
     * FenrevioWorker caches the icons, then HomepackPreparer gets the original and fenrevio
     * workspaces. The previous dialog is closed only after the new one is set up, so one progress
     * dialog stays on screen throughout.
     */
    fun downloadResources(previousDialog: ProgressDialog?) {
        // Each call gets its own executor, and the back-key cancel listener is tied to that
        // executor, so cancelling stops only this icon caching run.
        val executor = SequentialWorkExecuter()
        val progressDialog = ProgressDialog(context)
        progressDialog.setMessage(context.getString(R.string.fenrevio_import_download_resources_for_preview))
        progressDialog.setBottomMessage(context.getString(R.string.msg_fenrevio_can_take_a_long_time))
        progressDialog.style = 1
        // Turns off indeterminate mode so the percentages that the progress callback reports are
        // shown.
        progressDialog.setIndeterminateMode(false)
        // The back key first shows the confirmation toast. ProgressCancelListener gets both the
        // dialog and the executor it may stop.
        DialogUtils.setBackKeyListener(
            progressDialog,
            R.string.toast_ask_cancel_download_by_backkey,
            ProgressCancelListener(progressDialog, executor)
        )
        // The new dialog is built before the old one is dismissed and the new one shown.
        if (previousDialog != null) {
            DialogUtils.dismissDialog(previousDialog)
        }
        DialogUtils.showDialog(progressDialog)
        // Reports the icon caching progress on the download dialog
        val progressCallback = IconCacheTask.ProgressCallback { progress ->
            progressDialog.updateProgress((progress * 100).toLong(), 100)
        }
        // The worker reports progress as a fraction, which is scaled and truncated to whole
        // percent. For example, 0.427 becomes 42 of 100, and 0.999 becomes 99.
        executor.addWork(FenrevioWorker(progressCallback))
        executor.workListener = object : SequentialWorkExecuter.WorkListener {
            // The error is wrapped in FenrevioPreviewFailedException, so the controller's
            // onImportError receives that type. Only the progress dialog is dismissed here, not
            // the preview dialog.
            override fun onError(error: Throwable?) {
                ErrorLogger.logError(error)
                this@FenreVioHolder.finishPreview(FenrevioPreviewFailedException(error))
                DialogUtils.dismissDialog(progressDialog)
            }

            // The progress dialog is not dismissed here. It is passed to PreviousResultCallback
            // together with the holder, along with the original and fenrevio workspaces that
            // AppMatcher compares.
            override fun onComplete(state: SequentialWorkExecuter.WorkState) {
                val holder = this@FenreVioHolder
                val session = holder.previewState!!
                val originWorkspace = session.workspace
                val fenrevioWorkspace = session.secondWorkspace
                AppMatcher().matchApps(
                    holder.context,
                    originWorkspace,
                    fenrevioWorkspace,
                    holder.fenrevioId,
                    PreviousResultCallback(holder, progressDialog)
                )
            }
        }
        executor.execute()
    }

    override fun cancel() {
        // Throws NullPointerException before any cleanup if the application's result cache is
        // null.
        Objects.requireNonNull(LauncherApplication.getInstance2().obvaTorResultCache)

        // A null throwable restores backgrounds and clears the controller's dialog reference
        // without reporting an import error.
        finishPreview(null)
        // logger is set in onCreate, so cancel relies on onCreate having run.
        UltTracker.logClick(
            logger!!.context,
            FenrevioPreviewLog.pageType,
            FenrevioPreviewLog.sec,
            UltConst.Slk.CANCEL
        )

        // The base cancel runs last, after the backgrounds are restored and the click is logged.
        super.cancel()
    }

    //returns true if panel count limit exceeded
    fun isPanelLimitExceeded(
        currentData: Workspace?,
        fenrevioData: Workspace?
    ): Boolean {
        // A preview-only run never triggers panel selection, whatever the panel counts.
        if (previewOnly) {
            return false
        }

        // Both workspaces must be non-null unless previewOnly is set, because the !! throws on
        // null.
        val currentPanelCount = currentData!!.desktop.childCount
        val fenrevioPanelCount = fenrevioData!!.desktop.childCount

        // Only exceeding the maximum counts. For example, with a maximum of 12, 7 current plus 5
        // fenrevio panels is allowed, but 8 plus 5 is not. maxPanelCount is loaded in onCreate and
        // is 0 before that.
        return currentPanelCount + fenrevioPanelCount > this.maxPanelCount
    }

    override fun dismiss() {
        // Pausing animations and clearing viewsById drops the live widget views that showPreview
        // recorded for captured widgets.
        super.dismiss()
        val session = previewState
        if (session != null) {
            session.animationPaused = true
            session.viewsById.clear()
        }
        // Throws NullPointerException if the dialog is dismissed before onCreate set the logger.
        Objects.requireNonNull(logger)
        UltTracker.clearSender(FenrevioPreviewLog.pageType)
    }

    /**
     * Builds the load chain in the order its keys are needed. LoadNewFenrevioWork comes first,
     * then ScreenshotDownloadTask stores "screenshot_downloader", then ScreenshotCollector reads
     * "workspace" and that downloader, and BackgroundBackupTask may run last.
     */
    fun startPreview() {
        val executor = SequentialWorkExecuter()
        val loadWork = LoadNewFenrevioWork(context)
        loadWork.fenrevioDir = this.fenrevioPath
        loadWork.parentFenrevioId = this.fenrevioId
        loadWork.replacing = previewOnly
        loadWork.skipRestrictCheck = LauncherPrefsKeys.freeCopyrightTheme.getValue(context)
        // The factory reads the background view size when it is constructed, so it must be created
        // after layout.
        loadWork.croppedIconFactory = BackgroundFactory()
        executor.addWork(loadWork)

        // Handler() binds to the calling thread's Looper, and ScreenshotProvider runs
        // current-panel captures through it, so this must be called on a thread with a Looper.
        val handler = Handler()
        executor.addWork(ScreenshotDownloadTask(handler))
        // The current workspace comes from workspaceTagView's tag. It is used for the panel limit
        // check and stored in the session as the original workspace.
        val workspaceData = workspaceTagView!!.tag as Workspace?
        executor.addWork(ScreenshotCollector(workspaceData))
        // The current display options come from the saved preferences and are stored as
        // session.workspaceOptions.
        val displayOptions = AppSettingsState()
        displayOptions.loadPrefs(context)

        val session = previewState!!
        session.workspace = workspaceData
        session.workspaceOptions = displayOptions
        session.customWallpaper = null

        // With rowCount 1, or in preview-only mode, no backup runs and originBackgrounds stays
        // null, so finishPreview has nothing to restore.
        if (!previewOnly && displayOptions.rowCount != 1) {
            executor.addWork(BackgroundBackupTask(workspaceData, true))
        }

        val progressDialog = ProgressDialog(context)
        progressDialog.setMessage(context.getString(R.string.fenrevio_import_prepare_preview))
        // The dialog is not cancelable. It closes only through PreviewLoadCallback, on error or
        // when the next step takes over.
        progressDialog.setCancelable(false)
        progressDialog.show()

        // PreviewLoadCallback receives this dialog so it can dismiss it or hand it to
        // downloadResources.
        executor.workListener = PreviewLoadCallback(progressDialog)
        executor.execute()
    }

    fun finishPreview(throwable: Throwable?) {
        // Makes the finish button clickable again so the user can act after a failed or cancelled
        // run.
        val button = finishButton
        if (button != null) {
            button.isClickable = true
        }
        // Backgrounds are restored only if BackgroundBackupTask stored them.
        val backgrounds = originBackgrounds
        if (backgrounds != null) {
            // This is the same workspace, through workspaceTagView's tag, whose panels
            // BackgroundBackupTask changed. Panels are walked in the same children order and
            // matched by position, so the panel count must not have grown since the backup.
            val modifiedFenrevioData = workspaceTagView!!.tag as Workspace

            //restore original panel backgrounds
            var i = 0
            val panelIter: Iterator<Panel> =
                modifiedFenrevioData.desktop.children(Panel::class.java).iterator()
            while (panelIter.hasNext()) {
                val panel = panelIter.next()
                panel.background = backgrounds[i]
                // Each restored background is saved at once through itemDao under the "background"
                // field.
                LauncherApplication.getInstance2().itemDao
                    .save(panel, "background")
                ++i
            }
        }

        val previewCallback = this.callback
        if (previewCallback != null) {
            // Clears the controller's dialog reference on every finish, whether it succeeded, was
            // cancelled or failed.
            val c = (previewCallback as FenrevioImportController.ImportPreviewCallback).controller
            c.importDialog = null
            // A null throwable is a cancel, which is no import error.
            if (throwable != null) {
                c.importCallback.onImportError(throwable)
            }
        }
    }

    override fun onBackPressed() {
        // panelSettingView is set in onCreate, and the !! requires that.
        val view = this.panelSettingView!!
        val handled: Int
        // A first back press only closes the visible options panel. Only when none is open does
        // the default handling run, which cancels the dialog and so reaches cancel above.
        if (view.optionsVisible) {
            view.hideConfigPanel()
            handled = 1
        } else {
            handled = 0
        }
        if (handled == 0) {
            super.onBackPressed()
        }
    }

    public override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        // The preview fills the screen, and statusBarSpace below reserves the status bar height
        // inside the layout.
        window!!.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.fenrevio_preview)

        // The limit comes from a resource, so it can vary with the resource configuration.
        this.maxPanelCount = context.resources.getInteger(R.integer.max_desktop_panel_count)

        val workspace = findViewById<View>(R.id.workspace) as WorkspaceView
        this.workspaceView = workspace

        // The preview workspace stays hidden here and may not change the wallpaper.
        workspace.visibility = View.INVISIBLE
        workspace.setDisableControlWallpaper(true)
        // A fresh options object is set on the preview workspace. showPreview later copies the
        // current options into that same object.
        val displayOptions = AppSettingsState()
        workspace.setDisplayOptions(displayOptions)
        displayOptions.addListener(DisplayOptionsVisibilityListener(this, 1))

        val space = findViewById<View>(R.id.status_bar_space)
        this.statusBarSpace = space
        // The spacer height is set to the status bar height, since the window is fullscreen.
        val params = space.layoutParams
        params.height = CommonUtils2.getStatusBarHeight(context)
        space.layoutParams = params

        val settingView = findViewById<View>(R.id.panel_setting_view) as PanelSettingView
        this.panelSettingView = settingView
        // The setting view drives the preview workspace and shows its popups on the popup layer.
        settingView.setWorkspaceView(workspace)
        val popupLayer = findViewById<View>(R.id.popup_layer)
        settingView.setPopupLayerView(popupLayer as PopupLayerView)
        // A changed dock option or display option is applied to the preview session
        settingView.setOnDisplayOptionChangeListener(androidx.room.c0_2(this, 0))

        // One click listener serves both finish and cancel.
        val clickHandler = FenrevioClickListener(this, 1)
        val finish = settingView.finishButton
        this.finishButton = finish
        // Finish stays disabled until showPreview has built every panel.
        finish.isEnabled = false
        val cancel = settingView.cancelButton
        this.cancelButton = cancel
        finish.setOnClickListener(clickHandler)
        cancel.setOnClickListener(clickHandler)

        // Posting delays loading until the view has been laid out. At that point BackgroundFactory
        // can read the real size of the background view instead of falling back to the display
        // size. It also means logger is set before startPreview runs. The posted action sets up
        // previewState first.
        workspace.post(androidx.room.s_2(this, 8))

        this.logger = FenrevioPreviewLog(context)
    }

    public override fun onStop() {
        // Panel views and the wallpaper bitmap are released when the dialog stops.
        super.onStop()
        val view = this.panelSettingView!!
        view.pagedView.removeAllViews()
        val bitmap = view.wallpaperBitmap
        if (bitmap != null) {
            // The image view drops the bitmap before it is recycled, because drawing a recycled
            // bitmap fails.
            view.wallpaperLayer.setImageBitmap(null)
            bitmap.recycle()
            view.wallpaperBitmap = null
        }
    }

    inner class PreviewLoadCallback(@JvmField val progressDialog: ProgressDialog) :
        SequentialWorkExecuter.WorkListener {
        /**
         * A load failure dismisses the progress dialog, reports the error to the controller and
         * closes the preview dialog.
         */
        override fun onError(error: Throwable?) {
            DialogUtils.dismissDialog(progressDialog)
            finishPreview(error)
            dismiss()
        }

        /**
         * Copies the load chain's results into holder fields. Any key that is absent yields null,
         * except the two Boolean keys below.
         */
        override fun onComplete(state: SequentialWorkExecuter.WorkState) {
            val holder = this@FenreVioHolder
            holder.previewWorkspaceBitmaps =
                state.results?.get("screenshots") as List<Bitmap>?
            holder.fakePackageData =
                state.results?.get("new_fake_package_data") as List<FakePackageData>?
            holder.itemImageMap =
                state.results?.get("myicons") as Map<AbsItem, IconCache.CacheKey>?
            holder.convertedIconInfos =
                state.results?.get("converted_icon_infos") as Map<String, FenrevioSource>?
            holder.systemAppPackageNames =
                state.results?.get("system_app_package_names") as Set<String>?
            val fenrevioData =
                state.results?.get("workspace") as Workspace?
            val displayOptions =
                state.results?.get("workspace_display_options") as AppSettingsState?
            val previewWallpaperBitmap =
                state.results?.get("wallpaper_bitmap") as Bitmap?
            holder.originBackgrounds =
                state.results?.get("origin_bg_restore") as List<Icon>?
            holder.hasFreeProhibitedItems =
                state.results?.get("has_free_prohibited_items") as Boolean
            // The two Boolean casts need both keys present, because null cannot be cast to
            // Boolean.
            holder.lockScreenEnabled =
                state.results?.get("lock_screen_enable") as Boolean

            val appContext = holder.context
            // LiveWallpaperService by name, so this check does not need that class compiled in
            val componentName = ComponentName(
                appContext, "jp.co.weltalin.android.kisekae.livewallpaper.LiveWallpaperService"
            )
            // "wallpaper" is the WallpaperManager service name.
            val wallpaperManager = appContext.getSystemService("wallpaper") as WallpaperManager
            val wallpaperInfo = wallpaperManager.wallpaperInfo
            // For a static wallpaper wallpaperInfo is null, so the check is false.
            val isLiveWallpaper =
                if (wallpaperInfo != null) wallpaperInfo.component == componentName else false
            // When importing, the lock screen setting survives only while that live wallpaper
            // service is the active wallpaper.
            if (!holder.previewOnly && !isLiveWallpaper) {
                holder.lockScreenEnabled = false
            }

            // The fenrevio workspace, its options and its wallpaper become the session's second
            // workspace data.
            val session = holder.previewState!!
            session.secondWorkspace = fenrevioData
            session.secondWorkspaceOptions = displayOptions
            session.wallpaper = previewWallpaperBitmap

            val currentData = session.workspace
            var needPanelSelection = false
            // Over the limit, the dialog switches to panel selection. It shows the screenshots
            // that ScreenshotCollector gathered for this same case and the number of current
            // panels. The progress dialog is closed, and downloadResources is not called here.
            if (holder.isPanelLimitExceeded(currentData, fenrevioData)) {
                val view: FenrevioPanelSelectView = holder.panelSettingView!!.panelSelectView
                view.setPanelThumbnails(holder.previewWorkspaceBitmaps)
                view.setUsedPanelCount(currentData.desktop.childCount)
                view.doneButton
                    .setOnClickListener(FenrevioPanelClickListener(holder, view, 1))
                // The selection's cancel button shares FenrevioClickListener with a different
                // second argument than finish and cancel in onCreate.
                view.cancelButton.setOnClickListener(FenrevioClickListener(holder, 0))
                holder.panelSettingView!!.setMode(PanelSettingView.Mode.PanelSelect)
                DialogUtils.dismissDialog(progressDialog)

                needPanelSelection = true
            }

            if (!needPanelSelection) {
                try {
                    // Passing the progress dialog lets downloadResources close it only after its
                    // own dialog is set up. Exceptions thrown while that chain is being set up are
                    // logged and not rethrown.
                    holder.downloadResources(progressDialog)
                } catch (th: Throwable) {
                    ErrorLogger.logError(th)
                }
            }
        }
    }

    /**
     * Collects screenshots only when panel selection will be needed. The current panels come first
     * and the fenrevio panels follow. For example, with 3 current and 4 fenrevio panels the list
     * has 7 entries, and entry 5 is fenrevio panel 2. Any failure cancels the whole sequence and
     * keeps the error.
     */
    inner class ScreenshotCollector(@JvmField var currentWorkspace: Workspace?) :
        SequentialWorkExecuter.Work {
        /**
         * Returns without storing "screenshots" when the limit is not exceeded, so
         * previewWorkspaceBitmaps is then null.
         */
        override fun run(state: SequentialWorkExecuter.WorkState) {
            val fenrevioData =
                state.results?.get("workspace") as Workspace?
            val screenshotDownloader =
                state.results?.get("screenshot_downloader") as ScreenshotSource?

            if (!isPanelLimitExceeded(currentWorkspace, fenrevioData)) {
                return
            }

            try {
                val bitmaps = ArrayList<Bitmap?>()
                val currentDesktop = currentWorkspace!!.desktop
                val fenrevioDesktop = fenrevioData!!.desktop

                // Current screenshots are captured through the handler for indices 0 up to the
                // current panel count.
                for (i in 0 until currentDesktop.childCount) {
                    bitmaps.add(screenshotDownloader!!.getCurrentScreenshot(i))
                }

                // Fenrevio screenshots use screenshotUrls by the same index, so the URL list needs
                // at least one entry per fenrevio panel. A download that fails returns null, which
                // is kept as a null entry.
                for (i in 0 until fenrevioDesktop.childCount) {
                    bitmaps.add(screenshotDownloader!!.getFenrevioScreenshot(i))
                }

                state.pendingResults.put("screenshots", bitmaps)
            } catch (th: Throwable) {
                state.cancelled = true
                state.error = th
            }
        }
    }

    /**
     * Replaces every current panel background with one blurred copy of the current wallpaper,
     * optionally stores it, and saves the old backgrounds for finishPreview.
     */
    inner class BackgroundBackupTask(
        @JvmField var workspaceData: Workspace?,
        @JvmField var backupWallpaper: Boolean
    ) : SequentialWorkExecuter.Work {
        @JvmField
        var bitmap: Bitmap? = null
        @JvmField
        var backgroundFactory: CroppedBitmapIcon.CroppedIconFactory = BackgroundFactory()

        override fun run(state: SequentialWorkExecuter.WorkState) {
            // The wallpaper is read only when no bitmap was set on this work beforehand.
            if (bitmap == null) {
                bitmap = WorkspaceEditUtils.currentWallpaperBitmap(context)
            }
            val wallpaper = bitmap
            // Without a wallpaper bitmap, the state is cancelled and no panel is touched.
            if (wallpaper == null) {
                state.cancel()
                return
            }
            // One icon is made with blur ratio 0.5 and shared by all panels. createdAt is fixed at
            // 0, so the de-duplication below keys every panel to it.
            val bg = backgroundFactory.create(wallpaper, 0.5f)
            bg.createdAt = 0L

            val originBgList = ArrayList<Icon?>()
            val desktop = workspaceData!!.desktop
            // Old backgrounds are recorded in panel order before being replaced, which matches the
            // index restore in finishPreview.
            for (panel in desktop.children(Panel::class.java)) {
                originBgList.add(panel.background)
                panel.background = bg
            }

            if (this.backupWallpaper) {
                val items = ArrayList<AbsItem?>()
                for (i in 0 until desktop.childCount) {
                    items.add(desktop.getChildAt(i))
                }

                // Stores each distinct cropped background once and points the panels to the stored image
                val iconByCreatedAt = HashMap<Long, CroppedBitmapIcon>()
                val panels = ArrayList<Panel>()
                for (item in items) {
                    if (item is Panel) {
                        val background = item.background
                        if (background is CroppedBitmapIcon) {
                            panels.add(item)
                            iconByCreatedAt.put(background.createdAt, background)
                        }
                    }
                }

                val uriByCreatedAt = HashMap<Long, Uri>()
                for (icon in iconByCreatedAt.values) {
                    val iconBitmap = icon.bitmap
                    try {
                        // If addBitmap throws IOException, that icon gets no Uri, and its panels
                        // keep the in-memory background and are not saved.
                        val uri = this@FenreVioHolder.imageStorage!!.addBitmap(
                            ImageUris.userType, iconBitmap
                        )
                        uriByCreatedAt.put(icon.createdAt, uri)
                    } catch (e: IOException) {
                        ErrorLogger.logError(e)
                    }
                }

                for (panel in panels) {
                    if (panel.background is CroppedBitmapIcon) {
                        val uri = uriByCreatedAt.get(
                            (panel.background as CroppedBitmapIcon).createdAt
                        )
                        if (uri != null) {
                            panel.background = Icon.MyIcon(uri)
                            LauncherApplication.getInstance2()
                                .itemDao
                                .save(panel, "background")
                        }
                    }
                }

                // Stored only when backupWallpaper is set, which startPreview always passes as
                // true.
                state.pendingResults.put("origin_bg_restore", originBgList)
            }
        }
    }

    /**
     * The constructor reads workspace, secondWorkspace and pageOrder from previewState when the
     * worker is created, so they must be in the session before downloadResources runs. A later
     * selection change does not reach an existing worker.
     */
    inner class FenrevioWorker(observer: IconCacheTask.ProgressCallback?) :
        IconCacheTask(
            previewState!!.workspace,
            previewState!!.secondWorkspace,
            previewState!!.pageOrder,
            observer
        ) {
        init {
            // Icons already collected by the load chain go in as itemIcons, and the cache combines
            // storage, the fenrevio downloader and the converted icon infos.
            itemIcons = this@FenreVioHolder.itemImageMap
            // If there is no fenrevio path, the downloader gets a null file.
            val file = this@FenreVioHolder.fenrevioPath?.let { File(it) }
            iconCache = IconCache(
                this@FenreVioHolder.imageStorage,
                IconDownloader(file),
                this@FenreVioHolder.convertedIconInfos
            )
        }
    }

    /**
     * Downloads nothing itself. It wraps the "screenshot_urls" result in a ScreenshotProvider so
     * that later works fetch screenshots only if needed.
     */
    inner class ScreenshotDownloadTask(@JvmField var handler: Handler?) : SequentialWorkExecuter.Work {
        override fun run(state: SequentialWorkExecuter.WorkState) {
            val screenshotUrls =
                state.results?.get("screenshot_urls") as List<String>?

            val thumbnailProvider = ScreenshotProvider(
                workspaceTagView,
                screenshotUrls,
                handler
            )

            state.pendingResults.put("screenshot_downloader", thumbnailProvider)
        }
    }

    /**
     * Target size for cropped backgrounds, taken once from the multi-panel background view.
     */
    inner class BackgroundFactory : CroppedBitmapIcon.CroppedIconFactory {
        @JvmField
        var width: Int = 0
        @JvmField
        var height: Int = 0

        init {
            val backgroundView = workspaceTagView!!.multiPanelBgView
            this.width = backgroundView.width
            this.height = backgroundView.height

            // If either side is 0, as before layout, both sides come from the display. For
            // example, a 0×1920 view uses the display's width and height.
            if (this.width == 0 || this.height == 0) {
                val displayMetrics = context.resources.displayMetrics
                this.width = displayMetrics.widthPixels
                this.height = displayMetrics.heightPixels
            }
        }

        /**
         * computeScreenSize fills size from the bitmap's dimensions. Those two values, the target
         * size and the blur ratio make up the cropped icon.
         */
        override fun create(bitmap: Bitmap, blurRatio: Float): CroppedBitmapIcon {
            val size = IntArray(2)
            SsoLoginUtils.computeScreenSize(
                LauncherApplication.getInstance2(),
                bitmap.width,
                bitmap.height,
                size
            )
            return CroppedBitmapIcon(
                bitmap,
                this.width,
                this.height,
                size[0],
                size[1],
                blurRatio
            )
        }
    }

    /**
     * A nested class rather than an inner one, so it holds only the three values passed in.
     */
    class ScreenshotProvider(
        @JvmField var workspaceView: WorkspaceView?,
        @JvmField var screenshotUrls: List<String>?,
        @JvmField var handler: Handler?
    ) : ScreenshotSource {
        override fun getFenrevioScreenshot(index: Int): Bitmap? {
            // The index must be within screenshotUrls, or get throws before the try is entered.
            val url = screenshotUrls!!.get(index)

            try {
                // The api sets its 10 second read timeout for the screenshot fetch.
                return LauncherApplication.getInstance2().homepackbuzzClient.api
                    .getFenrevioScreenshotBitmap(url)
            } catch (e: Exception) {
                ErrorLogger.logError(e)
                return null
            }
        }

        override fun getCurrentScreenshot(index: Int): Bitmap? {
            // WidgetChooserAction for the index runs through RunOnUISync on the handler, and its
            // result is returned as the bitmap, since views must be touched on their own thread.
            return RunOnUISync(handler).runWork(WidgetChooserAction(this, index)) as Bitmap?
        }
    }

    /**
     * Current indices run from 0 up to the current panel count, and fenrevio indices from 0 up to
     * the fenrevio panel count.
     */
    interface ScreenshotSource {
        fun getFenrevioScreenshot(index: Int): Bitmap?
        fun getCurrentScreenshot(index: Int): Bitmap?
    }

    /**
     * Has no members. finishPreview needs the concrete ImportPreviewCallback.
     */
    interface PreviewCallback

    companion object {
        @JvmField
        val DEFAULT_VALUE: Int = 0

        @JvmStatic
        fun setFenrevioInfo(holder: FenreVioHolder, fenrevioInfo: ComponentEntryList) {
            // The entries are stored by FenrevioClickListener when the fenrevio is applied.
            holder.fenrevioInfo = fenrevioInfo
        }

        /**
         * Reads secondWorkspace, secondWorkspaceView and workspaceView from previewState, so the
         * load results must already be in the session. It closes the given progress dialog once
         * the panels are built.
         */
        @JvmStatic
        fun showPreview(holder: FenreVioHolder, progressDialog: ProgressDialog) {
            val logger = holder.logger!!
            val pageType: UltConst.PageType = FenrevioPreviewLog.pageType
            UltTracker.clearSender(pageType)
            UltTracker.logView(logger.context, pageType, logger.logs)
            val currentView = holder.workspaceTagView
            // The preview workspace keeps its options object and copies the current workspace's
            // options into it.
            if (currentView != null && currentView.displayOptions != null) {
                val displayOptions = holder.workspaceView!!.displayOptions
                displayOptions.copyFrom(holder.workspaceTagView!!.displayOptions)
                holder.workspaceView!!.displayOptions = displayOptions
            }

            val session = holder.previewState!!
            // viewsById is cleared here and refilled with the live widget views found below.
            session.viewsById.clear()
            val originOptions = session.workspaceOptions
            if (originOptions != null) {
                val fenrevioOptions = session.secondWorkspaceOptions
                if (fenrevioOptions != null) {
                    // The original options take the fenrevio's apply mode so the rest of the
                    // import follows it.
                    originOptions.setRowCount(fenrevioOptions.rowCount)
                }
            }

            val fenrevioOnly = session.dualPanel
            val tabs: IntArray? = session.pageOrder
            // The preview desktop is cleared before panels are added, so calling this again does
            // not duplicate them.
            session.workspaceView.desktopView.removeAllViews()

            val panelsCurrent = ArrayList<DesktopPanelView>()
            val panelsToBeAdded = ArrayList<Panel>()

            // There are three sources of panels. fenrevioOnly uses only the fenrevio panels. No
            // selection uses all current panels followed by all fenrevio panels. A selection holds
            // indices into that combined list. For example, with 3 current panels, [1, 4, 5] means
            // current panel 1 and fenrevio panels 1 and 2.
            if (fenrevioOnly) {
                for (panel in session.secondWorkspace.desktop.children(Panel::class.java)) {
                    panelsToBeAdded.add(panel)
                }
            } else if (tabs == null) {
                val currentDesktop: ViewGroup = session.secondWorkspaceView.desktopView
                val count = currentDesktop.childCount
                for (i in 0 until count) {
                    // Children that are not DesktopPanelView are skipped in both branches.
                    if (currentDesktop.getChildAt(i) is DesktopPanelView) {
                        panelsCurrent.add(currentDesktop.getChildAt(i) as DesktopPanelView)
                    }
                }

                for (panel in session.secondWorkspace.desktop.children(Panel::class.java)) {
                    panelsToBeAdded.add(panel)
                }
            } else {
                val currentDesktop: ViewGroup = session.secondWorkspaceView.desktopView
                val currentPanelCount = currentDesktop.childCount

                for (i in tabs) {
                    if (i < currentPanelCount) {
                        if (currentDesktop.getChildAt(i) is DesktopPanelView) {
                            panelsCurrent.add(currentDesktop.getChildAt(i) as DesktopPanelView)
                        }
                    } else {
                        // Selected indices at or beyond the current panel count are shifted to
                        // fenrevio panel positions.
                        panelsToBeAdded.add(
                            session.secondWorkspace.desktop.getChildAt(i - currentPanelCount) as Panel
                        )
                    }
                }
            }

            // Existing current panel views come first and new fenrevio panel views follow,
            // whatever the order of the selection.
            val panelViews = ArrayList<DesktopPanelView>(panelsCurrent)
            // Current panel views are reused as they are and not added to the preview desktop.
            // Only new fenrevio panel views are added there, yet both kinds go into desktopPanels.
            val previewDesktop: ViewGroup = session.workspaceView.desktopView
            val currentDesktop: DesktopView = session.secondWorkspaceView.desktopView
            // Icons are styled with the fenrevio options in fenrevio-only mode and with the
            // current options otherwise.
            val itemOptions = if (fenrevioOnly) session.secondWorkspaceOptions else session.workspaceOptions

            for (panel in panelsToBeAdded) {
                val panelView = currentDesktop.createPanelView(panel)
                previewDesktop.addView(panelView)
                // Animated icon URIs of shortcuts and folder backgrounds are gathered into the
                // session.
                for (child in panel.children<AbsItem>()) {
                    if (child is ShortcutItem) {
                        val customAnimatedIcon = child.customAnimatedIcon
                        if (customAnimatedIcon is Icon.AnimatedIcon) {
                            session.animatedIconUris.add(customAnimatedIcon.uri.toString())
                        }
                    } else if (child is Folder) {
                        val bgAnimatedIcon = child.bgAnimatedIcon
                        if (bgAnimatedIcon is Icon.AnimatedIcon) {
                            session.animatedIconUris.add(bgAnimatedIcon.uri.toString())
                        }
                    }

                    // A widget already shown on the current workspace is previewed as a captured image
                    var childView: View? = null
                    // Items with appWidgetId -1 skip the search and are created normally.
                    if (child is AppWidgetItem && child.appWidgetId != -1) {
                        val appContext = LauncherApplication.getInstance2().applicationContext
                        val isWpItem = WidgetProviderUtils.isWidgetProvider(appContext, child.providerName)
                        // Searches every child of every current panel and stops at the first
                        // widget with the same id.
                        search@ for (i in 0 until currentDesktop.childCount) {
                            val cur = currentDesktop.getChildAt(i) as ViewGroup
                            for (j in 0 until cur.childCount) {
                                val view = cur.getChildAt(j)
                                if (view.tag is AppWidgetItem) {
                                    val widgetItem = view.tag as AppWidgetItem
                                    if (child.appWidgetId == widgetItem.appWidgetId) {
                                        val isWidgetItem =
                                            WidgetProviderUtils.isWidgetProvider(appContext, widgetItem.providerName)

                                        // Requires both items to have the same isWidgetProvider
                                        // result. The captured image keeps the item's cell
                                        // position and span.
                                        if ((isWpItem && isWidgetItem) || (!isWpItem && !isWidgetItem)) {
                                            val iconLabelView = IconLabelView(appContext, null)
                                            childView = iconLabelView
                                            val cellRect = CellRect(child.cellRect)
                                            iconLabelView.layoutParams = CellLayout.CellLayoutParams(
                                                cellRect.cellX,
                                                cellRect.cellY,
                                                cellRect.spanX,
                                                cellRect.spanY
                                            )
                                            iconLabelView.tag = child
                                            iconLabelView.setIcon(ViewUtils.captureView(view))
                                            // The live view is kept under its widget id until
                                            // dismiss clears the map.
                                            session.viewsById.put(child.appWidgetId, view)
                                            break@search
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Items with no captured widget are created by the current desktop. Icon views
                    // get an AnimIconListener on the session and the styling chosen in
                    // itemOptions.
                    if (childView == null) {
                        childView = currentDesktop.createItemView(child)
                        if (childView is IconLabelView) {
                            val animatedIconDrawable = childView.animatedIconDrawable
                            if (animatedIconDrawable != null) {
                                animatedIconDrawable.listener = AnimIconListener(session)
                            }
                            WorkspaceView.updateIconView(
                                childView.context,
                                itemOptions,
                                childView,
                                false
                            )
                        }
                    }

                    panelView.addView(childView)
                }
                panelViews.add(panelView)
            }
            session.desktopPanels = panelViews

            // navigation starts at the position of the first new panel
            var navigationStartPage = 0
            if (!session.dualPanel) {
                val selected = session.pageOrder
                if (selected == null) {
                    // With no selection and 4 current panels, navigation starts at page 4, the
                    // first fenrevio panel.
                    navigationStartPage = session.secondWorkspaceView.desktopView.childCount
                } else {
                    val currentPanelCount = session.secondWorkspaceView.desktopView.childCount
                    for (index in selected.indices) {
                        // With 3 current panels and the selection [1, 4, 5], index 4 is at least
                        // 3, so the start is panelsCurrent.size, which is 1. A selection of
                        // current panels only keeps 0, and dualPanel also keeps 0.
                        if (selected[index] >= currentPanelCount) {
                            navigationStartPage = panelsCurrent.size
                            break
                        }
                    }
                }
            }
            // pendingState holds the start page that is applied below.
            session.pendingState = navigationStartPage
            session.panelSettingView.setPanelViews(session.desktopPanels)

            val originWorkspace = session.workspace
            if (originWorkspace != null) {
                // Dock views are built for the original workspace only when it exists, and always
                // for the fenrevio one.
                session.dockViews = session.createDockViews(originWorkspace.dock)
            }
            session.secondDockViews = session.createDockViews(session.secondWorkspace.dock)

            // The preview views are tagged with the fenrevio workspace and its desktop.
            session.workspaceView.tag = session.secondWorkspace
            session.workspaceView.desktopView.tag = session.secondWorkspace.desktop

            val originDisplayOptions = session.workspaceOptions
            val fenrevioDisplayOptions = session.secondWorkspaceOptions
            // autoRotate from each options object picks the dock option. Neither set gives
            // Disabled, both give Both, only the fenrevio's gives NewOnly, and only the current
            // one's gives OriginOnly.
            val isOriginDockEnabled = originDisplayOptions != null && originDisplayOptions.autoRotate
            val isImportedDockEnabled = fenrevioDisplayOptions != null && fenrevioDisplayOptions.autoRotate
            session.panelSettingView.setDockOptionType(
                if (!isOriginDockEnabled && !isImportedDockEnabled) PanelSettingView.DockOptionType.Disabled
                else if (isOriginDockEnabled && isImportedDockEnabled) PanelSettingView.DockOptionType.Both
                else if (!isOriginDockEnabled && isImportedDockEnabled) PanelSettingView.DockOptionType.NewOnly
                else PanelSettingView.DockOptionType.OriginOnly
            )

            // The session is marked initialized before the dock state is applied.
            session.initialized = true

            // applyDockState gets true except in dualPanel mode.
            if (!session.dualPanel) {
                session.applyDockState(true)
            } else {
                session.applyDockState(false)
            }

            // In preview-only mode the setting view stays on its default page instead of
            // pendingState.
            if (!holder.previewOnly) {
                holder.panelSettingView!!.setCurrentPage(holder.previewState!!.pendingState)
            }

            DialogUtils.dismissDialog(progressDialog)

            // The flick hint appears only when there is more than one panel to page through.
            if (holder.previewState!!.desktopPanels.size > 1) {
                SystemUtil.showShortToast(holder.context, R.string.try_flicking)
            }

            // Finish becomes usable only after every panel, dock and option has been set up.
            holder.finishButton!!.isEnabled = true
        }
    }
}
