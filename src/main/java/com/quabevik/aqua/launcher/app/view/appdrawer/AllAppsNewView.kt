/*
 * Hosts the app drawer screen: onFinishInflate finds the search bar, app grid, visibility list,
 * drag-and-drop list, search panel and progress bar, builds the action menu and inflates a folder
 * detail view. The host then wires in the drag controller, popup layer, view model and callbacks
 * through setters, and each setter forwards its value to the children found at inflation, so the
 * setters only reach those children when called after onFinishInflate. Item menus go through
 * showItemMenu, which builds a balloon menu for system apps, other apps or folders and adds the
 * app's shortcuts. Folder editing opens a popup whose item list follows the view model's items
 * until the popup is dismissed.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.animation.ValueAnimator
import android.content.Context
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.animation.AnimatorValueDispatcher
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.MultiDismissListener
import com.quabevik.aqua.launcher.app.LiveDataObserver2
import com.quabevik.aqua.launcher.app.PackageUpdateManager
import com.quabevik.aqua.launcher.app.view.ActionBarView2.MenuEntry
import com.quabevik.aqua.launcher.app.view.SearchBarView
import com.quabevik.aqua.launcher.app.view.addeditview.ChildViewFactory
import com.quabevik.aqua.launcher.app.view.addeditview.ItemCheckAdapter
import com.quabevik.aqua.launcher.app.view.addeditview.PagerContainerChildView
import com.quabevik.aqua.launcher.app.view.folder.FolderDetailView
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.ApplicationItem
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.view.IconLabelView
import com.quabevik.aqua.launcher.view.PopupLayerView
import com.quabevik.aqua.launcher.view.PopupLayerView.Popup
import com.quabevik.aqua.launcher.view.PopupLayerView.PopupFrame
import com.quabevik.aqua.launcher.view.drag.DragController
import com.quabevik.appwidget.view.DialogClickListener3
import app.dialog.DialogManager
import launcher.appdrawer.menu.AppDrawerMenu
import logging.ErrorLogger
import logging.FolderEditLogger
import app.folder.FolderIconDrawable
import jp.co.weltalin.android.ult.UltConst
import app.popup.BalloonPopupMenu
import app.ui.listeners.RenameDialog
import app.launcher.shortcut.LineShortcutLoader
import touch.EditTextTouchListener
import app.quasalio.UltTracker
import java.util.concurrent.TimeUnit

/**
 * Also acts as a PackageUpdateManager.ItemChangeListener: application changes refresh the search
 * panel's recent apps, and folder changes reach the folder detail popup only while that popup is
 * showing.
 */
class AllAppsNewView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0), PackageUpdateManager.ItemChangeListener {
    @JvmField var allAppsView: AllAppsRecyclerView? = null
    @JvmField var visibilityListView: VisibilityListAppRecyclerView? = null

    @JvmField var dropDragView: DropDragAppRecyclerView? = null
    @JvmField var progressBar: ProgressBar? = null
    @JvmField var appSearchPanel: AppSearchPanel? = null
    @JvmField var folderDetailView: FolderDetailView? = null
    /**
     * Read-only alias that returns the same reference as allAppsView.
     */
    val allAppView: AllAppsRecyclerView?
        get() = allAppsView

    private var appDrawerCallback: AppDrawerCallback? = null
    @JvmField var itemClickListener: OnClickListener? = null
    private var appSearchLaunchingCallback: ApplicationItemActionListener? = null

    @JvmField var pendingFolder: Folder? = null
    var actionMenuBuilder: ActionMenuController? = null
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    var hideAnimator: ValueAnimator? = null
    var showAnimator: ValueAnimator? = null

    @JvmField var activeIndex = -1
    @JvmField var lastPosition = 0
    var hoverIndex = -1
    var selectedIndex = -1
    var isOpening = false
    var isClosing = false
    /**
     * createToggleAnimator starts from whatever value this holds, so a toggle that begins partway
     * picks up from the current progress instead of from 0 or 1.
     */
    var animationProgress = 0f

    /**
     * Holds the result of the latest showItemMenu call; the closers from setMenuCallbacks dismiss
     * it only while it is shown.
     */
    @JvmField var menuPopup: Popup? = null
    @JvmField var folderPopup: Popup? = null
    @JvmField var popupLayerView: PopupLayerView? = null
    var menuItem: AbsItem? = null
    /**
     * Rename dialogs from showFolderRenameDialog are handed to this manager rather than shown
     * directly.
     */
    @JvmField val dialogManager = DialogManager()

