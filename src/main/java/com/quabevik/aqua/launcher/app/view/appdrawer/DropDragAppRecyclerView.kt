/*
 * Shows the app drawer's grid of apps and folders and acts as the target for drags inside it. A
 * long press starts a drag through the drag controller. Each hover move updates hoverState and
 * re-arms an alarm; when the alarm fires, the grid either marks the icon under the finger or
 * slides items aside to open a gap. A drop onto an app makes a new folder holding both items, a
 * drop onto a folder moves an app into it, and any other drop reorders the adapter's list. Until
 * setApplicationViewModel and setDragController run, appAdapter and dragController stay null and
 * the drag and list code does nothing.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import logging.ErrorLogger
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LightingColorFilter
import android.graphics.Rect
import android.graphics.drawable.TransitionDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.fenrevio.icons.IconUtils
import com.quabevik.aqua.launcher.app.Alarm
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.appwidget.SearchBarViewStatus
import com.quabevik.aqua.launcher.app.view.addeditview.ChildViewFactory
import com.quabevik.aqua.launcher.app.view.addeditview.ItemCheckAdapter
import com.quabevik.aqua.launcher.app.view.folder.FolderDetailView
import com.quabevik.aqua.launcher.app.LiveDataObserver
import com.quabevik.aqua.launcher.app.ObserverDispatcher
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AbsItemContainer
import com.quabevik.aqua.launcher.model.ApplicationItem
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.view.IconLabelView
import com.quabevik.aqua.launcher.view.PopupLayerView
import com.quabevik.aqua.launcher.view.ViewUtils
import com.quabevik.aqua.launcher.view.drag.DragController
import com.quabevik.aqua.launcher.view.drag.DragEventListener
import com.quabevik.aqua.launcher.view.drag.DragOperation
import com.quabevik.aqua.launcher.view.drag.DragStateListener
import com.quabevik.aqua.launcher.view.drag.DragOutlineView
import com.quabevik.aqua.launcher.view.drag.DropCellHighlighter
import com.quabevik.aqua.launcher.view.drag.DropTarget
import com.quabevik.aqua.launcher.view.drag.DropTargetListener
import confirm.UnsavedChangesDialog
import app.dialog.DialogManager
import app.folder.FolderItemMover
import com.quabevik.appwidget.view.DialogClickListener3
import app.folder.FolderBackgroundAnimator
import app.folder.FolderIconDrawable
import app.popup.BalloonPopupMenu
import app.ui.listeners.RenameDialog
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * One instance is the drop target, the drop-target listener and the drag event listener at once,
 * so it sees a drag from long press to drop; the defStyle passed to RecyclerView is 0.
 */
class DropDragAppRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs, 0),
    DropTarget, DropTargetListener, DragEventListener {

    /**
     * position is the adapter position under the drag, with -1 or null meaning none. isOverItem is
     * true when the drag view's center lies inside a tagged child, so a drop there merges into
     * that item instead of shifting items.
     */
    inner class HoverState(var position: Int? = -1, var isOverItem: Boolean = false)

    /**
     * Direction scrollByMoveGuide scrolls while a move guide is visible; NONE makes it do nothing.
     */
    enum class ScrollStatus {
        UP,
        DOWN,
        NONE
    }

    /**
     * Set by drop when the destination is neither an app nor a folder, including null; onDragLeave
     * then runs resetDragState once and clears it.
     */
    var pendingReset: Boolean = false
    var isDragging: Boolean = false
    /**
     * Set by startScrollTo and cleared only in notifyDrop. While it is true, the alarm callback
     * returns at once and canAcceptDrop refuses drops.
     */
    var isScrolling: Boolean = false
    @JvmField var moveGuideTopView: View? = null
    @JvmField var moveGuideBottomView: View? = null

    @JvmField var appAdapter: AppDrawerRecyclerAdapter? = null
    @JvmField var viewModel: AppDrawerViewModel? = null

    var iconCallback: IconLabelView.IconResizeAnimator? = null

    @JvmField var dragController: DragController? = null
    var currentDragObject: DragOperation? = null
    var folderMenuPopup: PopupLayerView.Popup? = null
    var selectedFolder: Folder? = null
    @JvmField var folderDetailView: FolderDetailView? = null
    var popupLayer: PopupLayerView? = null
    @JvmField var folderEditPopup: PopupLayerView.Popup? = null

    /**
     * The last smooth-scroll targets. scrollByMoveGuide starts a new scroll only when its target
     * differs from these; resetScrollStatus sets both back to -1.
     */
    var lastScrollDownPosition: Int = -1
    var lastScrollUpPosition: Int = -1
    /**
     * Adapter position where the long press began. findDropPosition falls back to it when no child
     * lies under the drag point.
     */
    var dragStartPosition: Int? = -1
    /**
     * Position the drop goes to. It is copied from hoverState when the alarm fires or when the
     * drag enters.
     */
    var dropPosition: Int? = -1
    val confirmDialogHelper = UnsavedChangesDialog(10)
    @Suppress("UNCHECKED_CAST")
    val searchBarStatusObserver: Observer<SearchBarViewStatus> = ObserverDispatcher(this, 9) as Observer<SearchBarViewStatus>
    @Suppress("UNCHECKED_CAST")
    val appListObserver: Observer<List<AbsItem>> = LiveDataObserver(this, 3) as Observer<List<AbsItem>>

    /**
     * Runs HOVER_DELAY_MS after the hover position last changed. Over an item, it builds the
     * icon's bounds in parent coordinates and posts a task with them. Elsewhere, it slides the
     * views toward the hover position and rebinds every item when the slide ends.
     */
    val onAlarmListener: Alarm.OnAlarmListener = object : Alarm.OnAlarmListener {
        override fun onAlarm(alarm: Alarm) {
            if (isScrolling)
                return

            postRefresh()

            // Fixes the drop target to the position that stayed still for the whole delay.
            dropPosition = hoverState.position
            if (hoverState.isOverItem) {
                (getViewAt(dropPosition) as? IconLabelView)?.let {
                    val rect = Rect()
                    val position = IntArray(2)
                    // Example: a view offset (100, 40) in its parent with icon bounds starting at
                    // (10, 8), size 48x48, gives rect (110, 48, 158, 96); inset(-5, -5) then grows
                    // it to (105, 43, 163, 101).
                    ViewUtils.getOffsetInView(it, it.parent as? View, position)
                    val innerIconBounds = it.iconBounds
                    val left = position[0] + innerIconBounds.left
                    val top = position[1] + innerIconBounds.top
                    val right = position[0] + innerIconBounds.left + innerIconBounds.width()
                    val bottom = position[1] + innerIconBounds.top + innerIconBounds.height()
                    rect.set(left, top, right, bottom)
                    rect.inset(-5, -5)
                    post(androidx.room.u_2(this@DropDragAppRecyclerView, rect, it, 2))
                }
            } else {
                val onEnd = Action {
                    notifyAdapterChanged()
                }
                animateItemMove(hoverState.position, onEnd)
                // Posted so the highlight and folder-frame drawers in dispatchDraw repaint after
                // the move starts.
                post {
                    this@DropDragAppRecyclerView.invalidate()
                }
            }
        }
    }

    var hoverState = HoverState()
    /**
     * The alarm is wired to onAlarmListener when built. onDragOver and onDragEnter2 arm it; drop,
     * resetDragState, showDropHighlight and startScrollTo cancel it.
     */
    val alarm = Alarm().also { it.onAlarmListener = onAlarmListener }
    val folderMenuListener = FolderMenuListener(this)
    var isIdle: Boolean = true
    val dragMoveListener = DragStartTouchListener(this)
    /**
     * Returns true, so the long press is consumed. A Folder gets a balloon menu with rename and
     * unfold. Any item whose parent is not a Folder also starts a drag from its position, so a
     * top-level folder gets both the menu and the drag.
     */
    val onItemLongClickListener = { view: View, absItem: AbsItem, position: Int ->
        isIdle = false
        if (absItem is Folder) {
            selectedFolder = absItem
            val popupMenu = BalloonPopupMenu(context).apply {
                MenuItem.addToMenu(this, MenuItem.RENAME, MenuItem.UNFOLD)
            }
            folderMenuPopup = popupMenu.showAnchored(popupLayer, view, 0, true, folderMenuListener)
        }
        if (absItem.parent !is Folder) {
            dragStartPosition = position
            // An IllegalArgumentException from starting the drag or rebinding is only logged, so
            // the lambda still returns true.
            try {
                dragController?.startDragFromView(view, this, absItem)
                appAdapter?.notifyItemChanged(position)
            } catch (e: IllegalArgumentException) {
                ErrorLogger.logException(e)
            }
        }
        true
    }
    /**
     * Yields null when no holder is bound at that position, such as an off-screen item, or when
     * the lookup throws.
     */
    val viewByPosition = { position: Int ->
        var view: View? = null
        try {
            view = findViewHolderForAdapterPosition(position)?.itemView
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
        view
    }

    /**
     * Does nothing while the folder popup is already showing. Otherwise it registers the detail
     * view as a drop target and horizontal scroll listener before opening it, so items can be
     * dragged into the open folder.
     */
    val onFolderClickListener = { view: IconLabelView ->
        if (folderDetailView?.isPopupShowing() != true) {
            folderDetailView?.setDragController(dragController)
            dragController?.addDropTarget(folderDetailView as? DropTarget)
            dragController?.addHorizontalScrollListener(folderDetailView as? DragStateListener)
            folderDetailView?.setPopupLayer(popupLayer)
            folderDetailView?.setAllappsManager(viewModel?.allAppsManager)
            folderDetailView?.setOnEditButtonClickListener { v -> showFolderEditPopup(this, view, v) }
            folderDetailView?.setOnNameViewClickListener { (view.tag as? Folder)?.let { showRenameFolderDialog(it) } }
            // Undoes the wiring above once the folder closes, then redraws the folder icon.
            folderDetailView?.setOnDismissListener {
                dragController?.removeDropTarget(folderDetailView as? DropTarget)
                dragController?.removeHorizontalScrollListener(folderDetailView as? DragStateListener)
                updateFolderIcon(view)
            }
            folderDetailView?.openFolder(view, false, true)
        }
    }

    val dialogManager = DialogManager()
    var scrollStatus: ScrollStatus = ScrollStatus.NONE
    /**
     * Installed as the controller's vertical scroll listener in setDragController.
     */
    val dragVerticalScroller = DropDragCallback(this)

    var dropHighlightDrawer: DropCellHighlighter? = null
    var folderHoverDrawer: FolderBackgroundAnimator? = null

    /**
     * Adapts a lambda to Animator.AnimatorListener and calls it only from onAnimationEnd.
     * animateItemMove also calls onAnimationEnd directly, with a dummy ValueAnimator, when no view
     * was on screen.
     */
    class Action(private val callback: () -> Unit) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            callback()
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }

    }

    init {
        // Five columns.
        layoutManager = ScrollingGridLayoutManager(context, 5)
        dropHighlightDrawer = DropCellHighlighter(this)
        folderHoverDrawer = FolderBackgroundAnimator(this)
        // A limit of 0 for view type 0 means holders of that type are never kept in the pool, so
        // each holder that scrolls in is created fresh.
        recycledViewPool.setMaxRecycledViews(0, 0)
    }

    /**
     * A LightingColorFilter with an add of 0 multiplies each channel of the drag view by the
     * secondary color. The background transition has zero duration, and any pending hover alarm is
     * dropped.
     */
    fun showDropHighlight(dragView: DragOutlineView?) {
        dragView?.setColorFilter(LightingColorFilter(ContextCompat.getColor(context, R.color.secondary), 0))
        (background as? TransitionDrawable)?.startTransition(0)
        alarm.cancelAlarm()
        postRefresh()
    }

    // Keeps scrolling while one of the move guides is shown, otherwise clears the scroll state.
    fun scrollByMoveGuide() {
        val isGuideVisible = moveGuideTopView?.visibility == View.VISIBLE ||
                moveGuideBottomView?.visibility == View.VISIBLE
        if (!isGuideVisible) {
            resetScrollStatus()
        } else {
            when (scrollStatus) {
                // Example: with 40 items, getLastPosition is 39. The first DOWN call scrolls to 39
                // and records it, and later calls do nothing until the item count changes.
                ScrollStatus.DOWN -> if (getLastPosition() != lastScrollDownPosition) {
                    lastScrollDownPosition = getLastPosition()
                    startScrollTo(lastScrollDownPosition)
                }
                // UP always targets position 0; recording 0 blocks repeated scrolls until
                // resetScrollStatus.
                ScrollStatus.UP -> if (lastScrollUpPosition != 0) {
                    lastScrollUpPosition = 0
                    startScrollTo(0)
                }
                else -> {
                }
            }
        }
    }

    /**
     * The -1 values let the next guide hover start a scroll again.
     */
    fun resetScrollStatus() {
        scrollStatus = ScrollStatus.NONE
        lastScrollDownPosition = -1
        lastScrollUpPosition = -1
    }

    /**
     * Has an effect only while the layout manager is the ScrollingGridLayoutManager set in init.
     */
    fun setGridScrollEnabled(enabled: Boolean) {
        (layoutManager as? ScrollingGridLayoutManager)?.apply {
            this.scrollEnabled = enabled
        }
    }

    /**
     * The dialog starts from the folder's current title and is queued through dialogManager rather
     * than shown directly.
     */
    fun showRenameFolderDialog(folder: Folder) {
        val dialog = RenameDialog(context)
        dialog.initialText = folder.title
        dialog.okListener = DialogClickListener3(folder, 6)
        dialog.setOnDismissListener(FolderDialogDismissListener(this, folder))
        dialogManager.addDialog(dialog)
    }

    /**
     * Uses the drag's target point. Over a gap between cells it returns dragStartPosition, or -1
     * when that is null.
     */
    fun findDropPosition(dragObject: DragOperation): Int {
        val view = findChildViewUnder(dragObject.targetX.toFloat(), dragObject.targetY.toFloat())
        return if (view == null) dragStartPosition ?: -1 else getChildAdapterPosition(view)
    }

    /**
     * Null and -1 both mean no position. findViewByPosition sees only laid-out views, so
     * off-screen positions also give null.
     */
    fun getViewAt(position: Int?): View? {
        if (position !== null && position != -1)
            return layoutManager?.findViewByPosition(position)
        return null
    }

    /**
     * Runs the action at once if the view is hidden or nothing changed; otherwise it shows the
     * dialog and returns, and the action runs only through the dialog's third callback. Because ||
     * short-circuits, initialItems[i] is read only when both lists are the same size. Example:
     * initial [A, B, F] and current [B, A, F] differ by id at index 0, so the dialog shows.
     */
    fun confirmIfChanged(action: Runnable) {
        var requestEditFlow = true
        if (visibility == View.VISIBLE) {
            val adapter = appAdapter
            if (adapter != null) {
                requestEditFlow =
                    adapter.items.size != adapter.initialItems.size || adapter.items.filterIndexed { i, it ->
                        val model = adapter.initialItems[i]
                        model.id != it.id || (model is Folder && adapter.isFolderChanged(
                            model
                        ))
                    }.isNotEmpty()
            }
            if (requestEditFlow) {
                // Saving stores the arrangement; discarding rolls changed folders back.
                confirmDialogHelper.show(context, Runnable { removeUnfolderedItems() },
                    AppDrawerTask(this, 2),
                    androidx.room.t_2(this, action, 12)
                )
                return
            }
        }
        action.run()
    }

    /**
     * Posted, so the task runs after the current message rather than inside the caller.
     */
    fun postRefresh() {
        post(AppDrawerTask(this, 0))
    }

    fun getAppCount(): Int {
        return appAdapter?.itemCount ?: 0
    }

    /**
     * Never negative: an empty or missing adapter gives 0.
     */
    fun getLastPosition(): Int {
        return if (getAppCount() == 0) 0 else getAppCount() - 1
    }

    fun notifyAdapterChanged() {
        appAdapter?.notifyDataSetChanged()
    }

    /**
     * Moves the adapter's insert position to the target, then slides the on-screen views in
     * between with ViewPropertyAnimator. The listener goes on the last on-screen view in loop
     * order. It returns without calling the listener when the target is null, equals the current
     * insert position, the adapter is missing, or the insert position is -1, so callers' end
     * actions do not run in those cases.
     */
    fun animateItemMove(animaToIndex: Int?, onAnimationEnd: Animator.AnimatorListener?) {
        val fromIndex: Int
        if (animaToIndex == null) return

        val oldAdapter = appAdapter
        val animaFromIndex = oldAdapter?.insertPosition
        if (animaFromIndex == animaToIndex)
            return

        appAdapter?.setInsertPosition(animaToIndex)
        val newAdapter = appAdapter ?: return
        var lastPendingView: View? = null
        val movingPosition = newAdapter.insertPosition
        if (movingPosition != -1) {
            // The previous insert position is the starting index; removedPosition is used only
            // when that is null.
            fromIndex = animaFromIndex ?: newAdapter.removedPosition
            val minIndex = Math.min(fromIndex, movingPosition!!)
            val maxIndex = Math.max(fromIndex, movingPosition)

            if (movingPosition >= fromIndex) {
                // Each view between the two positions slides onto its predecessor's place.
                for (i in minIndex..maxIndex) {
                    val previousView = viewByPosition(i - 1)
                    if (previousView != null)
                        viewByPosition(i)?.animate()?.x(previousView.x)?.y(previousView.y)?.start()
                    if (viewByPosition(i) !== null)
                        lastPendingView = viewByPosition(i)
                }
                if (lastPendingView != null)
                    lastPendingView.animate()?.setListener(onAnimationEnd)
                else
                    onAnimationEnd?.onAnimationEnd(ValueAnimator.ofInt(0))
            } else {
                // Each view between the two positions slides onto its successor's place.
                for (i in maxIndex downTo minIndex) {
                    val nextView = viewByPosition(i + 1)
                    if (nextView != null)
                        viewByPosition(i)?.animate()?.x(nextView.x)?.y(nextView.y)?.start()
                    if (viewByPosition(i) !== null)
                        lastPendingView = viewByPosition(i)
                }
                if (lastPendingView != null)
                    lastPendingView.animate()?.setListener(onAnimationEnd)
                else
                    onAnimationEnd?.onAnimationEnd(ValueAnimator.ofInt(0))
            }
        }
    }

    /**
     * Called at the end of the drop animations, from onDragMoved, and from onDragLeave when
     * pendingReset is set. Every item is rebound, so the gap and removed slot vanish together.
     */
    fun resetDragState() {
        alarm.cancelAlarm()
        appAdapter?.resetRemovedPosition()

        notifyAdapterChanged()
        postRefresh()

        hoverState = HoverState()
        dropPosition = -1
        hoverState = HoverState()
        currentDragObject = null
    }

    /**
     * Deletes each item in adapter.folders from the item DAO and from the adapter's list, then
     * rearranges the panels from the remaining list.
     */
    fun removeUnfolderedItems() {
        val adapter = appAdapter ?: return
        val model = viewModel ?: return

        val context = context
        val listApps = adapter.items
        val listUnFolder = adapter.folders
        val dao = LauncherApplication.Companion.getInstance().getItemDao()

        for (item in listUnFolder) {
            dao.delete(item)
            listApps.remove(item)
        }

        model.arrangePanels(context, listApps)
    }

    /**
     * Only the first call of a scroll freezes the hover position as the insert position and stops
     * the alarm; later calls only retarget the smooth scroll.
     */
    fun startScrollTo(position: Int) {
        if (!isScrolling) {
            alarm.cancelAlarm()
            isScrolling = true
            appAdapter?.setInsertPosition(hoverState.position)
            postRefresh()
            invalidate()
        }
        smoothScrollToPosition(position)
    }

    /**
     * The view's tag must be a Folder, since the cast throws otherwise.
     */
    fun updateFolderIcon(vIconLabelView: IconLabelView) {
        val dummyFolder = vIconLabelView.tag as Folder
        vIconLabelView.setLabelEnabled(dummyFolder.isLabelShown)
        vIconLabelView.text = dummyFolder.title
        vIconLabelView.invalidate()
        FolderIconDrawable.bindIfFolderIcon(vIconLabelView.iconDrawable, dummyFolder)
    }

    /**
     * Each call builds a new adapter and wires the click listeners before attaching it. The
     * observers use observeForever, so they are not tied to a lifecycle and are removed in
     * onDetachedFromWindow. LiveData throws IllegalArgumentException when an observer is already
     * added with a lifecycle owner; that case is only logged.
     */
    fun setApplicationViewModel(model: AppDrawerViewModel?) {
        viewModel = model
        appAdapter =
            AppDrawerRecyclerAdapter(context).apply {
                onItemLongClickListener = this@DropDragAppRecyclerView.onItemLongClickListener
                onFolderClickListener = this@DropDragAppRecyclerView.onFolderClickListener
            }
        adapter = appAdapter
        try {
            viewModel?.let {
                it.searchBarStatus.observeForever(searchBarStatusObserver)
                it.items.observeForever(appListObserver)
            }
        } catch (e: java.lang.IllegalArgumentException) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * A null controller is ignored. Otherwise this view registers as drop target, vertical scroll
     * listener and drag listener before the field is stored.
     */
    fun setDragController(dragController: DragController?) {
        dragController ?: return

        dragController.addDropTarget(this)
        dragController.verticalScrollListener = dragVerticalScroller
        dragController.addDragListener(this)
        this.dragController = dragController
    }

    fun setMoveGuideBottomView(view: View?) {
        moveGuideBottomView = view
    }

    fun setMoveGuideTopView(view: View?) {
        moveGuideTopView = view
    }

    fun setPopupLayerView(popupLayer: PopupLayerView) {
        this.popupLayer = popupLayer
    }

    /**
     * Any drag over this view counts as over it.
     */
    override fun isDragOver(dragOperation: DragOperation?): Boolean {
        return true
    }

    /**
     * The drop highlight and folder frames are drawn after the children, so they appear on top.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)


        dropHighlightDrawer?.drawCells(canvas)
        folderHoverDrawer?.drawFrames(canvas)
    }

    override val dropTargetView: View
        get() = this

    override fun onDropEnd() {}

    /**
     * The destination comes from dropPosition, set by the alarm or onDragEnter2. After the branch,
     * the glow view gets the window rectangle of the view at the drop position.
     */
    override fun drop(dragOperation: DragOperation?) {
        try {
            alarm.cancelAlarm()
            postRefresh()

            val dest = appAdapter?.getItemAt(dropPosition!!)
            val dragObject = dragOperation ?: return
            val src = dragObject.dragObject as? AbsItem ?: return
            val glowView = dragObject.dragView

            // True for any destination that is not an app or folder, including null.
            pendingReset = !(dest is ApplicationItem || dest is Folder)

            if (dest is ApplicationItem) {
                // Dropped onto an app: both apps go into a new folder at the app's place.
                val dropIndex = dropPosition
                val newFolder = Folder().apply {
                    title = context.getString(R.string.new_folder)
                    bgIcon = IconUtils.defaultFolderBgIcon()
                }

                // If the destination sits in a Panel, the new folder takes its index there and the
                // app is removed from the panel. Otherwise the view model finds or creates a panel
                // for the folder.
                val panel: AbsItemContainer? = (dest.parent as? Panel)?.also {
                    it.addChildAt(newFolder, it.indexOfChild(dest))
                    it.removeChild(dest)
                } ?: viewModel?.findOrCreatePanel(context, newFolder)

                LauncherApplication.Companion.getInstance().getItemDao().run {
                    save(panel)
                    save(newFolder)
                }

                FolderItemMover().moveItems(newFolder, listOf(src, dest))

                // Finds the destination's position by id, so its on-screen view can show the
                // folder icon before the list is rebuilt.
                val findPosition = appAdapter?.let {
                    for (i in 0..it.itemCount)
                        when (it.getItemAt(i)?.id) {
                            dest.id -> return@let i
                        }
                    return@let -1
                } ?: -1

                if (findPosition != -1) {
                    (viewByPosition(findPosition) as? IconLabelView)?.run {
                        setIcon(FolderIconDrawable(this@DropDragAppRecyclerView.context).apply {
                            attachFolder(newFolder)
                        })
                        text = newFolder.title
                        tag = newFolder
                        invalidate()
                    }
                }

                // When the slide ends, the list is rebuilt with the new folder at dropIndex and
                // both source and destination removed elsewhere. Example: [A, B, C, D] with D
                // dropped onto B at index 1 becomes [A, folder, C].
                animateItemMove(appAdapter?.itemCount,
                    Action {
                        appAdapter?.run {
                            val apps = ArrayList<AbsItem>()
                            for (i in 0 until this.itemCount) {
                                if (dropIndex == null || i != dropIndex) {
                                    val item = this.getItemAt(i)
                                    if (item != null && item.id != src.id && item.id != dest.id)
                                        apps.add(item)
                                } else
                                    apps.add(newFolder)
                            }
                            this.resetRemovedPosition()
                            this.setItems(apps)
                        }
                        resetDragState()
                    }
                )
            } else if (dest is Folder) {
                // Only an ApplicationItem moves, and only when FolderUtils.isOverFolderItem(dest,
                // true) is false. Only the order and containerId fields are saved, and the list
                // then drops the source by id.
                if (src is ApplicationItem && !com.quabevik.aqua.launcher.util.FolderUtils.isOverFolderItem(dest, true)) {
                    src.parent?.removeChild(src)
                    dest.addChild(src)
                    LauncherApplication.Companion.getInstance().getItemDao().save(src, "order", "containerId")
                    animateItemMove(appAdapter?.itemCount,
                        Action {
                            appAdapter?.run {
                                val apps = ArrayList<AbsItem>()
                                for (i in 0 until this.itemCount) {
                                    val item = this.getItemAt(i)
                                    if (item != null && item.id != src.id)
                                        apps.add(item)
                                }
                                this.resetRemovedPosition()
                                this.setItems(apps)
                            }
                            resetDragState()
                        })
                }
            } else {
                (src.parent as? Folder)?.let {
                    if (appAdapter != null)
                        src.parent?.removeChild(src)
                }
                appAdapter?.run {
                    if (dropPosition != null && dropPosition != -1) {
                        val appss = ArrayList<AbsItem>()
                        for (i in 0 until this.itemCount)
                            appss.add(if (i == dropPosition) src else this.getItemAt(i) ?: continue)
                        resetRemovedPosition()
                        setItems(appss)
                    }
                }
            }

            // The drop area is given in window coordinates, from getLocationInWindow plus the
            // view's size.
            val location = IntArray(2)
            getViewAt(dropPosition)?.run {
                getLocationInWindow(location)
                glowView.setDropAreaRect(Rect(location[0], location[1], location[0] + width, location[1] + height))
            }
        } finally {
        }
    }

    /**
     * A merge is possible only when the dragged object is not a Folder, a tagged view exists at
     * the position, it is not the drag view, and the drag view's center lies in its visible rect.
     * Example: a cell at (100, 200)-(200, 320) and a center at (150, 260) give isOverItem true.
     */
    override fun onDragOver(dragOperation: DragOperation?) {
        val operation = dragOperation ?: return
        val position = findDropPosition(operation)
        val isFolderAdded = operation.dragObject as? Folder ?: null
        val isFolderAddable = ((isFolderAdded == null) && (getViewAt(position)?.run {
            (tag != null)
                    && (this != operation.dragView)
                    && Rect().let {
                getGlobalVisibleRect(it)
                Rect().apply {
                    operation.dragView.getGlobalVisibleRect(this)
                }.let { source ->
                    it.contains(source.centerX(), source.centerY())
                }
            }
        }
            ?: false))

        // The alarm is re-armed only when the position or merge state changes, so holding still
        // lets it fire after HOVER_DELAY_MS.
        if (hoverState.position == null || hoverState.position != position || hoverState.isOverItem != isFolderAddable) {
            hoverState.position = position
            hoverState.isOverItem = isFolderAddable
            alarm.setAlarm(HOVER_DELAY_MS)
        }
    }

    override fun onDragLeave(dragOperation: DragOperation?) {
        if (dragOperation == null)
            return

        // Resets only after a drop that flagged pendingReset.
        if (pendingReset) {
            resetDragState()
            pendingReset = false
        }
    }

    /**
     * Removes the observeForever observers, which LiveData would otherwise keep referencing.
     */
    override fun onDetachedFromWindow() {
        viewModel?.let {
            it.searchBarStatus.removeObserver(searchBarStatusObserver)
            it.items.removeObserver(appListObserver)
        }
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Inflated once without attaching it; popupLayer supplies layout params only if it is
        // already set.
        folderDetailView = LayoutInflater.from(context).inflate(R.layout.folder_detail, popupLayer, false) as FolderDetailView
        folderDetailView?.setAdapterLayoutItem(R.layout.app_icon)

    }

    /**
     * Ends the drag whether or not it succeeded: the view is idle, scrolling is unlocked, the
     * guides are hidden and the scroll state is cleared.
     */
    override fun notifyDrop(target: DropTarget?, dragObject: DragOperation?, success: Boolean) {
        isIdle = true
        isScrolling = false
        moveGuideTopView?.visibility = View.INVISIBLE
        moveGuideBottomView?.visibility = View.INVISIBLE
        resetScrollStatus()
    }

    /**
     * Adds the touch interceptor that onDragFinished removes.
     */
    override fun onDragAborted(source: DropTargetListener?, info: Any?) {
        dragController?.addTouchInterceptor(dragMoveListener)
    }

    /**
     * Drops are refused while auto-scrolling.
     */
    override fun canAcceptDrop(dragOperation: DragOperation?): Boolean {
        return !isScrolling
    }

    /**
     * Sets the insert position to the start position. For a top-level item it also marks that slot
     * as removed, so the grid shows the gap; then hover and drop start at the current point and
     * the alarm is armed.
     */
    override fun onDragEnter2(dragOperation: DragOperation?) {
        dragOperation ?: return
        appAdapter?.setInsertPosition(dragStartPosition)

        if ((dragOperation.dragObject as? AbsItem)?.parent !is Folder) {
            appAdapter?.removedPosition = dragStartPosition ?: -1

            notifyAdapterChanged()
        }

        hoverState.position = findDropPosition(dragOperation)
        dropPosition = hoverState.position
        alarm.setAlarm(HOVER_DELAY_MS)
        currentDragObject = dragOperation
    }

    /**
     * Any move reported for this drag clears the hover and gap state.
     */
    override fun onDragMoved(source: DropTargetListener?, target: DropTarget?, info: Any?) {
        resetDragState()
    }

    companion object {
        /** No position, as dragStartPosition and dropPosition hold it. */
        const val DEFAULT_POSITION = -1
        /**
         * Converting milliseconds to milliseconds leaves 250 unchanged; LONG_HOVER_DELAY_MS below
         * is 300.
         */
        @JvmField
        val HOVER_DELAY_MS = TimeUnit.MILLISECONDS.toMillis(250L)
        @JvmField
        val LONG_HOVER_DELAY_MS = TimeUnit.MILLISECONDS.toMillis(300L)

        /**
         * Closes the folder popup, then fills apps by attaching an observer and removing it at
         * once. LiveData delivers a value already set on attach, so apps holds it only if the
         * items already had a value. It then builds a limited check list inside a centered,
         * margined popup with dim background and show and dismiss animations. With no popup layer,
         * folderEditPopup becomes null.
         */
        @JvmStatic
        fun showFolderEditPopup(recyclerView: DropDragAppRecyclerView, folderIconView: IconLabelView, view: View?) {
            recyclerView.folderDetailView?.dismissPopup()
            val folder = folderIconView.tag as Folder
            val onFolderEdited = { recyclerView.updateFolderIcon(folderIconView) }
            val apps = ArrayList<AbsItem>()
            val itemsObserver = FolderItemsObserver(folder, apps, 1)
            recyclerView.viewModel?.items?.let {
                it.observeForever(itemsObserver)
                it.removeObserver(itemsObserver)
            }
            val editAdapter = ItemCheckAdapter(recyclerView.context, folder, apps, true)
            editAdapter.limitItems = true
            val callback = FolderSaveCallback2(recyclerView, folder, editAdapter, onFolderEdited)
            val contentView = ChildViewFactory.createChildView(recyclerView.context, editAdapter, true, true, callback, null, null)
            contentView.background = ContextCompat.getDrawable(recyclerView.context, R.drawable.add_popup_pages_bg)
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            val margin = recyclerView.resources.getDimensionPixelSize(R.dimen.add_folder_popup_content_margin)
            params.setMargins(margin, margin, margin, margin)
            params.gravity = Gravity.CENTER
            contentView.layoutParams = params
            val showAnimationListener = PagerAnimationListener(contentView)
            var popup: PopupLayerView.Popup? = null
            val popupLayer = recyclerView.popupLayer
            if (popupLayer != null) {
                popup = popupLayer.createPopup(contentView)
                val color = ContextCompat.getColor(recyclerView.context, R.color.bg_simple_dim_window_background)
                val popupView = popup as PopupLayerView.PopupFrame
                popupView.setBackgroundColor(color)
                popupView.setOutsideTouchable(2)
                popupView.setInAnimation(
                    AnimationUtils.loadAnimation(recyclerView.context, R.anim.desktop_item_popup_show_ani),
                    showAnimationListener
                )
                popupView.setOutAnimation(
                    AnimationUtils.loadAnimation(recyclerView.context, R.anim.desktop_item_popup_dismiss_ani),
                    null
                )
                popupView.show()
            }
            recyclerView.folderEditPopup = popup
        }
    }

    override fun onDropped(source: DropTargetListener?, target: DropTarget?, info: Any?) {
    }

    override fun onDragFinished(source: DropTargetListener?, target: DropTarget?) {
        dragController?.removeTouchInterceptor(dragMoveListener)
    }

    /**
     * Drops are handled at once, never deferred.
     */
    override fun isDropDeferred(dragOperation: DragOperation?) = false

}
