/*
 * Shows the app drawer as a grid whose column count comes from the saved preference, with the
 * first two adapter positions stretched across whole rows. Once a view model is set, it feeds this
 * view through four LiveData observers, which are registered at that point, registered again on
 * attach and removed on detach. Package changes edit the adapter's list directly, and badge
 * changes redraw the matching views. Drag events switch the touch interceptor on and off and
 * restore the view hidden during a drop.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.LiveDataObserver
import com.quabevik.aqua.launcher.app.LiveDataObserver2
import com.quabevik.aqua.launcher.app.PackageUpdateManager
import com.quabevik.aqua.launcher.app.appwidget.SearchBarViewStatus
import com.quabevik.aqua.launcher.app.view.DesktopView
import com.quabevik.aqua.launcher.app.view.DockView
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.ApplicationItem
import com.quabevik.aqua.launcher.model.BadgeItem
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.view.IconLabelView
import com.quabevik.aqua.launcher.view.PopupLayerView
import com.quabevik.aqua.launcher.view.drag.DragController
import com.quabevik.aqua.launcher.view.drag.DragEventListener
import com.quabevik.aqua.launcher.view.drag.DragOperation
import com.quabevik.aqua.launcher.view.drag.DropTarget
import com.quabevik.aqua.launcher.view.drag.DropTargetListener
import logging.ErrorLogger
import java.util.Collections
import jp.co.weltalin.android.ult.UltConst
import app.quasalio.UltTracker
import app.infobadge.ContainerBadgeTracker.BadgeCountListener

class AllAppsRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs, DEFAULT_FLAGS), DropTargetListener, DragEventListener, PackageUpdateManager.ItemChangeListener, BadgeCountListener {

	/**
	 * Added to the scroll listeners on attach and removed on detach.
	 */
	private val attachListener = AllAppsScrollListener(this)

	/**
	 * Handed to the drag controller as a touch interceptor: added when a drag is aborted, removed
	 * when one finishes.
	 */
	private val dragListener = AllAppsTouchListener(this)

	var appDrawerCallback: AppDrawerCallback? = null
	/**
	 * notifyDrop makes this view visible again and clears it, whatever the drop target or result.
	 */
	var pendingDragView: View? = null
	var viewModel: AppDrawerViewModel? = null
		private set

	/**
	 * Stores the view model first, then builds a fresh adapter with stable ids and an item
	 * listener bound to this view. That adapter is installed both as appDrawerAdapter and as the
	 * RecyclerView adapter before the observers subscribe.
	 */
	fun setApplicationViewModel(viewModel: AppDrawerViewModel?) {
		this.viewModel = viewModel
		val context = context
		val appsRecyclerAdapter = AppsRecyclerAdapter(context).apply {
			listener = AllAppsItemListener(this@AllAppsRecyclerView)
		}
		// Stable ids may only be switched on while the adapter has no observers.
		if (appsRecyclerAdapter.hasObservers()) {
			throw IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.")
		}
		appsRecyclerAdapter.setHasStableIds(true)
		this.appDrawerAdapter = appsRecyclerAdapter
		adapter = appsRecyclerAdapter

		// Each registration is wrapped separately, so an IllegalArgumentException from one
		// observeForever is logged and the remaining observers still register. A null view model
		// leaves the adapter installed but unobserved.
		viewModel?.let {
			try {
				it.loadStatus.observeForever(loadStatusObserver)
			} catch (ex: IllegalArgumentException) {
				ErrorLogger.logError(ex)
			}
			try {
				it.items.observeForever(itemListObserver)
			} catch (ex: IllegalArgumentException) {
				ErrorLogger.logError(ex)
			}
			try {
				it.topLaunchedApps.observeForever(appListObserver)
			} catch (ex: IllegalArgumentException) {
				ErrorLogger.logError(ex)
			}
			try {
				it.searchBarStatus.observeForever(searchBarObserver)
			} catch (ex: IllegalArgumentException) {
				ErrorLogger.logError(ex)
			}
		}
	}

	var appDrawerAdapter: AppsRecyclerAdapter? = null
	var itemClickListener: View.OnClickListener? = null
		private set
	var folderNameChangeCallback: ((Folder) -> Unit)? = null
		private set
	var menuCloser: () -> Unit = {}
	var menuOpener: (View) -> Unit = {}

	var dragController: DragController? = null
		set(dragController) {
			dragController?.addDragListener(this@AllAppsRecyclerView)
			field = dragController
		}

	var dragEnabled: Boolean = true

	@Suppress("UNCHECKED_CAST")
	val loadStatusObserver: Observer<AppDrawerViewModel.LoadStatus> = LiveDataObserver2(this, 7) as Observer<AppDrawerViewModel.LoadStatus>

	@Suppress("UNCHECKED_CAST")
	val itemListObserver: Observer<List<AbsItem>> = LoadObserver(this, context, 0) as Observer<List<AbsItem>>

	@Suppress("UNCHECKED_CAST")
	val appListObserver: Observer<List<ApplicationItem>> = LiveDataObserver(this, 2) as Observer<List<ApplicationItem>>

	@Suppress("UNCHECKED_CAST")
	val searchBarObserver: Observer<SearchBarViewStatus> = com.quabevik.aqua.launcher.app.brinelor.LiveDataObserver(this, 2) as Observer<SearchBarViewStatus>

	init {
		// The grid is built during construction, so a changed column preference takes effect only
		// when setupGridLayout is called again.
		setupGridLayout()
		// Keeps up to 50 off-screen item views for reuse without rebinding.
		setItemViewCacheSize(50)
		setHasFixedSize(true)
	}

	fun setupGridLayout() {
		val context = context
		val column = AllAppsGridColumn.findSavedColumn(context).column
		val manager = GridLayoutManager(context, column)
		// Positions 0 and 1 each fill a whole row, and every later item takes one span. With FIVE
		// saved, items from position 2 onward fill rows of five.
		manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
			override fun getSpanSize(position: Int): Int {
				return when (position) {
					0, 1 -> manager.spanCount
					else -> 1
				}
			}
		}
		layoutManager = manager
	}

	fun setOnItemLongClickListener(l: View.OnLongClickListener?) {}

	fun setOnItemClickListener(listener: View.OnClickListener?) {
		itemClickListener = listener
	}

	fun setOnChangeFolderName(onChangeFolderName: (Folder) -> Unit) {
		folderNameChangeCallback = onChangeFolderName
	}

	override fun notifyDrop(target: DropTarget, operation: DragOperation, success: Boolean) {
		// Any drop, successful or not, re-enables dragging and reveals the hidden view. Only drops
		// on the desktop or dock are logged as adding an item to the home screen.
		dragEnabled = true
		pendingDragView?.visibility = View.VISIBLE
		pendingDragView = null
		when (target) {
			is DesktopView, is DockView -> {
				UltTracker.logEventSlkWithDefaults(context, UltConst.PageType.APPDRAWER, UltConst.EventName.ADD_ITEM_TO_HOMESCREEN, UltConst.Key.A_AI_DRP)
			}
		}
	}

	/**
	 * Registration repeats here so that a view detached and then reattached receives updates
	 * again.
	 */
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		viewModel?.apply {
			loadStatus.observeForever(loadStatusObserver)
			items.observeForever(itemListObserver)
			topLaunchedApps.observeForever(appListObserver)
			searchBarStatus.observeForever(searchBarObserver)
		}
		addOnScrollListener(attachListener)
	}

	/**
	 * The same four observer instances registered in setApplicationViewModel are passed back to
	 * the view model through removeObserver(), and attachListener goes through removeOnScrollListener(), before the superclass
	 * detaches.
	 */
	override fun onDetachedFromWindow() {
		viewModel?.apply {
			loadStatus.removeObserver(loadStatusObserver)
			items.removeObserver(itemListObserver)
			topLaunchedApps.removeObserver(appListObserver)
			searchBarStatus.removeObserver(searchBarObserver)
		}

		removeOnScrollListener(attachListener)
		super.onDetachedFromWindow()
	}

	/**
	 * A null item is ignored. After each insert the list is re-sorted with CompositeAppComparator
	 * and fully redrawn, so the new item sits in comparator order, not at the end.
	 */
	override fun onItemAdded(item: AbsItem?) {
		item ?: return
		appDrawerAdapter?.apply {
			items.add(item)
			Collections.sort(items, CompositeAppComparator())
			notifyDataSetChanged()
			if(containsItem(item)) {
				viewModel?.updateTopLaunchedApps()
			}
		}
	}

	override fun onItemRemoved(item: AbsItem?) {
		item?.apply {
			// Removal then runs menuCloser, which does nothing unless a caller has replaced the
			// default.
			removeItem(this)
			menuCloser()
		}
	}

	fun removeItem(item: AbsItem) {
		appDrawerAdapter?.apply {
			items.remove(item)
			notifyDataSetChanged()
			if(containsItem(item)) {
				viewModel?.updateTopLaunchedApps()
			}
		}
	}

	/**
	 * Re-adds the touch interceptor that onDragFinished removes; the two callbacks pair up on
	 * dragListener.
	 */
	override fun onDragAborted(dragListener: DropTargetListener, o: Any?) {
		dragController?.addTouchInterceptor(this.dragListener)
	}

	override fun onItemUpdated(item: AbsItem?) {
		// Null and any item that is not an ApplicationItem return early.
		if (item !is ApplicationItem) {
			return
		}
		(findViewWithTag<View>(item) as? IconLabelView)?.apply {
			setText(item.title)
			setIcon(item.icon)
			invalidate()
		}
		appDrawerAdapter?.apply {
			if(containsItem(item)) {
				viewModel?.updateTopLaunchedApps()
			}
		}
	}

	override fun onDragFinished(dragListener: DropTargetListener, target: DropTarget) {
		dragController?.removeTouchInterceptor(this.dragListener)
	}

	override fun onDragMoved(dragListener: DropTargetListener, target: DropTarget, o: Any?) {}

	override fun onDropped(dragListener: DropTargetListener, target: DropTarget, o: Any?) {}

	fun setPopupLayer(popupLayer: PopupLayerView?) {}
	/**
	 * Each changed badge item is used as a view tag, and matching views are redrawn. Items with no
	 * view on screen, and a null list, are skipped.
	 */
	override fun onBadgesChanged(changed: List<BadgeItem>?) {
		changed?.forEach {tag ->
			findViewWithTag<View>(tag)?.invalidate()
		}
	}

	companion object {
		const val DEFAULT_FLAGS = 0
	}
}