    /**
     * Wraps refreshList as a Runnable so it can be passed where a task object is needed.
     */
    @JvmField val refreshRunnable: Runnable = Runnable { refreshList() }

    /**
     * Does nothing while the grid or its adapter is null; otherwise notifyDataSetChanged rebinds
     * every visible item rather than specific positions.
     */
    fun refreshList() {
        allAppsView?.appDrawerAdapter?.let { adapter ->
            adapter.notifyDataSetChanged()
        }
    }

    val horizontalScrollItem = MenuEntry(0, R.string.appdrawer_horizontal_scroll)
    val sortItem = MenuEntry(0, R.string.more_menu_sort)
    val newFolderItem = MenuEntry(0, R.string.new_folder)
    val hideAppsItem = MenuEntry(0, R.string.more_menu_hide_applications)

    /**
     * The flag is read from LauncherPrefsKeys once, when the view is constructed; this entry is
     * not in menuItems, so onFinishInflate does not add it to the action menu.
     */
    var editPlacementItem = MenuEntry(0, R.string.edit_app_placement).apply {
        flag = LauncherPrefsKeys.isMarkNewFeatureAppPlacement
    }

    val gridColumnItem = MenuEntry(0, R.string.more_menu_change_grid_column)

    /**
     * onFinishInflate adds these five entries to the action menu in this order.
     */
    val menuItems = arrayOf(
            horizontalScrollItem,
            newFolderItem,
            hideAppsItem,
            sortItem,
            gridColumnItem
            )

    /**
     * Stores the controller and passes it to the grid, the drop list and the search panel. The
     * panel takes appDrawerCallback as its drag target at this moment, so setAppDrawerCallback has
     * to run first or the panel keeps the earlier value.
     */
    fun setDragController(dragController: DragController?) {
        this.dragController = dragController
        allAppsView?.dragController = dragController
        dropDragView?.setDragController(dragController)
        appSearchPanel?.also { panel ->
            panel.dragController = dragController
            panel.dragTarget = appDrawerCallback
            // Registers the panel with the new controller so it receives drag events; nothing is
            // registered when the controller is null.
            dragController?.addDragListener(panel)
            // The completion callback ignores all three of its arguments.
            panel.dragCompleteCallback = { _, _, _ -> }
        }
    }

    /**
     * The grid and the search panel open the item menu through showItemMenu (a null view shows
     * nothing) and close it only while it is shown; the menu is assumed to be a PopupFrame.
     */
    fun setMenuCallbacks() {
        // Both openers route through showItemMenu, which shows nothing for a null view or a view
        // whose tag is not an AbsItem.
        allAppsView?.menuOpener = { view: View? -> showItemMenu(this, view) }
        allAppsView?.menuCloser = { menuPopup?.takeIf { it.isShown }?.let { (it as PopupFrame).startDismiss() } }
        appSearchPanel?.setMenuOpener { view: View? -> showItemMenu(this, view) }
        appSearchPanel?.setMenuCloser { menuPopup?.takeIf { it.isShown }?.let { (it as PopupFrame).startDismiss() } }
    }

    fun setItemClickListener(listener: OnClickListener?) {
        itemClickListener = listener
    }

    /**
     * Besides passing the layer to the grid and the drop list, this anchors the action menu to the
     * layer and shows it straight away, so calling it before onFinishInflate leaves
     * actionMenuBuilder null and shows no menu.
     */
    fun setPopupLayerView(popupLayerView: PopupLayerView) {
        this.popupLayerView = popupLayerView
        allAppsView?.setPopupLayer(popupLayerView)
        actionMenuBuilder?.also {
            it.anchor = popupLayerView
            it.show()
        }
        dropDragView?.setPopupLayerView(popupLayerView)
    }

    @JvmField var sortOrder: SortBy? = null
    @JvmField var gridColumn: AllAppsGridColumn? = null

