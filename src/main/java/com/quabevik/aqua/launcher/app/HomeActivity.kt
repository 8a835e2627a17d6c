package com.quabevik.aqua.launcher.app

import android.annotation.SuppressLint
import android.app.Dialog
import app.dialog.DialogManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import base.BaseActivity
import android.appwidget.AppWidgetHost
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetHost
import app.launch.PendingLaunch
import app.widget.ActivityResultDelegate
import com.quabevik.aqua.launcher.view.FooterEditorViews
import app.widget.ActivityResultRequest
import app.widget.WidgetPicker
import app.widget.WidgetResultListener
import com.quabevik.aqua.launcher.app.view.folder.FolderDetailView
import com.quabevik.aqua.launcher.model.AllApps
import com.quabevik.aqua.launcher.model.FavoriteApps
import com.quabevik.aqua.launcher.model.HiddenAllApps
import com.quabevik.aqua.launcher.app.loader.AllAppsLoader
import com.quabevik.aqua.launcher.view.AdvanceCustomizeView
import app.launcher.pageeffect.PageEffectFactory
import com.quabevik.aqua.launcher.app.controller.SearchServiceController
import com.quabevik.aqua.launcher.app.intent.ExternalIntentConverter
import com.quabevik.aqua.launcher.app.intent.LauncherIntent
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity
import app.cache.SystemUtil
import com.quabevik.aqua.launcher.app.loader.WorkspaceLoader
import com.quabevik.aqua.launcher.app.settings.DefaultHomeSettingHelper
import com.quabevik.aqua.launcher.app.view.DesktopMultiPanelBgView
import com.quabevik.aqua.launcher.app.view.DesktopView
import com.quabevik.aqua.launcher.app.view.TouchEffectView
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsLoadListener
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerRootView
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerViewModel
import com.quabevik.aqua.launcher.app.wallpaper.DrawerController
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.saloon.ui.FloatingHelpViewController
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.fenrevio.PreviousFenrevioItemSource
import com.quabevik.aqua.launcher.app.fenrevio.PreviousItem
import com.quabevik.aqua.launcher.app.fenrevio.PreviousItemAdapter
import com.quabevik.aqua.launcher.app.fenrevio.load as loadPreviousItems
import com.quabevik.aqua.launcher.app.view.OpenAdapterCallback
import com.quabevik.aqua.launcher.app.view.PreviousItemContainerView
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.app.iconedit.IconEditFragment
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleView
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.FrameIconPreview
import com.quabevik.aqua.launcher.model.Desktop
import com.quabevik.aqua.launcher.model.Dock
import com.quabevik.aqua.launcher.model.dao.ItemDao
import com.quabevik.aqua.launcher.model.ApplicationItem
import com.quabevik.aqua.launcher.model.FenrevioData
import com.quabevik.aqua.launcher.model.ModelLoader
import com.quabevik.aqua.launcher.model.ModelTreeUtil
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.model.AppWidgetItem
import com.quabevik.aqua.launcher.model.Workspace
import workspace.WorkspaceViewInflater
import app.fenrevio.viewmodel.FenreVioEventViewModel
import com.quabevik.aqua.launcher.view.IconLabelView
import app.homemenu.HomeMenuDialogFragment
import com.quabevik.aqua.launcher.view.PopupLayerView
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.common.art.ActivityResultCallback
import com.quabevik.common.art.ActivityResultTemplate
import com.quabevik.common.art.ActivityResultTemplateImpl
import com.quabevik.common.art.PendingActivityResult
import android.util.Log
import jp.co.weltalin.android.saloon.DefaultHomeSettingSuggestionDialogController
import com.quabevik.common.util.ThreadPoolManager
import android.app.AlertDialog
import com.quabevik.common.util.PrefsHelper
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioUploader
import com.quabevik.aqua.launcher.app.view.FooterEditorHomeScreenView
import com.quabevik.aqua.launcher.app.view.WorkspaceBlurLayerView
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperApplyListener
import com.quabevik.aqua.launcher.app.wallpaper.FenrevioDataLoader
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperBrowserCategoryView
import com.quabevik.aqua.launcher.model.Icon
import app.notification.channel.PullNotification
import app.notification.channel.DefaultChannelSpec
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import jp.co.weltalin.android.saloon.notification.NotificationId
import com.quabevik.aqua.launcher.app.controller.FloatingLauncherController
import com.quabevik.aqua.launcher.app.floatinglauncher.FloatingViewControllerWorkspace
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeViewModelController
import com.quabevik.aqua.launcher.app.loader.FloatingItemsLoader
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import app.display.DefaultLayout
import app.display.HuaweiNotchLayout
import app.display.StatusBarController
import app.animation2.FeatureFlags
import app.effect.EffectSurfaceView
import app.effect.ThemeRegistry
import app.quasalio.UltTracker
import com.quabevik.appwidget.ActionClickListener
import jp.co.weltalin.android.ult.UltConst
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import com.quabevik.appwidget.SearchBarClickHelper
import com.quabevik.appwidget.SearchBarListener
import com.quabevik.appwidget.AppWidgetViewManager
import android.appwidget.AppWidgetManager
import com.quabevik.aqua.launcher.app.appwidget.BoundConfigureCallback
import com.quabevik.aqua.launcher.app.view.DesktopWidgetPlacer
import java.lang.ref.WeakReference
import jp.co.weltalin.android.saloon.ui.SearchActivity
import jp.co.weltalin.android.saloon.ybrowser.YBrowserCameraSearch
import jp.co.weltalin.android.saloon.ybrowser.YBrowserSearchLauncher
import jp.co.weltalin.android.saloon.ybrowser.YBrowserVoiceSearch

/**
 * The launcher's home screen: the desktop panels and the dock (WorkspaceView), the app drawer, and
 * the dispatch of the launcher actions (LauncherIntent, ActionResolver) and of the aqua://launcher
 * links that reach it as intents.
 */
