/*
 * Hosts the launcher's app drawer as a FrameLayout that holds either a horizontal paged layout
 * (AllAppsAndAppWidgetView with its all-apps and favorites views) or a vertical list layout
 * (AllAppsNewView with its recycler view). The init block reads the scroll type from preferences,
 * and onFinishInflate inflates the matching layout. Collaborators such as data models, drag
 * controller, popup layer, badge tracker, click listener and workspace views are cached in fields
 * and forwarded to whichever child views exist, so setScrollType can rebuild the layout and
 * re-apply them all. showAppDrawer slides the drawer up; hideAppDrawer ends editing first and then
 * reaches finishHideAnimation, which slides it down and restores the workspace. A downward swipe
 * caught in onInterceptTouchEvent closes it.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.animation.Animator
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import com.quabevik.aqua.launcher.app.AllAppsManager
import com.quabevik.aqua.launcher.app.AllAppsManager.AllAppsState
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.PackageUpdateManager
import com.quabevik.aqua.launcher.app.PromotionConstants
import com.quabevik.aqua.launcher.app.LauncherPrefs
import com.quabevik.aqua.launcher.app.infobadge.ContainerType
import com.quabevik.aqua.launcher.app.view.WorkspaceBlurLayerView
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsAndAppWidgetView.State
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AllApps
import com.quabevik.aqua.launcher.model.ApplicationData
import com.quabevik.aqua.launcher.model.ApplicationItem
import com.quabevik.aqua.launcher.model.FavoriteApps
import com.quabevik.aqua.launcher.model.HiddenAllApps
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.model.converter.YahooAppShortcutConverter
import com.quabevik.aqua.launcher.view.PopupLayerView
import com.quabevik.aqua.launcher.view.drag.DragController
import androidx.core.content.ContextCompat as ContextColorCompat
import app.display.StatusBarController
import launcher.gesture.SwipeGestureHandler
import launcher.gesture.SwipeGestureHandler.SwipeCallback
import app.infobadge.ContainerBadgeTracker
import jp.co.weltalin.android.ult.UltConst
import jp.co.weltalin.android.ult.ual.ScreenName
import kotlin.math.min
import logging.ErrorLogger
import app.servicenotice.BadgeUtils
import app.launcher.shortcut.LineShortcutLoader
import app.quasalio.UltTracker
import ads.banner.MiscUtils

class AppDrawerRootView : FrameLayout {

    // Check if the app drawer should be scaled down.
    val isScaledDown: Boolean
        get() = 1.0f > (allAppsView?.pagedView?.layoutScale ?: 1.0f)
    /**
     * The drawer's own visibility flag, also returned by the isShown override. showAppDrawer sets
     * it synchronously, and finishHideAnimation clears it, at animation start when animated.
     */
    var shown = false
        private set

    var isInitialized = false
    /**
     * The horizontal layout fills allAppsAndWidgetView, allAppsView and favoriteAppsView, and the
     * vertical layout fills allAppsNewView and allAppsRecyclerView. Each init method nulls the
     * other group, so after either runs only one group is set.
     */
    var allAppsAndWidgetView: AllAppsAndAppWidgetView? = null
    var allAppsView: AllAppsView? = null
    var favoriteAppsView: FavoriteAppsView? = null
    var allAppsNewView: AllAppsNewView? = null
    var allAppsRecyclerView: AllAppsRecyclerView? = null

    private var systemUIViewController: StatusBarController? = null
    private var showHideCallback: AppDrawerCallback? = null

    private var appDrawerViewModel: AppDrawerViewModel? = null

    /**
     * Overwritten in init from preferences and again by initVerticalLayout or
     * initHorizontalLayout, which keeps it matched to the inflated children.
     */
    private var scrollType = AppDrawerScrollType.HORIZONTAL

    val swipeDetector: SwipeGestureHandler

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0)

    init {
        // Matches the stored preference against each enum's value; a missing or unknown stored
        // value falls back to HORIZONTAL. This runs before the inflater calls onFinishInflate,
        // which relies on it.
        scrollType = AppDrawerScrollType.values().firstOrNull { it.value == LauncherPrefsKeys.appDrawerCurrentScrollType.getValue(context) }
                ?: AppDrawerScrollType.HORIZONTAL

        // Receives every touch through onInterceptTouchEvent; only DrawerGestureListener's
        // swipe-down callback acts.
        swipeDetector = SwipeGestureHandler(getContext(), DrawerGestureListener())
    }

    /**
     * These fields cache collaborators so setScrollType can hand them to freshly inflated child
     * views, which start with none.
     */
    private var appSearchLaunchingCallback: ApplicationItemActionListener? = null
    var allApps: AllApps? = null
    var hiddenAllApps: HiddenAllApps? = null
    var favoriteApps: FavoriteApps? = null
    var allAppsManager: AllAppsManager? = null
    private var itemClickListener: OnClickListener? = null

    private var workspaceView: WorkspaceView? = null
    private var workspaceBlurLayerView: WorkspaceBlurLayerView? = null

    private var popupLayer: PopupLayerView? = null
    private var dragController: DragController? = null

    private var packageUpdateManager: PackageUpdateManager? = null
    private var infoBadgeController: ContainerBadgeTracker? = null

    /**
     * Persists the choice, swaps the child layout, then replays every cached collaborator, because
     * the new children know nothing of the old ones. bindAppData runs first so the new allAppsView
     * has its page adapter and manager before drag, badge and update listeners attach.
     */
    fun setScrollType(newScrollType: AppDrawerScrollType) {
        LauncherPrefsKeys.appDrawerCurrentScrollType.setValue(context, newScrollType.value)

        when (newScrollType) {
            AppDrawerScrollType.VERTICAL -> initVerticalLayout()
            AppDrawerScrollType.HORIZONTAL -> initHorizontalLayout()
            else -> {}
        }
        bindAppData(allApps, hiddenAllApps, favoriteApps, allAppsManager)
        setAppDrawerViewModel(appDrawerViewModel)
        setWorkspaceViews(workspaceView, workspaceBlurLayerView)
        setPopupLayer(popupLayer)
        setAppSearchLaunchingCallback(appSearchLaunchingCallback)
        setDragController(dragController)
        setInfoBadgeController(infoBadgeController)
        setItemClickListener(itemClickListener)
        setPackageUpdateManager(packageUpdateManager)
        // Favorites exist only in the horizontal layout. The click listener is set on them again
        // through post, on a later turn of the UI thread's queue, after setItemClickListener has
        // already set it directly.
        if (newScrollType == AppDrawerScrollType.HORIZONTAL) {
            convertFavoriteShortcuts(favoriteApps)
            post { itemClickListener?.let { favoriteAppsView?.setItemClickListener(it) } }
        }
        refreshItems()
        // When apps are already loaded, firing the manager's change notification lets listeners
        // registered during this rebind see data that loaded before they existed.
        if (appDrawerViewModel?.isAllAppsLoaded == true) allAppsManager?.listeners?.onChanged()
        logScrollDirection(newScrollType)
    }

    /**
     * Sends the HORIZONTAL slk value for horizontal and VERTICAL for any other type; called on
     * every switch and every time the drawer is shown.
     */
    fun logScrollDirection(scrollType: AppDrawerScrollType) {
        val slk = if (scrollType == AppDrawerScrollType.HORIZONTAL) UltConst.Slk.HORIZONTAL else UltConst.Slk.VERTICAL
        UltTracker.logEventSlk(
                context,
                UltConst.PageType.APPDRAWER,
                UltConst.EventName.SCROLL_DIRECTION,
                UltConst.Key.A_S_D,
                slk
        );
    }

    fun setAppDrawerShowHideCallback(callback: AppDrawerCallback) {
        showHideCallback = callback
    }

    fun setSystemUIViewController(controller: StatusBarController) {
        systemUIViewController = controller
    }

    /**
     * Stores the model even when null and forwards it to whichever layout is present; the same
     * pattern holds for setAppSearchLaunchingCallback.
     */
    fun setAppDrawerViewModel(appDrawerViewModel: AppDrawerViewModel?) {
        this.appDrawerViewModel = appDrawerViewModel
        allAppsAndWidgetView?.setAppDrawerViewModel(appDrawerViewModel)
        allAppsNewView?.setAppDrawerViewModel(appDrawerViewModel)
    }

    fun setAppSearchLaunchingCallback(appSearchLaunchingCallback: ApplicationItemActionListener?) {
        this.appSearchLaunchingCallback = appSearchLaunchingCallback
        allAppsAndWidgetView?.setAppSearchLaunchingCallback(appSearchLaunchingCallback)
        allAppsNewView?.setAppSearchLaunchingCallback(appSearchLaunchingCallback)
    }

    /**
     * A null controller is ignored and the cached one kept. In the horizontal layout this wires
     * allAppsView and the search panel. The panel's drag target collapses the panel and ends the
     * drag in allAppsView rather than hiding the whole drawer, and drops from the panel are
     * reported through allAppsView.notifyDrop.
     */
    fun setDragController(dragController: DragController?) {
        if (dragController == null) return
        this.dragController = dragController
        allAppsView?.let {
            it.setDragController(dragController)
            allAppsAndWidgetView?.appSearchPanel?.let { appSearchPanel ->
                val dragTarget = object : AppDrawerCallback {
                    override fun closeDrawer() {
                        allAppsAndWidgetView?.collapse()
                        allAppsView?.let { view -> view.onDragFinished(view, null) }
                    }

                    // The search panel's target never changes layout, so this is a no-op.
                    override fun setScrollType(scrollType: AppDrawerScrollType) {}
                }
                appSearchPanel.dragController = dragController
                appSearchPanel.dragTarget = dragTarget
                dragController.addDragListener(appSearchPanel)
                appSearchPanel.dragCompleteCallback = { dropTarget, dragOperation, isFirstDrop ->
                    allAppsView?.notifyDrop(
                            dropTarget,
                            dragOperation,
                            isFirstDrop
                    )
                }
                // On long press in search results, fetches shortcut infos from LineShortcutLoader
                // for the item's package. It then hides the pressed view, records it as the
                // long-pressed item, opens the system-app or app menu, switches the manager to
                // Editing and marks the view as dragging.
                appSearchPanel.setMenuOpener { itemView ->
                    if (itemView == null) return@setMenuOpener
                    val packageName = (itemView.tag as? ApplicationItem)?.componentName?.packageName
                    // Falls back to an empty list when the tag is not an ApplicationItem or has no
                    // component name.
                    val lineShortcutInfos = packageName?.let { LineShortcutLoader(context).queryShortcuts(it) } ?: emptyList()
                    itemView.visibility = View.INVISIBLE
                    val item = itemView.tag as? AbsItem ?: return@setMenuOpener
                    if (item is ApplicationItem) {
                        allAppsView?.longPressedItem = AllAppsView.LongPressedItem(itemView, item)
                        if (item.isSystemApplication) {
                            allAppsView?.showSystemAppMenu(lineShortcutInfos)
                        } else {
                            allAppsView?.showAppMenu(lineShortcutInfos)
                        }
                    }
                    allAppsManager?.setState(AllAppsState.Editing)
                    allAppsView?.setDraggingItem(itemView)
                }
                // Reverses the opener: dismisses the item menu through its PopupFrame and returns
                // the manager to Idle. hideAppDrawer repeats both steps.
                appSearchPanel.setMenuCloser {
                    allAppsView?.itemMenuPopup?.let { (it as PopupLayerView.PopupFrame).startDismiss() }
                    allAppsManager?.setState(AllAppsState.Idle)
                }
            }
            // allAppsView takes part in edge scrolling during drags as well as accepting drops.
            dragController.addHorizontalScrollListener(it)
            dragController.addDropTarget(it)
        }
        favoriteAppsView?.let {
            it.setDragController(dragController)
            dragController.addDropTarget(it)
        }
        // In the vertical layout, the new view wires its own drag handling and item menus.
        allAppsNewView?.setDragController(dragController)
        allAppsNewView?.setMenuCallbacks()
    }

    /**
     * A null manager is ignored. Otherwise each existing child view is registered for package
     * update callbacks.
     */
    fun setPackageUpdateManager(packageUpdateManager: PackageUpdateManager?) {
        if (packageUpdateManager == null) return
        this.packageUpdateManager = packageUpdateManager
        allAppsAndWidgetView?.let { packageUpdateManager.registerCallback(it) }
        allAppsView?.let { packageUpdateManager.registerCallback(it) }
        favoriteAppsView?.let { packageUpdateManager.registerCallback(it) }
        allAppsNewView?.let { packageUpdateManager.registerCallback(it) }
        allAppsRecyclerView?.let { packageUpdateManager.registerCallback(it) }
    }

    /**
     * Unlike the drag controller, a null popup layer does replace the cached one, but it is never
     * forwarded.
     */
    fun setPopupLayer(popupLayer: PopupLayerView?) {
        this.popupLayer = popupLayer
        if (popupLayer == null) return
        allAppsAndWidgetView?.setPopupLayerView(popupLayer)
        allAppsView?.setPopupLayer(popupLayer)
        favoriteAppsView?.setPopupLayerView(popupLayer)
        allAppsNewView?.setPopupLayerView(popupLayer)
    }

    fun setState(state: State) {
        allAppsAndWidgetView?.setState(state)
    }

    fun setItemClickListener(itemClickListener: OnClickListener?) {
        this.itemClickListener = itemClickListener
        allAppsView?.setItemClickListener(itemClickListener)
        favoriteAppsView?.setItemClickListener(itemClickListener)
    }

    /**
     * Registers allAppsView and its folder detail view for ALL_APPS badges, favoriteAppsView for
     * both ALL_APPS and FAVORITE_APPS, and the recycler view for ALL_APPS.
     */
    fun setInfoBadgeController(infoBadgeController: ContainerBadgeTracker?) {
        if (infoBadgeController == null) return
        this.infoBadgeController = infoBadgeController
        allAppsView?.let {
            infoBadgeController.addListener(ContainerType.ALL_APPS, it)
            infoBadgeController.addListener(ContainerType.ALL_APPS, it.folderDetailView)
        }
        favoriteAppsView?.let {
            infoBadgeController.addListener(ContainerType.ALL_APPS, it)
            infoBadgeController.addListener(ContainerType.FAVORITE_APPS, it)
        }
        allAppsRecyclerView?.let { infoBadgeController.addListener(ContainerType.ALL_APPS, it) }
    }

    /**
     * The move-to-desktop zone lives in the horizontal layout; in the vertical layout only the
     * fields are stored.
     */
    fun setWorkspaceViews(workspaceView: WorkspaceView?, workspaceBlurLayerView: WorkspaceBlurLayerView?) {
        this.workspaceView = workspaceView
        this.workspaceBlurLayerView = workspaceBlurLayerView
        val moveToDesktopZone = allAppsAndWidgetView?.findViewById<View>(R.id.move_to_desktop_zone) as? MoveToDesktopZone
        this.workspaceView?.desktopView?.let { moveToDesktopZone?.setDesktopView(it) }
    }

    /**
     * Turns the stored tab name back into a State. An empty value gives ALLAPPS; a name matching
     * no constant makes valueOf throw, which is logged, and also yields ALLAPPS.
     */
    private val lastShownState: State
        get() {
            val lastShownTab = LauncherPrefsKeys.appDrawerDefaultState.getValue(context)
            if (!TextUtils.isEmpty(lastShownTab)) {
                try {
                    return State.valueOf(lastShownTab)
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }
            return State.ALLAPPS
        }

    /**
     * The default state is read from preferences at each call. The shown check makes repeated
     * calls harmless until the drawer is hidden again.
     */
    fun showAppDrawer(animate: Boolean, state: State = lastShownState) {
        if (shown) return    // already shown

        UltTracker.logViewForType(context, UltConst.PageType.APPDRAWER)

        logScrollDirection(scrollType)
        visibility = VISIBLE
        shown = true
        if (animate) {
            // Offsets the drawer by its bottom coordinate, which places it just below the screen
            // when its top is 0, then animates it to 0 over 200 ms.
            translationY = bottom.toFloat()
            val animator = animate()
            animator.setDuration(200)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .translationY(0f)
                    .setListener(ViewAnimatorEndListener(animator))
                    .start()
        } else {
            translationY = 0f
        }
        // Picks the screen name by which layout is present: horizontal when allAppsAndWidgetView
        // exists, vertical otherwise.
        if (allAppsAndWidgetView != null) {
            ScreenName.DRAWER_APP_HORIZONTAL.sendLog()
        } else {
            ScreenName.DRAWER_APP_VERTICAL.sendLog()
        }
        // Workspace long clicks stay blocked while the drawer is up; finishHideAnimation lifts the
        // block.
        workspaceView?.setPreventItemLongClick(true)
        allAppsAndWidgetView?.setState(state)
        workspaceBlurLayerView?.showBlur(animate)
        // One dim-blur ColorDrawable is passed as both backgrounds of the status bar controller.
        ColorDrawable(ContextColorCompat.getColor(context,
                R.color.bg_simple_dim_blur_background)).also {
            systemUIViewController?.setBackgrounds(it, it, animate)
        }
        requestFocus()
    }

    /**
     * Returns the flag instead of View's own visibility walk, so the drawer counts as shown from
     * the start of the show animation until the hide animation begins.
     */
    override fun isShown(): Boolean {
        return shown
    }

    /**
     * Hiding is staged. First the list adapter is dismissed, drag scrolling stops, and any item
     * menu closes. Then the horizontal layout hands AppDrawerVisibilityRunnable to finishEditing,
     * while the vertical layout calls finishHideAnimation once its list has hidden. shown stays
     * true until finishHideAnimation, so calls made before then run these steps again.
     */
    fun hideAppDrawer(animate: Boolean) {
        if (!shown) return  // already hidden
        allAppsAndWidgetView?.appListAdapter?.dismiss()
        allAppsView?.dragController?.stopHorizontalScroll()
        // An open item menu closes and the drawer leaves Editing, as the menu closer does.
        allAppsView?.itemMenuPopup?.let { (it as PopupLayerView.PopupFrame).startDismiss() }
        allAppsManager?.setState(AllAppsState.Idle)
        allAppsView?.finishEditing(AppDrawerVisibilityRunnable(this, animate))
        allAppsNewView?.let { allAppsNewView ->
            val onHidden = { finishHideAnimation(animate) }
            allAppsNewView.visibilityListView?.hideAppsThen(Runnable { onHidden() })
        }
    }

    /**
     * True in hidden-apps mode of the horizontal layout, or while the vertical layout's visibility
     * list is on screen.
     */
    fun isContentVisible(): Boolean {
        return allAppsView?.hiddenAppsMode == true ||
                allAppsNewView?.visibilityListView?.visibility == View.VISIBLE
    }

    /**
     * Always false in the horizontal layout, because allAppsNewView is null there.
     */
    fun isVerticalSearchShown() = allAppsNewView?.findViewById<View>(R.id.scroll)?.visibility == View.VISIBLE

    val isVerticalScroll: Boolean
        get() = scrollType === AppDrawerScrollType.VERTICAL

    /**
     * Marks the first notice-target app with a dot and a badge count of 1, or clears both when
     * visible is false. With no matching item, nothing changes. The vertical branch redraws one
     * adapter row; for example, an item at index 3 is refreshed at position 4.
     */
    fun setNoticeBadgeVisible(visible: Boolean) {
        if (isVerticalScroll) {
            val appsAdapter = allAppsRecyclerView?.appDrawerAdapter ?: return
            val targetItem = appsAdapter.items.firstOrNull {
                it is ApplicationItem && BadgeUtils.isNoticeTarget(it.applicationData.componentName)
            } as? ApplicationItem
            if (targetItem != null) {
                targetItem.setDrawBadgeDot(visible)
                targetItem.setBadgeCount(if (visible) 1 else 0)
                // Adapter positions are offset by one from the item list.
                appsAdapter.notifyItemChanged(appsAdapter.items.indexOf(targetItem) + 1)
            }
        } else {
            // In the horizontal layout, the target is searched in all application items, and all
            // page observers are notified instead of a single row.
            val allAppsView = this.allAppsView ?: return
            val allApps = allAppsView.allApps ?: return
            val targetItem = allApps.allApplicationItems.firstOrNull {
                BadgeUtils.isNoticeTarget(it.componentName)
            } ?: return
            targetItem.setDrawBadgeDot(visible)
            targetItem.setBadgeCount(if (visible) 1 else 0)
            allAppsView.pageAdapter.notifyObservers()
        }
    }

    /**
     * Copies the hidden items into allAppsView and detaches every panel with no children before
     * announcing the data change. It then reapplies the cached click listener to the top-level
     * view of either layout.
     */
    fun refreshItems() {
        allAppsView?.let { allAppsView ->
            allAppsView.hiddenAllApps?.let { allAppsView.hiddenItems = it.allHiddenItems }
            allAppsView.allApps?.let { allApps ->
                allApps.children(Panel::class.java).forEach { panel ->
                    if (panel.childCount == 0) panel.parent.removeChild(panel)
                }
                allAppsView.notifyDataChanged()
            }
        }
        itemClickListener?.run {
            allAppsAndWidgetView?.setOnItemClickListener(this)
            allAppsNewView?.setItemClickListener(this)
        }
    }

    /**
     * Caches all four models even if some are null, but pushes them to views only when all four
     * are present, and only the horizontal layout consumes them.
     */
    fun bindAppData(allApps: AllApps?,
                       hiddenAllApps: HiddenAllApps?,
                       favoriteApps: FavoriteApps?,
                       allAppsManager: AllAppsManager?) {

        this.allApps = allApps
        this.hiddenAllApps = hiddenAllApps
        this.favoriteApps = favoriteApps
        this.allAppsManager = allAppsManager

        if (allApps == null || hiddenAllApps == null || favoriteApps == null || allAppsManager == null) return
        allAppsAndWidgetView?.let { allAppsAndWidgetView ->
            allAppsAndWidgetView.allAppsView?.let { allAppsView ->
                allAppsView.allApps = allApps
                allAppsView.hiddenAllApps = hiddenAllApps
                allAppsView.setUpPageAdapter()
                allAppsView.setAllAppsManager(allAppsManager)
            }
            allAppsAndWidgetView.favoriteAppsView?.let { favoriteAppsView ->
                favoriteAppsView.allApps = allApps
                favoriteAppsView.allAppsManager = allAppsManager
                favoriteAppsView.favoriteApps = favoriteApps
                // This load listener is removed again at the start of each init method, so a
                // discarded favorites view stops getting load events.
                allAppsManager.listeners.listeners.add(favoriteAppsView.allAppsLoadListener)
                favoriteAppsView.addFavoriteAppPopup?.setAllApps(allApps)
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // scrollType was already read from preferences in init, so the first layout matches the
        // saved choice.
        if (isVerticalScroll) initVerticalLayout() else initHorizontalLayout()
    }

    /**
     * Unregisters the old favorites listener, drops all children and inflates the list layout.
     * Because the layout is inflated without a root, its XML layout params are ignored and addView
     * applies FrameLayout's default MATCH_PARENT params. Collaborators are not reattached here;
     * setScrollType does that.
     */
    fun initVerticalLayout() {
        scrollType = AppDrawerScrollType.VERTICAL

        favoriteAppsView?.let { allAppsManager?.listeners?.listeners?.remove(it.allAppsLoadListener) }
        removeAllViews()
        LayoutInflater.from(context).inflate(R.layout.allapps_view_new, null, false).also { addView(it) }.also {
            allAppsNewView = it as? AllAppsNewView
            allAppsRecyclerView = allAppsNewView?.allAppView
            // closeDrawer hides the whole drawer with animation, and setScrollType routes back to
            // this view so the layout can be rebuilt.
            allAppsNewView?.setAppDrawerCallback(object : AppDrawerCallback {
                override fun closeDrawer() {
                    hideAppDrawer(true)
                }

                override fun setScrollType(scrollType: AppDrawerScrollType) {
                    this@AppDrawerRootView.setScrollType(scrollType)
                }
            })
        }
        allAppsAndWidgetView = null
        allAppsView = null
        favoriteAppsView = null
    }

    /**
     * Mirrors initVerticalLayout for the paged layout, and also gives allAppsView a reference back
     * to this root view.
     */
    fun initHorizontalLayout() {
        scrollType = AppDrawerScrollType.HORIZONTAL

        favoriteAppsView?.let { allAppsManager?.listeners?.listeners?.remove(it.allAppsLoadListener) }
        removeAllViews()
        LayoutInflater.from(context).inflate(R.layout.allapps_and_appwidget_view, null, false).also { addView(it) }.also {
            allAppsAndWidgetView = it as? AllAppsAndAppWidgetView
            allAppsView = allAppsAndWidgetView?.allAppsView?.also { allAppsView ->
                allAppsView.setAppDrawerRootView(this@AppDrawerRootView)
            }
            favoriteAppsView = allAppsAndWidgetView?.favoriteAppsView
            allAppsAndWidgetView?.setAppDrawerCallback(object : AppDrawerCallback {
                override fun closeDrawer() {
                    hideAppDrawer(true)
                }

                override fun setScrollType(scrollType: AppDrawerScrollType) {
                    this@AppDrawerRootView.setScrollType(scrollType)
                }
            })
        }
        allAppsNewView = null
        allAppsRecyclerView = null
    }

    /**
     * Only a downward swipe acts, hiding the drawer and reporting the gesture handled. Every other
     * callback returns false and leaves the touch to the children.
     */
    inner class DrawerGestureListener : SwipeCallback {
        private val displayMetrics = resources.displayMetrics
        private val swipeDistanceThreshold =
                (min(
                        (0.1f * displayMetrics.widthPixels).toInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, displayMetrics).toInt()
                )).toFloat()

        override fun onSwipeDown(e1: MotionEvent?, e2: MotionEvent?): Boolean {
            hideAppDrawer(true)
            return true
        }

        override fun onSwipeUp(e1: MotionEvent?, e2: MotionEvent?): Boolean {
            return false
        }

        override fun onSwipeLeft(e1: MotionEvent?, e2: MotionEvent?): Boolean {
            return false
        }

        override fun onSwipeRight(e1: MotionEvent?, e2: MotionEvent?): Boolean {
            return false
        }

        override fun onDoubleTap(e: MotionEvent?): Boolean {
            return false
        }
    }

    /**
     * Each touch reaches the gesture detector before any child. When the detector reports true,
     * this view intercepts, the child receives a cancel, and later events in the gesture come
     * here.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return swipeDetector.gestureDetector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev)
    }

    /**
     * Fades the favorites container in from alpha 0 to 1, then converts matching shortcut items
     * into app entries. Inside with, this.favoriteApps is the view's own list, not the parameter,
     * which only gates entry. The cache lookup uses the PromotionConstants component with flags 0,
     * and a null result skips conversion.
     */
    fun convertFavoriteShortcuts(favoriteApps: FavoriteApps?) {
        if (favoriteApps == null) return
        val favoriteAppsView = this.favoriteAppsView ?: return

        with(favoriteAppsView) {
            favoriteContainer.visibility = View.VISIBLE
            favoriteContainer.alpha = 0f
            MiscUtils.fadeView(favoriteContainer, 1f)

            val componentName = PromotionConstants.yjTopComponent
            val matchingApplicationData: ApplicationData? = LauncherApplication.getInstance().applicationDataCache.get(componentName, 0)

            for (item in this.favoriteApps.children(AbsItem::class.java)) {
                if (item is ShortcutItem) {
                    val needConvertToDrawer = LauncherPrefs.needConvertToDrawer
                    // The preference turns false after the first conversion, so at most one
                    // shortcut is converted, and later calls skip the loop body.
                    if (needConvertToDrawer.getValue(context) && matchingApplicationData != null) {
                        val yahooAppShortcutConverter = YahooAppShortcutConverter()
                        if (yahooAppShortcutConverter.willConvert(context, item)) {
                            yahooAppShortcutConverter.convert(context, item)
                            val instance = LauncherApplication.getInstance()
                            // Only the applicationData and originalIntent fields changed by the
                            // converter are persisted.
                            instance.itemDao.save(item, "applicationData", "originalIntent")
                            needConvertToDrawer.setValue(context, false)
                        }
                    }
                }
            }
            // Runs whether or not anything was converted, so the favorites view redraws from its
            // current list.
            rebuildFavorites()
        }
    }

    /*
  tasks to do when hiding the drawer
   */
    fun finishHideAnimation(animate: Boolean) {
        // In the animated branch, shown clears when the slide starts, and the drawer turns
        // INVISIBLE and notifies showHideCallback when it ends. The immediate branch sets all of
        // this directly and does not call showHideCallback.
        if (animate) {
            animate()
                    .translationY(bottom.toFloat())
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {
                            shown = false
                        }

                        override fun onAnimationEnd(animator: Animator) {
                            visibility = INVISIBLE
                            animator.removeAllListeners()

                            showHideCallback?.closeDrawer()
                        }

                        override fun onAnimationCancel(animator: Animator) {}
                        override fun onAnimationRepeat(animator: Animator) {}
                    })
                    .start()
        } else {
            shown = false
            setTranslationY(bottom.toFloat())
            visibility = INVISIBLE
        }
        // These steps run at once rather than after the animation: workspace long clicks return,
        // the blur fades, the status bar reappears, the horizontal panel collapses or the vertical
        // search clears, and favorites leave edit mode.
        workspaceView?.setPreventItemLongClick(false)
        workspaceBlurLayerView?.hideBlur(animate)
        systemUIViewController?.apply {
            setStatusBarVisible(animate)
        }
        allAppsAndWidgetView?.run {
            appSearchPanel?.hideKeyboard()
            collapse()
        }
        allAppsNewView?.run {
            appSearchPanel?.hideKeyboard()
            clearSearch()
        }
        favoriteAppsView?.run {
            addFavoriteAppPopup?.hide()
            exitEditMode()
        }
    }

    companion object {
        const val NO_FLAGS = 0
    }
}