    @JvmField val viewChangeListener: ProgressUpdater = ProgressUpdater(this)
    /**
     * Forwards the model to every child and then observes its load status with no lifecycle owner;
     * onDetachedFromWindow removes the observer from whichever model is held at that time.
     */
    fun setAppDrawerViewModel(appDrawerViewModel: AppDrawerViewModel?) {
        viewModel = appDrawerViewModel
        allAppsView?.setApplicationViewModel(viewModel)
        appSearchPanel?.setAppDrawerPanelViewModel(viewModel)
        searchBarView?.setApplicationViewModel(viewModel)
        visibilityListView?.setApplicationViewModel(viewModel)
        dropDragView?.setApplicationViewModel(viewModel)

        // LiveData throws IllegalArgumentException when the same observer is already attached with
        // a lifecycle owner; that case is logged instead of crashing the setter.
        try {
            viewModel?.loadStatus?.observeForever(loadStatusObserver)
        } catch (e: IllegalArgumentException) {
            ErrorLogger.logException(e)
        }
    }

    fun setAppSearchLaunchingCallback(callback: ApplicationItemActionListener?) {
        appSearchLaunchingCallback = callback
    }

    /**
     * Only the grid receives the callback here; the search panel picks it up as its drag target in
     * setDragController.
     */
    fun setAppDrawerCallback(callback: AppDrawerCallback) {
        appDrawerCallback = callback
        allAppsView?.appDrawerCallback = callback
    }

    @JvmField var viewModel: AppDrawerViewModel? = null
    @JvmField var dragController: DragController? = null
    @JvmField var searchBarView: SearchBarView? = null
    /**
     * Registered in setAppDrawerViewModel and removed in onDetachedFromWindow.
     */
    @Suppress("UNCHECKED_CAST")
    private val loadStatusObserver: Observer<AppDrawerViewModel.LoadStatus> = LiveDataObserver2(this, 6) as Observer<AppDrawerViewModel.LoadStatus>

    override fun onItemAdded(item: AbsItem) {
        if (item is ApplicationItem) {
            appSearchPanel?.refreshRecentApps()
        }
    }

    /**
     * A removed folder resets the folder detail popup only while that popup is showing.
     */
    override fun onItemRemoved(item: AbsItem) {
        if (item is ApplicationItem) {
            appSearchPanel?.refreshRecentApps()
        }
        if (item is Folder) {
            folderDetailView?.takeIf { it.isPopupShowing() }?.resetPopup()
        }
    }

    /**
     * An updated folder redraws the folder detail popup only while that popup is showing.
     */
    override fun onItemUpdated(item: AbsItem) {
        if (item is ApplicationItem) {
            appSearchPanel?.refreshRecentApps()
        }
        if (item is Folder) {
            folderDetailView?.takeIf { it.isPopupShowing() }?.refresh()
        }
    }

    /**
     * Removes the forever-observer before detaching, so load updates stop reaching a view that is
     * off screen.
     */
    override fun onDetachedFromWindow() {
        viewModel?.loadStatus?.removeObserver(loadStatusObserver)
        super.onDetachedFromWindow()
    }

    /**
     * The order matters: the search bar is found first because the search panel setup below reads
     * its edit text and action. Listener properties such as menuCallback and searchBarListener are
     * already set by construction when this runs.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        searchBarView = findViewById<SearchBarView>(R.id.action_bar).also {
            it.setSearchBarListener(searchBarListener)
        }
        allAppsView = findViewById<AllAppsRecyclerView?>(R.id.all_apps_view)?.also {
            it.setOnItemClickListener(onItemClickListener)
            // Passing null leaves the grid with no long-click listener.
            it.setOnItemLongClickListener(null)
            it.setOnChangeFolderName(onChangeFolderNameListener)
        }

        visibilityListView = findViewById(R.id.visibility_list_app_view)

        dropDragView = findViewById<DropDragAppRecyclerView>(R.id.drop_drag_app_view)?.also {
            it.setMoveGuideTopView(findViewById(R.id.move_guide_top_view))
        }
        // The bottom guide view is set on the same drop list as the top guide, outside the also
        // block.
        dropDragView?.setMoveGuideBottomView(findViewById(R.id.move_guide_bottom_view))

        // The action menu draws each row with the vertical scroll layout and reports selections to
        // menuCallback.
        actionMenuBuilder = ActionMenuController(context).apply {
            rowLayout = R.layout.menu_vertical_scroll_item
            actionListener = menuCallback

            menuItems.forEach { items.add(it) }
        }

        // Starts invisible.
        progressBar = findViewById<ProgressBar>(R.id.progress_bar).also {
            it.visibility = INVISIBLE
        }

        // The cast throws if the appsearch_panel id resolves to some other view type. Choosing an
        // app runs the launch callback first and then clearSearch.
        appSearchPanel = (findViewById<View>(R.id.appsearch_panel) as AppSearchPanel).also {
            it.setTargetEditText(searchBarView?.getEditText())
            it.setAppSearchPanelCallback(object : AppSearchPanel.ItemCallback {
                override fun onAppItemSelected(view: View, item: ApplicationItem) {
                    appSearchLaunchingCallback?.onItemAction(view, item)
                    clearSearch()
                }
            })
            it.setOnTouchListener(EditTextTouchListener(searchBarView?.getEditText()))
            searchBarView?.setActionSearch(it.actionSearch)
        }

        // Inflated without attaching; if popupLayerView is still null here, the view gets no
        // layout params from a parent.
        folderDetailView = layoutInflater.inflate(R.layout.folder_detail, popupLayerView, false) as FolderDetailView
    }

    /**
     * Animates the search bar back in and hides the view with the scroll id; GONE also takes it
     * out of layout.
     */
    fun clearSearch() {
        searchBarView?.animateIn()
        val scrollView = findViewById<View>(R.id.scroll)
        scrollView.visibility = GONE
    }