open class HomeActivity : BaseActivity(), WidgetPicker, ActivityResultTemplate,
        FloatingLauncherController.QuickAccessLauncher, SearchBarListener,
        com.quabevik.aqua.launcher.app.wallpaper.WallpaperSection, com.quabevik.aqua.launcher.app.wallpaper.ImageSelectionListener,
        com.quabevik.aqua.launcher.view.FenreVioPanelCallbacks, com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleChangeListener {

    companion object {
        const val ANIMATION_DELAY_MILLIS = 300L

        /** The aqua://launcher link that brings the home screen to front. */
        @JvmField
        val HOME_URI: Uri = Uri.parse("aqua://launcher/home")

        @JvmField
        val DETAIL_PAGE_URI: Uri = Uri.parse("aqua://launcher/homepackbuzz")

        @JvmField
        val HELP_PAGE_URI: Uri = Uri.parse("aqua://launcher/settings/help")

        private const val SHOW_SCREEN_PREFIX = "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_"

        // The screens the actions open, started by name.
        const val SETTINGS_MAIN = "com.quabevik.aqua.launcher.app.settings.SettingsMainActivity"
        const val GESTURE_SETTINGS = "com.quabevik.aqua.launcher.app.settings.GestureSettingsActivity"
        const val BADGE_SETTINGS = "com.quabevik.aqua.launcher.app.settings.BadgeSettingsActivity"
        const val SYSTEM_WALLPAPER_SETTINGS = "com.quabevik.aqua.launcher.app.settings.SystemWallpaperSettingsActivity"
        const val HOMEPACKBUZZ = "com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity"

        /** Lays the workspace's views out again after its model changed. */
        @JvmStatic
        fun refreshViews(workspaceView: WorkspaceView?) {
            workspaceView ?: return
            workspaceView.desktopView?.requestLayout()
            workspaceView.requestLayout()
            workspaceView.invalidate()
        }

        /** The home screen is idle: shown, resumed and with no drawer or edit screen over it. */
        @JvmStatic
        fun isHomeIdle(activity: HomeActivity): Boolean = activity.isHomeIdle

        /** Tells the user, in a notification, what the install referrer could not apply ([message]). */
        @JvmStatic
        fun showReferrerNotification(activity: HomeActivity, message: String?) {
            val spec = DefaultChannelSpec(0)
            PullNotification.createChannel(activity, spec)
            val builder = NotificationCompat.Builder(activity, spec.getChannelId())
            PullNotification.applyIconAndColor(activity, builder)
            builder.setContentTitle(activity.getString(R.string.app_name)).setContentText(message).setAutoCancel(true)
            NotificationManagerCompat.from(activity).notify(NotificationId.REFERRER.id, builder.build())
        }

        @JvmStatic
        fun openSettings(activity: HomeActivity) {
            activity.startActivity(Intent().setClassName(activity, SETTINGS_MAIN))
        }
    }

    /** Counts events (page changes) up to [index]. */
    class PositionHolder(@JvmField val index: Int) {
        @JvmField
        var count = 0
    }

    /** A shortcut or widget waiting to be placed once the workspace is loaded. */
    class PendingInstall(@JvmField val item: AbsItem, @JvmField val intent: Intent?)

    @JvmField
    var workspaceView: WorkspaceView? = null

    @JvmField
    var workspace: Workspace? = null

    @JvmField
    var popupLayerView: PopupLayerView? = null

    @JvmField
    var appDrawerRootView: AppDrawerRootView? = null

    @JvmField
    var touchEffectView: TouchEffectView? = null

    @JvmField
    var allAppsManager: AllAppsManager? = null

    @JvmField
    var fenrevioData: FenrevioData? = null

    /** The dialogs shown over the home screen. */
    @JvmField
    var dialogManager: DialogManager? = DialogManager()

    /** The "not enough space" dialog of the pending-shortcut install, while it is shown. */
    @JvmField
    var dialogBuilderFactory: Dialog? = null

    /** The side drawer of the screen shown over home, when it has one; category clicks close it. */
    @JvmField
    var drawerController: DrawerController? = null

    /** Places the shortcuts other apps asked to install while the home screen was away. */
    @JvmField
    var dialogController: PendingShortcutInstaller? = null

    /** The app drawer's pager popups (new folder and the like), while the drawer is set up. */
    @JvmField
    var appDrawerPresenter: AppDrawerPresenter? = null

    /** Applies package installs, updates and removals (AppStatusChangeReceiver) to the desktop, dock and drawer. */
    @JvmField
    var packageUpdateManager: PackageUpdateManager? = null

    private var appStatusChangeReceiver: AppStatusChangeReceiver? = null

    /** The open folder's detail popup on the home screen. */
    @JvmField
    var folderDetailView: FolderDetailView? = null

    /** The home screen's customize panel, while it is shown. */
    @JvmField
    var advanceCustomizeView: AdvanceCustomizeView? = null

    /** Widget pickers and configure activities started from home; results come back in onActivityResult. */
    private val activityResults = ActivityResultDelegate(this)

    /** The requests of the widget auto-binding (bind permission, configure screens). */
    private val templateResults = ActivityResultTemplateImpl(this)

    @JvmField
    var homeSettingSuggestionController: DefaultHomeSettingSuggestionDialogController? = null

    /** Runs again (posted on the workspace) when a display preference changes. */
    @JvmField
    val deferredAction = Runnable { refreshWorkspaceView() }

    @JvmField
    var isActive = false

    @JvmField
    var isPendingClick = false

    @JvmField
    var finishing = false

    @JvmField
    var hasWorkspace = false

    @JvmField
    var isMenuOpening = false

    /** Panel editing of the home screen editor: shrinks the panels and sets their backgrounds. */
    @JvmField
    var desktopPanelController: PanelSelectionController? = null

    /** The layers behind the status and navigation bars, sized for this device (a Huawei notch or not). */
    @JvmField
    var statusBarController: StatusBarController? = null

    /** The snackbar offering to restore the previous theme, while it was made (showPreviousFenrevioSnackbar). */
    @JvmField
    var snackbarController: BottomPanelController? = null

    /** The season effect (sakura, snow, ...) drawn over the home screen, while one is chosen. */
    private var effectSurfaceView: EffectSurfaceView? = null

    /** A long press on the home background happened; the app drawer may open next. */
    @JvmField
    var appDrawerOpenPending = false

    /** The blurred copy of the current panel shown under the home menu. */
    @JvmField
    var blurLayerView: WorkspaceBlurLayerView? = null

    /** The home screen editor's footer (page indicator and editor menu), shown by showEditorFooter. */
    @JvmField
    var footerEditorView: FooterEditorHomeScreenView? = null

    /** The editor footer and the view holding it, which WorkspaceEditView fits the footer preview to. */
    @JvmField
    var footerEditorViews: FooterEditorViews? = null

    /** Fits the shrunk desktop above the editor footer again (WorkspaceEditView, after a display option change). */
    @JvmField
    var footerPreviewController: FooterPreviewController? = null

    /**
     * Handed to FooterPreviewController.updatePreview as it is; what it selects isn't known in this
     * tree, so it is only kept (0 until something sets it; my choice).
     */
    @JvmField
    var footerPreviewMode: Int = 0

    /** The wallpapers chosen for the panels; a change sets them as the panels' backgrounds. */
    @JvmField
    val wallpaperApplyListener = WallpaperApplyListener()

    /**
     * The wallpaper categories shown in the side drawer of the wallpaper screen over home; its close
     * button closes that drawer, and its categories are loaded when it is set.
     */
    var wallpaperCategoryView: WallpaperBrowserCategoryView? = null
        set(value) {
            field = value
            value?.setOnEventViewListener(HomeActivityCloseDrawerListener(this))
            if (value != null) loadWallpaperBrowserCategory()
        }

    /** The theme upload (or its restriction check) in progress, cleared when it finishes. */
    @JvmField
    var fenreVioManager: FenrevioUploader? = null

    /** Applies the install referrer once it is stored (it comes in after the first start). */
    @JvmField
    val installReferrerListener = HomeActivityCallbacks(this)

    /** Gives the touch effect view the touch effect chosen in the settings. */
    private val touchEffectListener = HomeActivityTouchEffectListener(this)

    /** The drawer view model's listener on the application's app list, while this home screen lives. */
    private var allAppsLoadListener: AllAppsLoadListener? = null

    /** The app drawer's apps for its search and sorted lists. */
    val drawerViewModel: AppDrawerViewModel by lazy { androidx.lifecycle.ViewModelProvider(this)[AppDrawerViewModel::class.java] }

    /** Gives the shown display options the display toggles the workspace editor stores (status bar, indicator, dock, ...). */
    @Suppress("UNCHECKED_CAST")
    private val displayOptionsListener by lazy { androidx.room.c0_2(displayOptions, 0) as PrefsHelper.OnPrefsChangeListener<Boolean> }

    /** Gives the shown display options the stored display mode and label colour (the icon style's label colour page). */
    @Suppress("UNCHECKED_CAST")
    private val intDisplayOptionsListener by lazy { com.quabevik.appwidget.CallbackDispatcher(displayOptions, 11) as PrefsHelper.OnPrefsChangeListener<Int> }

    /** Badge types (updateBadge) that currently show the badge on the menu button. */
    private val menuBadgeTypes = HashSet<Int>()

    /** The icon label whose folder or detail is open, refreshed when that closes. */
    @JvmField
    var iconLabelView: IconLabelView? = null

    val isDesktopLoaded: Boolean
        get() = hasWorkspace

    val desktopLoaded: Boolean
        get() = hasWorkspace

    /** The workspace's display options; null until the workspace view is set up. */
    val displayOptions: AppSettingsState?
        get() = workspaceView?.displayOptions

    private var loader: WorkspaceLoader? = null
    private var resumed = false

    /** Shown, resumed, workspace loaded, and no drawer over it. */
    val isHomeIdle: Boolean
        get() = resumed && hasWorkspace && !isAppDrawerOpen

    /** A dialog may be put over the home screen: it is idle and shows no dialog of its own. */
    fun canShowReviewDialog(): Boolean = isHomeIdle && dialogBuilderFactory?.isShowing != true

    val isAppDrawerOpen: Boolean
        get() = appDrawerRootView?.isShown == true

    fun getWorkspaceView(): WorkspaceView? = workspaceView

    /** The panel backgrounds behind the desktop; they belong to the workspace view. */
    val multiPanelBgView: DesktopMultiPanelBgView?
        get() = workspaceView?.multiPanelBgView

    override fun getAllAppsManager(): AllAppsManager? = allAppsManager

    /** The installed apps as last loaded by the application. */
    override fun getAllApps(): AllApps? = LauncherApplication.getInstance()?.allApps

    override fun getInfoBadgeViewModelController(): InfoBadgeViewModelController? =
            LauncherApplication.getInstance()?.infoBadgeViewModelController

    /** The floating launcher shown over the workspace while quick access runs in the home screen. */
    private var floatingViewController: FloatingViewControllerWorkspace? = null

    /** Shows the floating launcher over the workspace, with its apps loaded from the item database. */
    override fun startQuickAccess(params: Bundle?) {
        floatingViewController?.let {
            it.resume(params)
            return
        }
        val workspaceView = workspaceView ?: return
        val controller = FloatingViewControllerWorkspace(this, this, workspaceView)
        floatingViewController = controller
        FloatingItemsLoader(ModelLoader(LauncherApplication.requireInstance().itemDao)) { apps ->
            controller.setFloatingLauncherApps(apps)
            controller.show()
        }.executeOnExecutor(ThreadPoolManager.getGeneralExecutor())
    }

    override fun stopQuickAccess() {
        floatingViewController?.hide()
        floatingViewController = null
    }

    override fun startWidgetPicker(intent: Intent, requestCode: Int, listener: WidgetResultListener): ActivityResultRequest =
        activityResults.startWidgetPicker(intent, requestCode, listener)

    override fun startWidgetPickerWithHost(
        host: AppWidgetHost?, appWidgetId: Int, intent: Intent, requestCode: Int, listener: WidgetResultListener,
    ): ActivityResultRequest = activityResults.startWidgetPickerWithHost(host, appWidgetId, intent, requestCode, listener)

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!activityResults.onActivityResult(requestCode, resultCode, data)) {
            templateResults.onActivityResult(requestCode, resultCode, data)
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun startActivityForResultTemplate(intent: Intent, requestCode: Int, callback: ActivityResultCallback): PendingActivityResult? =
        templateResults.startActivityForResultTemplate(intent, requestCode, callback)

    /** Binds the widgets of the workspace that are still unbound (after a restore or a theme apply). */
    fun startWidgetAutoBinding() {
        val workspaceView = workspaceView ?: return
        LauncherApplication.requireInstance().appWidgetBinder.startAutoBinding(workspaceView, this, workspaceView.appWidgetHost)
    }

    /** The icon label view is set and stands for a folder. */
    fun isIconLabelReady(): Boolean = iconLabelView?.tag is Folder

    /** A theme (homepack) download started from here failed; its message comes by the theme_error_action broadcast. */
    fun onDownloadFailed(e: Throwable) {
        Log.w("HomeActivity", "homepack download failed", e)
        refreshWorkspaceView()
    }

    /**
     * A shortcut of the desktop or dock was tapped. A fake item (a theme's stand-in for an app that
     * isn't installed) has no intent and offers apps to take its place; a launcher command runs here;
     * any other intent starts with the scale-up animation from the tapped view.
     */
    fun onClickShortcutItem(shortcut: ShortcutItem, v: View) {
        val intent = shortcut.getIntent(true)
        when {
            intent == null -> HomeActivityShowChangeAppDialog(shortcut, v).invoke()
            intent.hasCategory(LauncherIntent.CATEGORY_LAUNCHER_ACTIONS) -> runLauncherAction(intent)
            else -> BackgroundTask(shortcut, v, this, 0).run()
        }
    }

    /** An app of the drawer was tapped; its view is kept as the icon label last touched. */
    fun onItemClick(view: View, item: ApplicationItem) {
        iconLabelView = view as? IconLabelView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = LauncherApplication.requireInstance()
        app.setHomeActivity(this)
        allAppsManager = app.allAppsManager

        setContentView(R.layout.launcher_home)
        setupViews()
        coachMarkController = app.controllerLoader.createCoachMarkController(this, popupLayerView, workspaceView, appDrawerRootView,
                null, HomeCoachMarkCallback(this))
        homeSettingSuggestionController = DefaultHomeSettingSuggestionDialogController(this)
        dialogController = PendingShortcutInstaller(HomeActivityListener(this, 0))

        packageUpdateManager = PackageUpdateManager(this).also { manager ->
            // The drawer going Idle posts the manager's queued changes (AllAppsManager.setState); the kind is my choice.
            manager.allAppsManager = allAppsManager?.also { it.callback = androidx.room.c0_2(manager, 0) }
            workspaceView?.let { manager.registerCallback(it) }
            appDrawerRootView?.setPackageUpdateManager(manager)
            appStatusChangeReceiver = AppStatusChangeReceiver.register(this).also { it.addAppStatusListener(manager) }
        }
        // A theme's apply (FenrevioDownloadActivity) reports here: the offer of the replaced home's items follows.
        androidx.lifecycle.ViewModelProvider(this)[FenreVioEventViewModel::class.java].events.observe(this, ObserverDispatcher(this, 0))
        // The icon editor's close (IconEditFragment's back button, RetryClickListener) posts the reload event: LiveDataObserver2 kind 0 leaves the editor.
        androidx.lifecycle.ViewModelProvider(this)[com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel::class.java].reloadEvent.observe(this, LiveDataObserver2(this, 0))
        loadWorkspaceOrStartWizard()
        loadAllApps()
        setupGesturesAndSearchBar()
        handleIntent(intent)
        showBadgePermissionDialogIfNeeded()
    }

    /** Binds the views of the home layout and joins them to their listeners. */
    fun setupViews() {
        workspaceView = findViewById(R.id.workspace)
        popupLayerView = findViewById(R.id.popup_layer)
        appDrawerRootView = findViewById(R.id.app_drawer_root)
        touchEffectView = findViewById(R.id.touch_effect_view)
        blurLayerView = findViewById(R.id.blur_layer)
        footerEditorView = findViewById(R.id.footer_edit_home_screen_view)
        // In launcher_home the footer stands alone, so it is its own holder (my choice).
        footerEditorViews = footerEditorView?.let { FooterEditorViews(it, it) }
        val workspaceView = workspaceView
        if (workspaceView != null) {
            statusBarController = createStatusBarController(workspaceView.parent as ViewGroup, workspaceView).also {
                appDrawerRootView?.setSystemUIViewController(it)
            }
        }
        workspaceView?.setPopupLayer(popupLayerView)
        appDrawerRootView?.setPopupLayer(popupLayerView)
        appDrawerRootView?.setWorkspaceViews(workspaceView, null)
        blurLayerView?.setWorkspaceView(workspaceView)
        val panelListener = HomePanelListener(this)
        appDrawerRootView?.setAppDrawerShowHideCallback(panelListener)
        if (workspaceView != null) {
            // The home's widget host: the workspace, its desktop and the widget binders create and bind widgets through it.
            workspaceView.appWidgetHost = LauncherAppWidgetHost(this, 1024, Handler(mainLooper)).also { workspaceView.desktopView.appWidgetHost = it; it.startListening() }
            // The home screen shows the display options the user saved (status bar, indicator, dock, ...).
            workspaceView.setDisplayOptions(AppSettingsState().apply { loadPrefs(this@HomeActivity) })
            workspaceView.setMultiPanelBgView(findViewById(R.id.multi_panel_bg))
            val itemClick = View.OnClickListener { v ->
                when (val item = v.tag) {
                    is ShortcutItem -> onClickShortcutItem(item, v)
                    is Folder -> openFolder(v as IconLabelView)
                    // A built-in widget (clock, battery): its holder's ON_CLICK goes to the provider.
                    is AppWidgetItem -> AppWidgetViewManager.getInstance(this).widgetViews[item.appWidgetId]?.let { sendBroadcast(it.clickIntent) }
                }
            }
            workspaceView.desktopView?.setOnItemClickListener(itemClick)
            workspaceView.dockView?.setOnItemClickListener(itemClick)
            workspaceView.panelsPreview?.previewListener = panelListener
            // The indicator row: theme gallery, app drawer and home menu.
            workspaceView.buzzButton?.setOnClickListener { runLauncherAction(Intent(LauncherIntent.ACTION_HOMEPACKBUZZ)) }
            workspaceView.appDawerButton?.setOnClickListener { openAppDrawer() }
            workspaceView.menuButton?.setOnClickListener { runLauncherAction(Intent(LauncherIntent.ACTION_BUZZLAUNCHER_MENU)) }
            desktopPanelController = PanelSelectionController().also {
                it.workspace = workspaceView
                it.panelBackground = workspaceView.multiPanelBgView
            }.also { footerPreviewController = FooterPreviewController(it) }
            // Adds picked in the widget list: panel selection, bind and place on the desktop.
            appDrawerPresenter = AppDrawerPresenter(this).also { it.dragController = desktopPanelController; it.workspaceView = workspaceView
                it.popupLayer = popupLayerView; it.appWidgetStore = workspaceView.appWidgetHost; it.appWidgetLauncher = LauncherApplication.requireInstance().appWidgetBinder
                it.widgetHost = this; it.allAppsManager = allAppsManager }
            // Its popups closing: the status bar and popup insets the home menu set for them (icons hidden) go back.
            appDrawerPresenter?.dismissCallback = { statusBarController?.setLightStatusBar(false); popupLayerView?.setContentPadding(0, 0, 0, 0) }
            // Status bar (1) and display mode (32) changes of the workspace's options.
            workspaceView.displayOptions?.addListener(HomeSystemUiListener(1 or 32, this))
            LauncherApplication.requireInstance().containerBadgeRegistry.let {
                it.addListener(com.quabevik.aqua.launcher.app.infobadge.ContainerType.DESKTOP, workspaceView.desktopView)
                it.addListener(com.quabevik.aqua.launcher.app.infobadge.ContainerType.DOCK, workspaceView.dockView)
            }
            // Paging away from the home panel counts towards the default-home suggestion.
            workspaceView.desktopView?.let {
                it.listeners.add(HomePageScrollListener(this, it))
                it.listeners.add(HomePagedViewListener(this))
            }
            // The item edit menu: a long press on a desktop, dock or folder item opens the
            // workspace's item popup; WorkspaceItemPopupHandler runs its entries (the popup stops the
            // workspace's gesture controller while it shows: setupGesturesAndSearchBar hands it over).
            val itemPopup = workspaceView.workspaceItemPopup
            itemPopup.widgetProviders = LauncherApplication.requireInstance().appWidgetBinder
            itemPopup.actionListener = app.zenbemex.WorkspaceItemPopupHandler(this, workspaceView, folderDetail(),
                    workspaceView.appWidgetHost, desktopPanelController)
            // A long press starts dragging the item after the popup shows: the drag runs over the home's drag layer.
            com.quabevik.aqua.launcher.view.drag.DragController(findViewById(R.id.drag_layer)).also {
                it.addDropTarget(workspaceView.desktopView)
                it.addDropTarget(workspaceView.dockView)
                it.addDropTarget(workspaceView.panelsPreview)
                workspaceView.desktopView.setDragController(it)
                workspaceView.dockView.setDragController(it)
                workspaceView.panelsPreview.setDragController(it)
                // The folder popup drags its items, and takes drops while it shows (added after the desktop and dock, it is hit first).
                folderDetailView?.setDragController(it)
                it.addDropTarget(folderDetailView)
                // An app long-pressed in the drawer is dragged over the same layer onto the desktop or dock.
                appDrawerRootView?.setDragController(it)
            }
        }
        // The app drawer: a tapped app starts (as a search result does), and its search lists
        // the apps of the drawer's view model, filled when the apps are loaded (loadAllApps).
        appDrawerRootView?.setItemClickListener { onClick(it) }
        appDrawerRootView?.setAppSearchLaunchingCallback(AppDrawerActionListener(this))
        appDrawerRootView?.setAppDrawerViewModel(drawerViewModel.also { model ->
            allAppsManager?.let { model.allAppsManager = it; it.listeners.listeners.add(AllAppsLoadListener(model).also { l -> allAppsLoadListener = l }) }
        })
        PrefsHelper.addOnPrefsChangeListener(this, listOf(LauncherPrefsKeys.TOUCH_EFFECT_TYPE), touchEffectListener)
        if (LauncherPrefsKeys.ReferrerPrefs.IS_APPLIED_REFERRER.getValue(this) != true) {
            @Suppress("UNCHECKED_CAST")
            PrefsHelper.addOnPrefsChangeListener(this, listOf(LauncherPrefsKeys.ReferrerPrefs.installReferrer),
                    installReferrerListener as PrefsHelper.OnPrefsChangeListener<String>)
        }
        footerEditorView?.onCompleteAction = HomeActivityFooterCompleteAction(this)
        footerEditorView?.fenreVioPanelCallbacks = this
        // The workspace editor of the footer's advanced entry; apply and cancel lead back to the footer menu.
        advanceCustomizeView = footerEditorView?.advanceCustomizeView?.also { edit ->
            workspaceView?.let { edit.setWorkspaceView(it) }
            popupLayerView?.let { edit.setPopupLayerView(it) }
            edit.setListener(androidx.room.c_2(this, 0))
            HomeActivityCallbacks(this).let { edit.setTransitionEffectApplyCallback(it); edit.setSeasonEffectApplyCallback(it) }
            edit.setOnApplyCallback { footerEditorView?.closeAdvanceCustomizeView() }
        }
        PrefsHelper.addOnPrefsChangeListener(this, listOf(LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_STATUSBAR, LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_INDICATOR,
                LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_DOCK, LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_LABEL, LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_CYCLE,
                LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_LABEL_SHADOW), displayOptionsListener)
        PrefsHelper.addOnPrefsChangeListener(this, listOf(LauncherPrefsKeys.workspaceDisplayOptionDisplayMode, LauncherPrefsKeys.workspaceDisplayOptionLabelColor), intDisplayOptionsListener)
        // The desktop pages turn with the transition the editor stored.
        setDesktopTransition(PageEffectFactory.create(LauncherPrefsKeys.desktopTransitionEffect.getValue(this)))
        wallpaperApplyListener.onChangeListener = HomeActivityWallpaperApplyListener(this)
        applySeasonEffect()
    }

    /**
     * Shows the season effect chosen in the workspace editor (FeatureFlags.seasonEffect) over the
     * home screen in place of the one shown; with none chosen, the shown one is removed.
     */
    fun applySeasonEffect() {
        val effect = FeatureFlags.seasonEffect.getValue(this)?.let { ThemeRegistry.themes[it] }
        val shown = effectSurfaceView
        if (!ThemeRegistry.isDifferentEffect(shown?.currentSeasonEffect, effect)) return
        val root = workspaceView?.parent as? ViewGroup ?: return
        shown?.let { root.removeView(it) }
        effectSurfaceView = effect?.let {
            EffectSurfaceView(this, it).also { view ->
                root.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
    }

    /** The GL effect over the wallpaper follows the chosen season effect. */
    fun updateGlWallpaper() {
        applySeasonEffect()
    }

    /** Starts [intent] (an item's target) with the launch animation [options]; false when nothing handles it. */
    fun startIntentWithOptions(intent: Intent, options: Bundle?): Boolean {
        return try {
            startActivity(Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), options)
            com.quabevik.common.analytics.UserEventTrackingHelper.newAppLaunch(intent.component?.packageName)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    /**
     * Starts [intent] again after the call-permission answer (MultiCallback kind 0 sends it as a call
     * action). [launch], [flag], [options] and [retried] are taken as the caller passes them (false,
     * null, true there); what the two flags and the launch steer isn't known in this tree, so the
     * intent is started as startIntentWithOptions does, with [options] as its launch options (my choice).
     */
    @Suppress("UNUSED_PARAMETER")
    fun startIntentActivity(intent: Intent, launch: PendingLaunch?, flag: Boolean, options: Bundle?, retried: Boolean): Boolean =
            startIntentWithOptions(intent, options)

    /** Adds the status bar layer (top) and navigation bar layer (bottom) to [root] and lays them out. */
    private fun createStatusBarController(root: ViewGroup, content: View): StatusBarController {
        val statusBarLayer = FrameLayout(this)
        val navBarLayer = FrameLayout(this)
        root.addView(statusBarLayer, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.TOP))
        root.addView(navBarLayer, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM))
        val controller = if (DeviceChecks.isHuawei) {
            HuaweiNotchLayout(this, statusBarLayer, navBarLayer, content)
        } else {
            DefaultLayout(this, statusBarLayer, navBarLayer, content)
        }
        controller.applyLayout()
        return controller
    }

    /** Loads the colour and general wallpaper categories (cached) into the category view. */
    fun loadWallpaperBrowserCategory() {
        FenrevioDataLoader(this, HomeActivityShowColorCategories(this),
                HomeActivityShowGeneralCategories(this)).loadData()
    }

    /** Opens the home screen editor: the panels shrink above the editor footer. */
    fun showEditorFooter(animate: Boolean) {
        val footer = footerEditorView ?: return
        if (footer.visibility == View.VISIBLE) return
        footer.visibility = View.VISIBLE
        desktopPanelController?.startPanelEditing(footer, null, null, animate)
        // A tap on the current (shrunk) panel leaves the editor.
        desktopPanelController?.itemClickListener = View.OnClickListener { hideEditHomeScreen(true) }
    }

    /**
     * Enters the home screen editor, or leaves the edit state: the icon editor (openEditIcon), the app drawer and
     * the panels preview over the desktop close.
     */
    @JvmOverloads
    fun updateEditMode(editMode: Boolean, animate: Boolean = true) {
        if (editMode) showEditorFooter(animate) else { supportFragmentManager.popBackStack(); setDesktopVisible(animate) }
    }

    /**
     * Offers, in a snackbar over the home screen, to restore the home screen as it was before the
     * theme was applied (the saved previous fenrevio); its click (ActionClickListener kind 8) runs
     * the restore or logs the cancel.
     */
    fun showPreviousFenrevioSnackbar() {
        val root = workspaceView?.parent as? ViewGroup ?: return
        val controller = snackbarController ?: BottomPanelController(this, root, null).also { snackbarController = it }
        controller.panelView.setDescriptionText(R.string.backup_previous_theme_message_title)
        controller.panelView.setActionText(R.string.ws_edit_menu_restore_previous)
        controller.panelView.setOnActionClickListener(ActionClickListener(this, 8))
        isActive = true
        controller.show(true)
        UltTracker.logViewForType(this, UltConst.PageType.PREVIOUS_FENREVIO_SNACKBAR)
    }

    /**
     * After a theme was applied: when it replaced the home screen (overwrite), the items of the
     * home screen saved before it are loaded and, if any are left that the new home screen lacks,
     * offered in a dialog (its OK opens the list, refreshPreviousItems); without overwrite nothing
     * was replaced, so only the lock screen message is shown when asked for.
     */
    fun showAddPreviousItemDialog(isOverwrite: Boolean, isForceStopLockScreen: Boolean) {
        if (!isOverwrite) {
            if (isForceStopLockScreen) showForceStopLockScreenMessage()
            return
        }
        val workspace = workspace ?: return
        isPendingClick = true
        loadPreviousItems(this, PreviousFenrevioItemSource(), workspace,
                HomeActivityAddPreviousItemDialog(this, IgnoreDialogCallback, isForceStopLockScreen))
    }

    /** Tells that the lock screen was stopped with the theme change. */
    fun showForceStopLockScreenMessage() {
        Toast.makeText(this, R.string.force_stop_lock_screen_message, Toast.LENGTH_LONG).show()
    }

    /** The open list of previous items (refreshPreviousItems), or null. */
    var previousItemContainerView: PreviousItemContainerView? = null

    /**
     * Opens the list of previous items over the home screen (replacing an open one): a chosen item
     * goes to the editor's panel callbacks and can be undone; apply keeps what was chosen, cancel
     * undoes it, and both close the list.
     */
    fun refreshPreviousItems(items: List<PreviousItem>, openFrom: PreviousItemContainerView.OpenFrom) {
        val root = workspaceView?.parent as? ViewGroup ?: return
        previousItemContainerView?.let { root.removeView(it) }
        val view = PreviousItemContainerView(this, null)
        view.openFrom = openFrom
        view.fenreVioPanelCallbacks = footerEditorView?.fenreVioPanelCallbacks
        val adapter = PreviousItemAdapter(this, items.toMutableList(), OpenAdapterCallback(view, view.fenreVioPanelCallbacks))
        view.findViewById<RecyclerView>(R.id.recycler_view_grid_icon).also { list ->
            // Five icons a row under each page's header, which takes the whole row.
            list.layoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 5).apply {
                spanSizeLookup = com.quabevik.aqua.launcher.app.view.PreviousFenrevioSpanSizeLookup(adapter)
            }
            list.adapter = adapter
        }
        view.setOnApplyCallback {
            view.dismiss()
            root.removeView(view)
            previousItemContainerView = null
        }
        view.setOnCancelCallback {
            while (view.canDismiss()) view.undo()
            root.removeView(view)
            previousItemContainerView = null
        }
        view.updateEmptyView()
        view.updateApplyButton()
        root.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        previousItemContainerView = view
    }

    /**
     * Puts the floating help icon over the workspace (nothing when it is shown already or its
     * conditions say no). While the icon is dragged the workspace's gestures are off; over the
     * delete zone it turns half transparent.
     */
    fun addFloatingIcon() {
        val workspaceView = workspaceView ?: return
        val controller = workspaceView.floatingIconHolder
                ?: FloatingHelpViewController({ this }, { it.show(supportFragmentManager, null) })
                        .also { workspaceView.floatingIconHolder = it }
        controller.showIfNeeded(workspaceView,
                { dragging -> workspaceView.setEnableGestureDetection(!dragging) },
                { enabled -> workspaceView.setEnableGestureDetection(enabled) },
                { onDeleteZone -> controller.iconView?.alpha = if (onDeleteZone) 0.5f else 1f },
                { footerEditorView?.visibility == View.VISIBLE })
    }

    /**
     * Plays the label's animated icon (as a page refresh does, a 5 s loop), or with play false
     * stops it; a label without one is left alone.
     */
    fun playAnimatedIcon(label: IconLabelView, play: Boolean) {
        if (play) label.seekAnimatedIcon(5000L) else label.animatedIconDrawable?.stop()
    }

    /** The desktop pages with the chosen page transition. */
    fun setDesktopTransition(effect: app.launcher.pageeffect.PageEffect) {
        workspaceView?.setDesktopTransitionEffect(effect)
    }

    /** While the editor is open, the panels show their editing backgrounds again (after a page change). */
    fun updateEditingStyle(workspaceView: WorkspaceView?) {
        if (workspaceView == null || footerEditorView?.visibility != View.VISIBLE) return
        desktopPanelController?.updatePanelBackgrounds(null, null)
    }

    /** The editor footer's page count and selection follow the desktop again, as startPanelEditing keeps them. */
    fun refreshFooterEditor() {
        val footer = footerEditorView ?: return
        val desktop = workspaceView?.desktopView ?: return
        footer.setPageCount(desktop.childCount)
        footer.setSelectedPosition(desktop.currentPage)
    }

    /** Closes the home screen editor, if open: the panels grow back. */
    fun hideEditHomeScreen(animate: Boolean) {
        val footer = footerEditorView ?: return
        if (footer.visibility != View.VISIBLE) return
        footer.visibility = View.GONE
        desktopPanelController?.restoreDesktop(animate)
        desktopPanelController?.resetPanelTouchState()
    }

    /** Sets [icon] as [panel]'s background, saves it, and shows it on the panel's view. */
    fun setPanelBackground(icon: Icon?, panel: Panel, view: View) {
        panel.background = icon
        LauncherApplication.requireInstance().itemDao.save(panel, "background")
        desktopPanelController?.setPanelBackground(panel, view)
    }

    // The footer's wallpaper frame (a WallpaperView holding GalleryWallpaperFragment), opened
    // through the footer's panel callbacks; a gallery pick becomes the current panel's background on apply.
    /** The footer's wallpaper frame, added to the footer when first opened. */
    var wallpaperView: com.quabevik.aqua.launcher.app.wallpaper.WallpaperView? = null

    override fun requestOpen(reconfigureOnly: FooterEditorHomeScreenView.RequestOpen) {
        if (reconfigureOnly == FooterEditorHomeScreenView.RequestOpen.ICON_FRAME) return openIconStyle()
        if (reconfigureOnly != FooterEditorHomeScreenView.RequestOpen.WALLPAPER) return
        val footer = footerEditorView ?: return
        val view = wallpaperView ?: com.quabevik.aqua.launcher.app.wallpaper.WallpaperView(this, null).also {
            wallpaperView = it
            footer.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            it.setWallpaperDesktopViewApplyListener(wallpaperApplyListener)
            it.setOnCancelCallback { reset() }
        }
        view.visibility = View.VISIBLE
        supportFragmentManager.beginTransaction().replace(R.id.fragment_frame_content_wallpaper,
                com.quabevik.aqua.launcher.app.wallpaper.GalleryWallpaperFragment()).commitNow()
    }

    /** Back from the wallpaper frame to the editor menu; an unapplied pick is dropped. */
    override fun reset() {
        wallpaperView?.visibility = View.GONE
        wallpaperApplyListener.selectedImage = null
        wallpaperApplyListener.selectedPaths = null
        footerEditorView?.footerEditorView?.visibility = View.VISIBLE
    }

    /** The picked image becomes the current panel's background in the selection; the others keep theirs. */
    override fun onImageSelected(imageData: com.quabevik.aqua.launcher.model.ImageData, item: com.quabevik.aqua.launcher.app.wallpaper.WallpaperListItem) {
        val desktop = workspace?.desktop ?: return
        val current = workspaceView?.desktopView?.currentPage ?: 0
        val backgrounds = (0 until desktop.childCount).map { (desktop.getChildAt(it) as? Panel)?.background }
        wallpaperApplyListener.originalImage = com.quabevik.aqua.launcher.app.wallpaper.ListWallpaperApplyModel(
                backgrounds.mapIndexed { n, icon -> com.quabevik.aqua.launcher.app.wallpaper.IconKey(n, icon) })
        wallpaperApplyListener.selectedImage = com.quabevik.aqua.launcher.app.wallpaper.ListWallpaperApplyModel(backgrounds.mapIndexed { n, icon ->
            com.quabevik.aqua.launcher.app.wallpaper.IconKey(n, if (n == current) Icon.MyIcon(Uri.parse(imageData.uri)) else icon) })
        wallpaperApplyListener.selectedPaths = listOf(imageData.uri)
        wallpaperApplyListener.onChangeAction?.invoke()
    }

    /** The picked (not yet applied) images: the gallery keeps them from being removed. */
    override fun getAppliedImages(): MutableList<String> = wallpaperApplyListener.selectedPaths.orEmpty().toMutableList()

    override fun refresh2() {
        wallpaperView?.getGalleryFragment()?.let(HomeActivityNotifyGalleryAdapter)
    }

    // What the lost code did with these isn't known in this tree: the home layout has no loading
    // indicator or paging for the footer frames; showAll leaves the frames as they are.
    override fun setLoading(loading: Boolean) = Unit

    /** The copies that the previous-items list placed on the home screen, by the list's item, until kept or undone. */
    private val placedPreviousItems = HashMap<PreviousItem, AbsItem>()

    /**
     * The previous-items list's choice goes back on the home screen: each item (a page's header aside)
     * as a copy, a folder with its members, in the dock, or on its own page (else the first with room)
     * at the free cells nearest its old ones; it is stored and shown. False when one finds no room:
     * the list then undoes the batch.
     */
    override fun hasHomePacks(result: List<PreviousItem>): Boolean {
        val workspace = workspace ?: return false
        val view = workspaceView ?: return false
        return result.filterNot { it.isHeaderItem() }.all { previous ->
            val item = (previous as AbsItem).newCopy() as com.quabevik.aqua.launcher.model.CellItem
            if (previous.getItemPage() == -1) {
                if (workspace.dock.childCount >= Dock.MAX_DOCK_ITEMS) return@all false
                workspace.dock.addChild(item)
                view.dockView.addView(view.dockView.createItemView(item))
            } else {
                val panels = workspace.desktop.children(Panel::class.java).toList()
                val cell = IntArray(2)
                val panel = (listOf(panels[previous.getItemPage().coerceIn(0, panels.size - 1)]) + panels)
                        .firstOrNull { it.findEmptyCells(item.cellRect, cell) } ?: return@all false
                item.cellRect.moveTo(cell[0], cell[1])
                panel.addChild(item)
                (view.desktopView.getChildAt(panels.indexOf(panel)) as ViewGroup).addView(view.desktopView.createItemView(item))
            }
            ModelTreeUtil.traverse(item, androidx.room.c_2(LauncherApplication.requireInstance().itemDao, 23))
            placedPreviousItems[previous] = item
            true
        }
    }

    /** The list's undo (more = true) takes the batch's copies off the home screen and out of the item DB; its apply keeps all. */
    override fun setHomePacks(result: List<PreviousItem>, hasMore: Boolean) {
        if (!hasMore) return placedPreviousItems.clear()
        for (item in result.mapNotNull { placedPreviousItems.remove(it) }) {
            workspaceView?.findViewWithTag<View>(item)?.let { (it.parent as ViewGroup).removeView(it) }
            LauncherApplication.requireInstance().removeItemRecursive(item, null, null, true)
        }
    }
    override fun scrollToPage(newRow: Int, scrollTo: Boolean, position: Float) = Unit
    override fun showAll() = Unit
    /** The editor footer's "add screen" (TaggedRunnable 12, once the editor is hidden): the panel previews, where screens are added. */
    override fun hideAll() {
        workspaceView?.showDesktopPanelsPreview()
    }

    /** Sets the image at [url] as the background of [panel]. */
    fun applyIconUri(url: String?, panel: Panel?, panelView: View?) {
        if (url == null || panel == null || panelView == null) return
        setPanelBackground(Icon.MyIcon(Uri.parse(url)), panel, panelView)
    }

    /** Applies a panel background chosen from a theme, once the workspace view is laid out. */
    fun applyTheme(url: String?, panel: Panel?, panelView: View?) {
        val apply = HomeActivityApplyIconAction(this, url, panel, panelView)
        workspaceView?.post { apply() } ?: apply()
    }

    /** The panel backgrounds follow the display mode (one background over all panels or one each). */
    fun updateBackgroundColor() {
        multiPanelBgView?.invalidate()
    }

    /** Shows or hides the badge of the menu button for one badge [type]; it shows while any type is on. */
    fun updateBadge(show: Boolean, type: Int) {
        if (show) menuBadgeTypes.add(type) else menuBadgeTypes.remove(type)
        findViewById<View>(R.id.badge_menu)?.visibility = if (menuBadgeTypes.isEmpty()) View.GONE else View.VISIBLE
    }

    /** The home screen's page view log, and its entry log with the EI cookie (in the background). */
    fun sendDailyEvent() {
        HomeActivityLogHomeScreenView(this).invoke()
        val sendEntry = HomeActivitySendEntryCookie(this)
        ThreadPoolManager.getGeneralExecutor().execute { sendEntry() }
    }

    /**
     * The call and message badges need this app's notification access: while one of them is on and
     * the access is missing, a dialog offers the badge settings.
     */
    fun showBadgePermissionDialogIfNeeded() {
        if (PullNotification.isNotificationListenerEnabled(this)) return
        val badgeManager = LauncherApplication.requireInstance().infoBadgeManager ?: return
        if (listOf("MissedCall", "UnreadMessages").none { badgeManager.getUpdater(it)?.isEnabled == true }) return
        val ok = BadgePermissionOkHandler(this)
        val cancel = BadgePermissionCancelLogger(this)
        AlertDialog.Builder(this)
                .setMessage(getString(R.string.notification_access_confirm_title, getString(R.string.app_name)))
                .setPositiveButton(R.string.ok) { _, _ -> ok() }
                .setNegativeButton(R.string.cancel) { _, _ -> cancel() }
                .show()
        BadgePermissionDialogShownLogger(this).invoke()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        loadWorkspaceOrStartWizard()
        val homeKey = Intent.ACTION_MAIN == intent.action && intent.hasCategory(Intent.CATEGORY_HOME)
        // The home key leaves the home screen editor (animated while the home screen is in front).
        if (homeKey) hideEditHomeScreen(hasWindowFocus())
        // The home key while the home screen is in front runs the action bound to it (gesture settings).
        if (homeKey && hasWindowFocus()
                && LauncherPrefsKeys.gestureEnabled.getValue(this) && LauncherPrefsKeys.gestureHomeKeyEnabled.getValue(this)) {
            gestureActions.runBoundAction(LauncherPrefsKeys.gestureHomeKeyEnabled)
        }
        handleIntent(intent)
    }

    // ---- gestures and the built-in search-bar widget ----

    /** Runs the actions bound to the home gestures (gesture settings). */
    private val gestureActions = HomeGestureActions(this)

    /** The search-bar widget's clicks (ON_CLICK_* broadcasts) reach this home screen while it lives. */
    private val searchBarClicks = SearchBarClickHelper().also { it.callbackRef = WeakReference<SearchBarListener?>(this) }

    /**
     * The workspace's gesture controller runs the bound actions; a swipe down from the status bar
     * strip (icons hidden) opens the notifications (HomeGestureListener). The search-bar widget's
     * clicks are received from here on.
     */
    private fun setupGesturesAndSearchBar() {
        workspaceView?.let {
            it.touchHandler = TouchGestureController(this, gestureActions).also { c -> it.workspaceItemPopup.launcher = c }
            it.gestureListener = HomeGestureListener(this)
        }
        val filter = IntentFilter()
        listOf("SEARCH_BAR", "VOICE_SEARCH", "CAMERA_SEARCH").forEach { filter.addAction("com.quabevik.appwidget.ON_CLICK_$it") }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(searchBarClicks.searchReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(searchBarClicks.searchReceiver, filter)
        }
    }

    /** The search screen, opened from the widget (origin 3, "saloon_widget"). */
    override fun onSearchBarClick() = SearchActivity.start(this, 3)

    override fun onVoiceSearchClick() = YBrowserSearchLauncher.openSearch(this, YBrowserVoiceSearch)

    override fun onCameraSearchClick() = YBrowserSearchLauncher.openSearch(this, YBrowserCameraSearch)

    override fun onResume() {
        super.onResume()
        effectSurfaceView?.onResume()
        workspaceView?.touchHandler?.loadSettings()
        resumed = true
        isActive = true
        installPendingShortcuts()
        showHints()
        sendDailyEvent()
        // The default-home reminders count from the first time the home screen was shown.
        if (DefaultHomeSettingHelper.FIRST_HOMESCREEN_SHOWN_TIME.getValue(this) == 0L) {
            DefaultHomeSettingHelper.FIRST_HOMESCREEN_SHOWN_TIME.setValue(this, System.currentTimeMillis())
        }
        // The help-page alarm, timed from the first home screen (set once a process), and the server's
        // notification, asked for at most every 12 hours (PullingNotification keeps the time).
        com.quabevik.aqua.launcher.notification.event.TimeConditionalEventDispatcher.registerDefaultEvents()
        com.quabevik.aqua.launcher.notification.event.PullingNotification.pullingNotification()
        // The launcher-update policy (R.string.force_update_json_url) is fetched again once its interval has
        // passed, else the stored one serves; its popup asks the theme service whether a newer version is out.
        val updateChecker = launcher.update.LauncherUpdateChecker(this)
        val now = System.currentTimeMillis()
        if (now >= launcher.update.LauncherUpdatePrefs.lastCheckPolicyTime.getValue(this) +
                launcher.update.LauncherUpdatePrefs.policyCheckIntervalDay.getValue(this) * android.text.format.DateUtils.DAY_IN_MILLIS) {
            updateChecker.startCheck(launcher.update.TimestampedCheckSource(updateChecker, now))
        } else updateChecker.maybeShowPopup(now)
        // The remote configuration (RemoteConfigFetcher.URL), fetched off the main thread once an hour has passed.
        io.reactivex.Completable.fromAction(com.quabevik.appwidget.BackgroundTask(this, 5)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe({}, { Log.w("HomeActivity", "remote configuration not fetched", it) })
        // The date the push registration sends as the launcher's last use.
        LauncherApplication.requireInstance().pushService.onLauncherAccessed()
    }

    override fun onPause() {
        resumed = false
        effectSurfaceView?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        loader?.cancel(true)
        PrefsHelper.removeOnPrefsChangeListener(this, touchEffectListener)
        PrefsHelper.removeOnPrefsChangeListener(this, displayOptionsListener)
        PrefsHelper.removeOnPrefsChangeListener(this, intDisplayOptionsListener)
        PrefsHelper.removeOnPrefsChangeListener(this, installReferrerListener)
        dialogController?.cancel()
        appStatusChangeReceiver?.let { unregisterReceiver(it) }
        unregisterReceiver(searchBarClicks.searchReceiver)
        workspaceView?.appWidgetHost?.stopListening()
        allAppsLoadListener?.let { allAppsManager?.listeners?.listeners?.remove(it) }
        allAppsManager?.let { if ((it.callback as? androidx.room.c0_2)?.target === packageUpdateManager) it.callback = null }
        val app = LauncherApplication.getInstance()
        if (app != null && app.homeActivity === this) {
            app.setHomeActivity(null)
        }
        super.onDestroy()
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // The home screen stays; back only closes what lies over it.
        if (isAppDrawerOpen) {
            appDrawerRootView?.hideAppDrawer(true)
        } else if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack() // the icon editor (openEditIcon) or its image picker
        } else if (iconStyleView()?.visibility == View.VISIBLE) {
            // The icon style screen: back is its frame page's Cancel.
            (iconStyleView()?.refreshables?.get("FrameIconPreview") as? FrameIconPreview)?.contentView
                    ?.findViewById<View>(jp.co.weltalin.android.customlog.R.id.cancel_button)?.performClick()
        } else if (footerEditorView?.visibility == View.VISIBLE) {
            hideEditHomeScreen(true) // the home screen editor
        }
    }

    // ---- the workspace ----

    /**
     * First start (no desktop, and the wizard not skipped: BrineLorActivity.applyDefaultHomeSettings sets that pref):
     * the install wizard writes the first desktop and its finish() brings home back (onNewIntent), which loads it.
     */
    private fun loadWorkspaceOrStartWizard() {
        if (loader != null) return
        if (!SystemUtil.hasDesktop() && !BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.getValue(this)) {
            startActivity(Intent(this, BrineLorActivity::class.java))
        } else loadWorkspace()
    }

    /** A theme request FenrevioDownloadActivity passed on (DOWNLOAD_PENDING_FENREVIO) while the desktop was loading. */
    private var pendingDownload: Intent? = null

    /** Sends the pending theme request back to FenrevioDownloadActivity once the desktop is loaded. */
    private fun forwardPendingDownload() {
        val pending = pendingDownload ?: return
        pendingDownload = null
        startActivitySafely(Intent(pending).setClass(this, FenrevioDownloadActivity::class.java))
    }

    /** Loads desktop and dock from the item database in the background, then shows them. */
    fun loadWorkspace() {
        val itemDao = LauncherApplication.requireInstance().itemDao
        loader = WorkspaceLoader(ModelLoader(itemDao), object : WorkspaceLoader.ListenerAdapter() {
            override fun onCompleted(loader: WorkspaceLoader, workspace: Workspace) {
                bindWorkspace(workspace)
            }

            /** No saved workspace: the bare one of the install wizard's fallback (BrineLorActivity.handleLoadError), five empty panels. */
            override fun onCreateDefaultDesktop(desktop: Desktop, itemDao: ItemDao) {
                val home = this@HomeActivity
                repeat(5) {
                    val panel = Panel()
                    panel.setGridSize(LauncherPrefsKeys.desktopGridNumXCells.getValue(home), LauncherPrefsKeys.desktopGridNumYCells.getValue(home))
                    desktop.addChild(panel)
                    itemDao.save(panel)
                }
            }

            /** ...and the app drawer shortcut in the first dock cell. */
            override fun onCreateDefaultDock(dock: Dock, itemDao: ItemDao) {
                val item = ShortcutItem()
                item.setOriginalTitle("Apps")
                item.setCellRect(item.cellRect.apply { set(0, 0, 1, 1) })
                item.setOriginalIcon(Icon.ResourceIcon(this@HomeActivity, R.drawable.ic_action_appdrawer))
                item.setOriginalIntent(Intent(LauncherIntent.ACTION_SHOW_APPDRAWER).addCategory(LauncherIntent.CATEGORY_LAUNCHER_ACTIONS))
                dock.addChild(item)
                itemDao.save(item)
            }
        }).also { it.executeOnExecutor(ThreadPoolManager.getGeneralExecutor()) }
    }

    /**
     * Loads the drawer's apps (all, hidden, favorite) in the background; once loaded they are bound
     * to the drawer, kept by the application, and package changes that waited for them are applied.
     */
    fun loadAllApps() {
        AllAppsLoader(ModelLoader(LauncherApplication.requireInstance().itemDao), object : AllAppsLoader.LoadListener {
            override fun onLoadStarted() = allAppsManager?.allAppsLoadProgressManager?.onLoadStart() ?: Unit
            override fun onProgressChanged(current: Int, total: Int) =
                    allAppsManager?.allAppsLoadProgressManager?.onLoadProgressUpdate(current, total) ?: Unit
            override fun onFavoriteAppsLoaded(favoriteApps: FavoriteApps?) {}

            override fun onAppsPrepared(allApps: AllApps?, hidden: HiddenAllApps?, favoriteApps: FavoriteApps?) {
                packageUpdateManager?.let {
                    it.hiddenAllApps = hidden
                    it.favoriteApps = favoriteApps
                }
            }

            override fun onAllAppsLoaded(allApps: AllApps?) {
                LauncherApplication.requireInstance().setAllApps(allApps)
                val manager = packageUpdateManager ?: return
                appDrawerRootView?.bindAppData(allApps, manager.hiddenAllApps, manager.favoriteApps, allAppsManager)
                // The drawer's Favorites tab shows the loaded favorites.
                appDrawerRootView?.convertFavoriteShortcuts(manager.favoriteApps)
                appDrawerPresenter?.allApps = allApps
                manager.allApps = allApps
                drawerViewModel.allApps = allApps
                drawerViewModel.hiddenAllApps = manager.hiddenAllApps
                allAppsManager?.allAppsLoadProgressManager?.onLoadComplete()
                allAppsManager?.listeners?.onChanged()
                allAppsManager?.state = AllAppsManager.AllAppsState.Idle
            }
        }).loadAllApps()
    }

    /** Creates the panel, item and dock views of a loaded workspace. */
    fun bindWorkspace(workspace: Workspace) {
        val workspaceView = workspaceView ?: return
        this.workspace = workspace
        WorkspaceViewInflater.bindWorkspace(workspaceView, workspace)
        hasWorkspace = true
        dialogController?.workspace = workspace
        packageUpdateManager?.let {
            it.workspace = workspace
            it.handler.post(it.messageProcessor)
        }
        showScreen(LauncherPrefsKeys.DESKTOP_HOME_PANEL_INDEX.getValue(this))
        refreshViews(workspaceView)
        forwardPendingDownload()
        // The desktop and dock items show the unread badges of their apps.
        ModelTreeUtil.traverse(workspace, com.quabevik.appwidget.CallbackDispatcher(LauncherApplication.requireInstance().containerBadgeRegistry, 17))
        installPendingShortcuts()
        if (previousItemsPending) showPreviousItemList()
        showHints()
    }

    /** The home's coach marks (first-install tutorial), made with the home's views. */
    var coachMarkController: com.quabevik.aqua.launcher.app.controller.CoachMarkController? = null

    /** Home came back from the install wizard (its finish sends start_edit_home): the tutorial is offered once. */
    private var tutorialPending = false

    private var reviewDialog: Dialog? = null

    /** When home is idle: the first-install tutorial after the wizard, else the review prompt (ReviewRecommender's rules). */
    private fun showHints() {
        if (!canShowReviewDialog() || reviewDialog?.isShowing == true) return
        val coachMarks = coachMarkController ?: return
        if (tutorialPending) {
            tutorialPending = false
            if (coachMarks.showOpenAppDrawerCoachMark()) return
        }
        if (coachMarks.isCoachMarkShowing) return
        reviewDialog = ReviewRecommender().createDialogIfNeeded(this)?.also { com.quabevik.common.ui.dialog.DialogUtils.safeShow(it) }
    }

    /** Places the widget and the shortcuts other apps asked to pin while the home screen was away or loading (shortcuts once it is idle). */
    private fun installPendingShortcuts() {
        bindPendingAppWidget()
        val installer = dialogController ?: return
        if (!canShowReviewDialog()) return
        installer.cancel()
        installer.start()
    }

    /**
     * The widget an app asked to pin (the request ShortcutReceiverActivity accepted) is bound through the home's host
     * (after the system's bind dialog where binding is not yet allowed: BoundConfigureCallback), configured when its
     * provider asks for it, and placed on the first panel with room (DesktopWidgetPlacer).
     */
    private fun bindPendingAppWidget() {
        val workspaceView = workspaceView ?: return
        val request = app.util.LauncherUtils.pendingAppWidgetRequest ?: return
        if (!hasWorkspace) return
        app.util.LauncherUtils.pendingAppWidgetRequest = null
        val info = request.getAppWidgetProviderInfo(this) ?: return
        val host = workspaceView.appWidgetHost
        val binder = LauncherApplication.requireInstance().appWidgetBinder
        val placer = DesktopWidgetPlacer(workspaceView.desktopView)
        val appWidgetId = host.allocateAppWidgetId()
        if (AppWidgetManager.getInstance(this).bindAppWidgetIdIfAllowed(appWidgetId, info.provider)) {
            binder.startConfigure(this, 3, host, appWidgetId, info, placer)
        } else startWidgetPicker(Intent(AppWidgetManager.ACTION_APPWIDGET_BIND).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider), 3, BoundConfigureCallback(binder, this, host, appWidgetId, info, placer))
    }

    /** The settings' "add apps" row (extra_SHOW_PREVIOUS_ITEM_LIST) waits for the workspace. */
    private var previousItemsPending = false

    /** Opens the list of the items of the home screen before the last theme (or says there are none). */
    private fun showPreviousItemList() {
        previousItemsPending = false
        val workspace = workspace ?: return
        isPendingClick = true
        loadPreviousItems(this, PreviousFenrevioItemSource(), workspace, PreviousItemsCallback(this))
    }

    fun refreshWorkspaceView() {
        refreshViews(workspaceView)
    }

    fun refreshWorkspaceViews() {
        refreshViews(workspaceView)
        workspaceView?.refreshCurrentPage()
    }

    /** Shows panel [index] (0-based) when there is such a panel; returns whether there was. */
    fun showScreen(index: Int): Boolean {
        val desktopView: DesktopView = workspaceView?.desktopView ?: return false
        if (index < 0 || index >= desktopView.childCount) return false
        desktopView.setCurrentPage(index)
        return true
    }

    /** Back to the home panel with nothing over it. */
    fun resetToHomeScreen() {
        if (isAppDrawerOpen) {
            appDrawerRootView?.hideAppDrawer(false)
        }
        workspaceView?.hideDesktopPanelsPreview()
        showScreen(LauncherPrefsKeys.DESKTOP_HOME_PANEL_INDEX.getValue(this))
    }

    /** Brings the desktop to front: the app drawer and the panels preview over it close. */
    fun setDesktopVisible(animate: Boolean) {
        if (isAppDrawerOpen) {
            appDrawerRootView?.hideAppDrawer(animate)
        }
        workspaceView?.hideDesktopPanelsPreview()
    }

    /**
     * Opens the tapped folder of the desktop or dock in the folder popup (made on first use over the
     * popup layer); a tap on one of its items runs as a tap on the desktop does.
     */
    fun openFolder(v: IconLabelView) {
        val detail = folderDetail()
        if (detail.isPopupShowing) return
        iconLabelView = v
        detail.openFolder(v, false, true)
    }

    /** The folder popup, made over the popup layer on first use; its items' long press opens the item popup. */
    fun folderDetail(): FolderDetailView = folderDetailView
            ?: (layoutInflater.inflate(R.layout.folder_detail, popupLayerView, false) as FolderDetailView).also {
                it.setPopupLayer(popupLayerView)
                it.setAllappsManager(allAppsManager)
                it.setOnItemClickListener { view, _ -> (view.tag as? ShortcutItem)?.let { item -> onClickShortcutItem(item, view) } }
                it.setItemPopup(workspaceView?.workspaceItemPopup)
                // The name renames the folder; the edit button opens its member editor (ViewClickDispatcher kind 8).
                it.setOnNameViewClickListener { _ -> it.folder?.let(::renameFolder) }
                it.setOnEditButtonClickListener(com.quabevik.appwidget.view.ViewClickDispatcher(this, 8))
                // Its closing shows the folder's name and members on its desktop or dock icon, as the drawer's popup does.
                it.setOnDismissListener { it.folder?.let { folder -> workspaceView?.onItemUpdated(folder) } }
                folderDetailView = it
            }

    /** The rename dialog of a home folder, with its label option; OK saves both (HomeActivityOkClickListener kind 1). */
    fun renameFolder(folder: Folder) {
        val dialog = app.ui.listeners.RenameDialog(this)
        dialog.showOption = true
        dialog.initialText = folder.title
        dialog.showTextChecked = folder.isLabelShown
        dialog.okListener = HomeActivityOkClickListener(this, folder, 1)
        dialogManager?.addDialog(dialog)
    }

    /** Opens the icon editor (IconEditFragment) for [item] over the home screen; its pages apply the chosen icon to the item. */
    fun openEditIcon(item: AbsItem) {
        supportFragmentManager.beginTransaction().replace(R.id.edit_icon_container, IconEditFragment().also { it.item = item })
            .addToBackStack(null).commit()
    }

    /**
     * Opens the icon style screen (IconStyleView: frame, app icon and label colour pages) in the editor footer,
     * in place of its menu, as the footer's icon style entry (RequestOpen.ICON_FRAME) shows it.
     */
    fun openIconStyle() {
        showEditorFooter(false)
        val footer = footerEditorView ?: return
        footer.footerEditorView.visibility = View.GONE
        // The style screen made on the first opening is shown again, its pages reloaded from the stored style.
        iconStyleView()?.let { it.visibility = View.VISIBLE; it.refreshables.values.forEach { page -> page.refresh() }; return }
        // The label colour page's Apply and Cancel (its navigation event) close the screen as the frame page's do.
        footer.addView(IconStyleView(this, null).also { it.onFrameListener = { onStyleChanged(false, false, false, null) } }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * A style was chosen on the icon style screen (notifyChanged), or the screen is left: Cancel's onComplete puts back
     * the style it opened with, Apply (none) keeps the chosen one, and both close the screen and the editor footer.
     * The home's icons are drawn in the stored style.
     */
    override fun onStyleChanged(notifyChanged: Boolean, isDefault: Boolean, notifyDefault: Boolean, onComplete: (() -> Unit)?) {
        if (!notifyChanged) {
            onComplete?.invoke()
            iconStyleView()?.visibility = View.GONE
            footerEditorView?.footerEditorView?.visibility = View.VISIBLE
            hideEditHomeScreen(true)
        }
        val options = workspaceView?.displayOptions ?: return
        options.setThemeName(LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_ICONSTYLE.getValue(this))
        options.scheduleNotify()
    }

    /** The icon style screen in the editor footer, once opened. */
    private fun iconStyleView() = footerEditorView?.let { f -> (0 until f.childCount).map(f::getChildAt).firstOrNull { it is IconStyleView } as IconStyleView? }

    /** The home menu over the blurred home screen; its dismiss clears the blur and the opening flag. */
    fun showHomeMenu() {
        if (isMenuOpening) return
        isMenuOpening = true
        blurLayerView?.showBlur(true)
        HomeMenuDialogFragment().show(supportFragmentManager, "home_menu")
    }

    fun openAppDrawer() {
        appDrawerRootView?.showAppDrawer(true)
    }

    /** Opens the app drawer once the workspace is loaded. */
    fun openAppDrawerIfReady() {
        if (hasWorkspace) openAppDrawer()
    }

    /** Shows or hides the status bar as the workspace's display options say (the status bar option). */
    fun updateSystemBarsLayout() {
        val options = workspaceView?.displayOptions ?: return
        if (options.showIcons) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /** Offers the default-home setting when its timing rules (DefaultHomeSettingHelper) say so. */
    fun showDefaultHomeSuggestionIfNeeded() {
        if (DefaultHomeSettingHelper.isNeedToShow(this)) {
            homeSettingSuggestionController?.showDialog(
                    DefaultHomeSettingSuggestionDialogController.DialogShowTrigger.MULTIPLE_CONDITIONS, null)
        }
    }

    fun showMessage(resId: Int) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
    }

    // ---- intents: launcher actions and aqua://launcher links ----

    /** Runs what the intent asks for; returns whether it was a launcher action or link. */
    fun handleIntent(intent: Intent?): Boolean {
        intent ?: return false
        if (LauncherIntent.ACTION_DOWNLOAD_PENDING_FENREVIO == intent.action) {
            pendingDownload = intent
            if (hasWorkspace) forwardPendingDownload()
            return true
        }
        // Opened through another app's home entry: offer to make this launcher the default home.
        if (intent.getBooleanExtra(EntryPointActivity.EXTRA_IS_START_FROM_OTHER_APP, false)) {
            homeSettingSuggestionController?.showDialog(
                    DefaultHomeSettingSuggestionDialogController.DialogShowTrigger.LAUNCH_FROM_OTHER_APP, null)
        }
        if (intent.hasExtra("start_edit_home")) tutorialPending = true
        if (intent.getBooleanExtra("extra_SHOW_PREVIOUS_ITEM_LIST", false)) {
            previousItemsPending = true
            if (hasWorkspace) showPreviousItemList()
        }
        val internal = ExternalIntentConverter.convertToInternal(intent) ?: intent
        val data = internal.data
        if (Intent.ACTION_VIEW == internal.action && data != null && "aqua" == data.scheme && "launcher" == data.host) {
            return handleLauncherLink(data)
        }
        return runLauncherAction(internal)
    }

    /** aqua://launcher/{home,homepackbuzz,home/decoration,preview/upload-gallery,settings/...} */
    fun handleLauncherLink(uri: Uri): Boolean {
        val path = uri.pathSegments
        return when (path.firstOrNull()) {
            null, "home" -> {
                if (path.getOrNull(1) == "decoration") {
                    runLauncherAction(Intent(LauncherIntent.ACTION_SHOW_DECORATION))
                } else {
                    resetToHomeScreen()
                    true
                }
            }
            "homepackbuzz" -> runLauncherAction(Intent(LauncherIntent.ACTION_HOMEPACKBUZZ))
            "settings" -> {
                val target = when (path.getOrNull(1)) {
                    "notification-badge", "badge-style" -> BADGE_SETTINGS
                    "change-wallpaper" -> SYSTEM_WALLPAPER_SETTINGS
                    "icon-style" -> return runLauncherAction(Intent(LauncherIntent.ACTION_SHOW_ICONSTYLE))
                    "add-delete-screens" -> return runLauncherAction(Intent(LauncherIntent.ACTION_SHOW_PANEL_PREVIEWS))
                    else -> SETTINGS_MAIN
                }
                startActivitySafely(Intent().setClassName(this, target))
            }
            else -> false
        }
    }

    /** The actions of LauncherIntent / ActionResolver. */
    fun runLauncherAction(intent: Intent): Boolean {
        val action = intent.action ?: return false
        if (action.startsWith(SHOW_SCREEN_PREFIX)) {
            val number = action.substring(SHOW_SCREEN_PREFIX.length).toIntOrNull() ?: return false
            return showScreen(number - 1)
        }
        when (action) {
            LauncherIntent.ACTION_SHOW_APPDRAWER -> openAppDrawer()
            LauncherIntent.ACTION_BUZZLAUNCHER_MENU -> showHomeMenu()
            LauncherIntent.ACTION_SHOW_DEFAULT_PANEL -> resetToHomeScreen()
            LauncherIntent.ACTION_SHOW_PANEL_PREVIEWS -> workspaceView?.showDesktopPanelsPreview()
            LauncherIntent.ACTION_SHOW_ICONSTYLE -> openIconStyle()
            // The display toggles flip the stored option, as the editor's switches do; its listener shows it.
            LauncherIntent.ACTION_TOGGLE_STATUSBAR -> toggle(LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_STATUSBAR)
            LauncherIntent.ACTION_TOGGLE_DOCKBAR -> toggle(LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_DOCK)
            LauncherIntent.ACTION_TOGGLE_INDICATOR -> toggle(LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_INDICATOR)
            LauncherIntent.ACTION_LOCK_WORKSPACE -> toggle(LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_LOCK_WORKSPACE)
            LauncherIntent.ACTION_LAUNCH_SEARCH -> LauncherApplication.requireInstance().controllerLoader
                    .createSearchServiceController().startSearch(this, SearchServiceController.StartingPoint.LauncherAction)
            LauncherIntent.ACTION_SHOW_NOTIFICATIONS -> expandNotifications()
            LauncherIntent.ACTION_SHOW_NOTIFIED_PAGE -> {
                val url = intent.getStringExtra(LauncherIntent.EXTRA_URL) ?: return false
                startActivitySafely(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
            LauncherIntent.ACTION_BUZZLAUNCHER_SETTING, LauncherIntent.ACTION_SHOW_SETTINGS_MENU ->
                startActivitySafely(Intent().setClassName(this, SETTINGS_MAIN))
            LauncherIntent.ACTION_SHOW_GESTURE_SETTINGS -> startActivitySafely(Intent().setClassName(this, GESTURE_SETTINGS))
            // The theme gallery (the web screen) on the theme service's home page.
            LauncherIntent.ACTION_HOMEPACKBUZZ -> startActivitySafely(Intent("com.quabevik.aqua.launcher.web.intent.action.SHOW",
                    Uri.parse("https://" + getString(R.string.homepackbuzz_service_host) + "/")).setClassName(this, HOMEPACKBUZZ)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            LauncherIntent.ACTION_SHOW_DECORATION -> showEditorFooter(true)
            LauncherIntent.ACTION_EMPTY_ACTION -> Unit
            else -> return false
        }
        return true
    }

    private fun toggle(key: PrefsHelper.BoolKey) = key.setValue(this, !key.getValue(this))

    private fun startActivitySafely(intent: Intent): Boolean {
        return try {
            startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    /** Pulls down the system's notification shade (StatusBarManager is hidden API). */
    @SuppressLint("WrongConstant")
    fun expandNotifications() {
        try {
            val statusBar = getSystemService("statusbar") ?: return
            statusBar.javaClass.getMethod("expandNotificationsPanel").invoke(statusBar)
        } catch (e: Exception) {
            // Devices without the method keep the shade as it is.
        }
    }

    /** A tap on an item view of the desktop, dock or drawer. */
    fun onClick(view: View) {
        when (val item = view.tag) {
            is ShortcutItem -> launchShortcut(view, item)
            is ApplicationItem -> launchApplicationItem(item, view)
        }
    }

    /** Starts the shortcut's target; a launcher action (COMMAND category) runs here. */
    fun launchShortcut(view: View?, shortcut: ShortcutItem) {
        val intent = shortcut.intent ?: return
        if (intent.hasCategory(LauncherIntent.CATEGORY_LAUNCHER_ACTIONS)) {
            runLauncherAction(intent)
        } else {
            startActivitySafely(Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    fun launchApplicationItem(item: ApplicationItem, view: View?) {
        val component = item.componentName ?: return
        if (startActivitySafely(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))) {
            com.quabevik.common.analytics.UserEventTrackingHelper.newAppLaunch(component.packageName)
        }
    }
}