    private val searchBarListener: SearchBarView.SearchBarListener = SearchBarListener(this)
    // Item taps go on to the listener the host set through setItemClickListener.
    private val onItemClickListener: OnClickListener = OnClickListener { view -> itemClickListener?.onClick(view) }

    /**
     * The view's tag must be a Folder or the cast throws. Label visibility, title and redraw come
     * first, and then the icon drawable is rebound to the folder.
     */
    fun bindFolderIcon(view: IconLabelView) {
        val folder = view.tag as Folder
        view.setLabelEnabled(folder.isLabelShown)
        view.text = folder.title
        view.invalidate()
        FolderIconDrawable.bindIfFolderIcon(view.iconDrawable, folder)
    }

    private val menuCallback: AllAppsMenuListener = AllAppsMenuListener(this)

    /**
     * The dialog starts with the folder's current title, and the folder goes to both the OK
     * listener and the dismiss listener.
     */
    fun showFolderRenameDialog(folder: Folder) {
        RenameDialog(context).apply {
            initialText = folder.title
            okListener = DialogClickListener3(folder, 6)
            setOnDismissListener(MultiDismissListener(this@AllAppsNewView, folder, 1))
            dialogManager.addDialog(this)
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
        @JvmField
        val ANIMATION_DURATION_MS = TimeUnit.MILLISECONDS.toMillis(30)

        /**
         * Animates from the current animationProgress to 1 when active or to 0 when not; for
         * example, progress 0.4 with isActive false runs 0.4 to 0 with deceleration. The animator
         * is returned unstarted and no duration is set here, so ValueAnimator's default applies
         * unless the caller sets one.
         */
        fun createToggleAnimator(allAppsNewView: AllAppsNewView, isActive: Boolean): ValueAnimator {
            val animator = ValueAnimator.ofFloat(allAppsNewView.animationProgress, if (isActive) 1f else 0f)
            animator.interpolator = DecelerateInterpolator()
            animator.addUpdateListener(AnimatorValueDispatcher(allAppsNewView, 2))
            animator.addListener(CopyPanelConfirmListener(isActive, allAppsNewView))
            return animator
        }

        /**
         * Does nothing for a null view or a tag that is not an AbsItem. Otherwise the view is
         * hidden, menuItem is recorded and a menu is chosen: APP_INFO and HIDE_APP for system
         * apps, AppDrawerMenu items for other apps, and RENAME and UNFOLD for folders. Any other
         * AbsItem is still hidden and recorded, but menuPopup stays unchanged.
         */
        fun showItemMenu(allAppsNewView: AllAppsNewView, view: View?) {
            val item = view?.tag as? AbsItem
            if (item != null && view != null) {
                // render shortcuts menu
                var shortcutInfos: List<ShortcutInfo> = emptyList()
                // Null when the tag is not an ApplicationItem or has no component, and then the
                // shortcut list stays empty.
                val packageName = (view.tag as? ApplicationItem)?.componentName?.packageName
                if (packageName != null) {
                    shortcutInfos = LineShortcutLoader(allAppsNewView.context).queryShortcuts(packageName)
                }

                // INVISIBLE keeps the icon's space in the layout while the menu is anchored to it.
                view.visibility = View.INVISIBLE
                allAppsNewView.menuItem = item
                if (item is ApplicationItem) {
                    if(item.isSystemApplication) {
                        // menuPopup receives what showAnchored returns, and a null result is never
                        // shown.
                        allAppsNewView.menuPopup = view.context?.let { context ->
                            BalloonPopupMenu(context).also {
                                MenuItem.addToMenu(it, MenuItem.APP_INFO, MenuItem.HIDE_APP)
                                if (shortcutInfos.isNotEmpty()) {
                                    // LauncherApps is looked up once for all shortcuts, and each
                                    // icon is badged at the screen's density.
                                    val launcherApps =
                                        context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
                                    val iconDpi =
                                        context.resources.displayMetrics.densityDpi
                                    for (shortcutInfo in shortcutInfos) {
                                        val icon =
                                            launcherApps.getShortcutBadgedIconDrawable(
                                                shortcutInfo,
                                                iconDpi
                                            )
                                        it.add(
                                            shortcutInfo.id,
                                            icon,
                                            shortcutInfo.shortLabel
                                        )
                                    }
                                }
                            }
                                    .showAnchored(
                                            allAppsNewView.popupLayerView,
                                            view,
                                            0,
                                            true,
                                            allAppsNewView.addMenuListener
                                    )
                                    ?.also { popup -> (popup as PopupFrame).show() }
                        }
                    } else {
                        // The !! throws if setPopupLayerView has not run yet. In this branch the
                        // popup layer and the listener come from AppDrawerMenu rather than from
                        // this view.
                        allAppsNewView.menuPopup = AppDrawerMenu(
                                allAppsNewView.popupLayerView!!,
                                allAppsNewView.addMenuListener
                        )
                                .let { menuHandler ->
                                    BalloonPopupMenu(view.context)
                                            .also {
                                                MenuItem.addToMenu(it, *AppDrawerMenu.menuItems)
                                                if (shortcutInfos.isNotEmpty()) {
                                                    for (shortcutInfo in shortcutInfos) {
                                                        // The service is looked up again for each shortcut,
                                                        // and the icon is null if that lookup or the cast
                                                        // fails; add still receives it.
                                                        val icon = view.context
                                                            ?.getSystemService(Context.LAUNCHER_APPS_SERVICE)
                                                            ?.let { it as? LauncherApps }
                                                            ?.getShortcutBadgedIconDrawable(shortcutInfo, view.context.resources.displayMetrics.densityDpi)
                                                        it.add(shortcutInfo.id, icon, shortcutInfo.shortLabel)
                                                    }
                                                }
                                            }
                                            .showAnchored(
                                                    menuHandler.popupLayer,
                                                    view,
                                                    0,
                                                    true,
                                                    menuHandler.addMenuListener
                                            )
                                            ?.also { popup -> (popup as PopupFrame).show() }
                                }
                    }

                }
                // Folder menus get no shortcut entries, even though the shortcut query above runs
                // for every item.
                if (item is Folder) {
                    allAppsNewView.menuPopup = BalloonPopupMenu(allAppsNewView.context)
                            .also { MenuItem.addToMenu(it, MenuItem.RENAME, MenuItem.UNFOLD) }
                            .showAnchored(
                                    allAppsNewView.popupLayerView,
                                    view,
                                    0,
                                    true,
                                    allAppsNewView.addMenuListener
                            )
                            ?.also { popup -> (popup as PopupFrame).show() }
                }
            }
        }
    }

    /**
     * Switches the drawer to horizontal scrolling through the callback and then logs the click.
     */
    val onSwitchAction: () -> Unit = {
        appDrawerCallback?.setScrollType(AppDrawerScrollType.HORIZONTAL)
        UltTracker.logClickWithDefaults(context, UltConst.PageType.APPDRAWER, UltConst.Sec.VERTICAL_DRAWER_MENU, UltConst.Slk.HORIZONTAL_DRAWER)
    }

    private val onChangeFolderNameListener: (Folder) -> Unit = { folder ->
        showFolderRenameDialog(folder)
    }

    /**
     * Used by the system-app and folder menus in showItemMenu.
     */
    private val addMenuListener: AddMenuListener = AddMenuListener(this, context)

    /**
     * Clears pendingFolder before opening the editor, so dismissing this editor never removes a
     * folder; when editing finishes, the folder icon is rebound.
     */
    fun onFolderClick(view: IconLabelView, popup: View) {
        folderDetailView?.resetPopup()
        val folder = view.tag as Folder
        pendingFolder = null
        showFolderDetail(folder, { bindFolderIcon(view) }, true)
    }

    /**
     * The page type follows isEdit. The infos list is filled by FolderItemsObserver from the view
     * model's items and is shared with the adapter, and that observer lives until the popup is
     * dismissed, or is dropped at once if no popup could be made.
     */
    fun showFolderDetail(folder: Folder, onDone: () -> Unit, isEdit:Boolean) {
        var pageType = if (isEdit) UltConst.PageType.APP_FOLDER_EDIT_APP_DRAWER else UltConst.PageType.APP_FOLDER_CREATE_APP_DRAWER
        val infos = ArrayList<AbsItem>()
        val itemsLiveData = viewModel?.items
        val itemsObserver = FolderItemsObserver(folder, infos, 0)
        // observeForever delivers the current value right away if the LiveData already holds one,
        // so infos can be filled before the adapter is built.
        itemsLiveData?.observeForever(itemsObserver)

        val adapter = ItemCheckAdapter(context, folder, infos, true)
        adapter.limitItems = true

        // The page view is logged even when no popup ends up being created.
        var ultLogger = FolderEditLogger(pageType)
        ultLogger.logPageView(context)

        val contextMenuInfo = EditFolderCallback(this, ultLogger, folder, adapter, onDone)
        val visibilityListener = Runnable { ultLogger.logSearch(context) }

        val view = ChildViewFactory.createChildView(
            context,
            adapter,
            true,
            true, contextMenuInfo, null, visibilityListener
        )
        view.background = ContextCompat.getDrawable(
            context,
            R.drawable.add_popup_pages_bg
        )

        // Fills the popup layer except for an equal margin on every side, centered.
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        val margin =
            resources.getDimensionPixelSize(R.dimen.add_folder_popup_content_margin)
        layoutParams.setMargins(margin, margin, margin, margin)
        layoutParams.gravity = Gravity.CENTER
        view.layoutParams = layoutParams

        // Once the show animation ends, a PagerContainerChildView reloads and is told its page is
        // shown; other view types get nothing.
        val animationListener: Animation.AnimationListener = object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }
            override fun onAnimationEnd(animation: Animation) {
                if (view is PagerContainerChildView) {
                    view.reload()
                    view.onPageShown()
                }
            }
            override fun onAnimationRepeat(animation: Animation) {        }
        }

        // createPopup is skipped when popupLayerView is null, which leaves folderPopup null.
        folderPopup = popupLayerView?.createPopup(view)?.also { popup ->
            val frame = popup as PopupFrame
            frame.setBackgroundColor(
                ContextCompat.getColor(context, R.color.bg_simple_dim_window_background)
            )
            frame.outsideTouchMode = 2
            frame.listeners.add(object : PopupLayerView.PopupListener {
                override fun onDismiss() {
                    itemsLiveData?.removeObserver(itemsObserver)
                }

                override fun onDismissStart() {
                }

                override fun onShow() {
                }

                // When a pending folder exists, it is removed from the grid, the item menu is
                // closed and the view model drops it if empty; clearing the field afterwards makes
                // this happen once per pending folder.
                override fun onDismissing(animated: Boolean) {
                    pendingFolder?.also { folder ->
                        allAppsView?.also {
                            it.removeItem(folder)
                            it.menuCloser.invoke()
                        }
                        viewModel?.removeEmptyFolder(folder)
                    }
                    pendingFolder = null
                }
            })
            frame.setInAnimation(
                AnimationUtils.loadAnimation(context, R.anim.desktop_item_popup_show_ani),
                animationListener
            )
            frame.setOutAnimation(
                AnimationUtils.loadAnimation(context, R.anim.desktop_item_popup_dismiss_ani),
                null
            )
            frame.show()
        }
        // With no popup, onDismiss never fires, so the items observer is removed here instead.
        if (folderPopup == null) {
            itemsLiveData?.removeObserver(itemsObserver)
        }
    }
}
