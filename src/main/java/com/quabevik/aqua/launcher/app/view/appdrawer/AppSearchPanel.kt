/*
 * Drives the app drawer's search panel: it inflates its own layout and wires a buzzword list, a
 * clipboard shortcut, a query-suggestion list fed by a search-history Loader, a grid of matching
 * apps and a grid of recent apps. Text typed into the EditText passed to setTargetEditText flows
 * into updateSuggestions, which requests suggestions from AssistSearchService and filters the app
 * grid. Web searches started from the keyboard action, a suggestion tap or the clipboard all store
 * the query, save the clipboard text, launch the browser search and then clear the field. After
 * setAppDrawerPanelViewModel, three LiveData of the view model drive the grids; refreshRecentApps
 * writes those same LiveData, and the observers are removed on detach. Drags begin in
 * startItemDrag and end in notifyDrop, which restores the dragged view.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.content.ActivityNotFoundException
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.support.CommonUtils2
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.view.DesktopView
import com.quabevik.aqua.launcher.app.view.DockView
import com.quabevik.aqua.launcher.app.view.appdrawer.service.WebSearchStarterService
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.ApplicationItem
import com.quabevik.aqua.launcher.view.drag.DragController
import com.quabevik.aqua.launcher.view.drag.DragEventListener
import com.quabevik.aqua.launcher.view.drag.DragOperation
import com.quabevik.aqua.launcher.view.drag.DropTarget
import com.quabevik.aqua.launcher.view.drag.DropTargetListener
import com.quabevik.common.util.TimberLog
import app.addeditview.support.ListEntry
import logging.ErrorLogger
import app.query.QueryState
import app.quasalio.UltTracker

import jp.co.weltalin.android.customlog.BrowserIntentHelper
import jp.co.weltalin.android.kisekae.search.service.BuzzWordModuleService
import jp.co.weltalin.android.saloon.service.AssistSearchService
import jp.co.weltalin.android.saloon.service.BuzzWordService
import jp.co.weltalin.android.saloon.ui.SearchActivity
import jp.co.weltalin.android.saloon.ui.SearchAdapter
import jp.co.weltalin.android.saloon.ui.SearchClipboardModule
import jp.co.weltalin.android.saloon.util.DisabledScrollingLayoutManager
import jp.co.weltalin.android.saloon.util.ItemTouchHelperAttachment
import jp.co.weltalin.android.ult.UltConst

class AppSearchPanel(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0), LoaderManager.LoaderCallbacks<Cursor>, SearchAdapter.OnQueryClickListener, DragEventListener, DropTargetListener {

    /**
     * Receiver stored by setAppSearchPanelCallback.
     */
    interface ItemCallback {
        abstract fun onAppItemSelected(view: View, info: ApplicationItem)
    }

    @JvmField var callback: ItemCallback? = null
    @JvmField var dragController: DragController? = null
    @JvmField var dragTarget: AppDrawerCallback? = null
    /**
     * Registered only while a drag runs. A drag over the shown panel closes the drawer through
     * dragTarget, so the icon can be dropped outside it; the panel itself takes no drop.
     */
    private val dropTarget = object : DropTarget {
        // The target reports a drag over it only while the panel is visible on screen.
        override fun isDragOver(dragOperation: DragOperation?): Boolean = isShown
        override val dropTargetView: View get() = this@AppSearchPanel
        override fun onDragLeave(dragOperation: DragOperation?) {}
        override fun onDragEnter2(dragOperation: DragOperation?) { dragTarget?.closeDrawer() }
        override fun onDragOver(dragOperation: DragOperation?) {}
        // Rejecting every drop means a drag released over the panel never lands here.
        override fun canAcceptDrop(dragOperation: DragOperation?): Boolean = false
        override fun drop(dragOperation: DragOperation?) {}
        override fun onDropEnd() {}
        override fun isDropDeferred(dragOperation: DragOperation?): Boolean = false
    }
    @JvmField var dropEnabled: Boolean = true
    /**
     * Wraps refreshRecentApps as a Runnable for callers that schedule it rather than call it.
     */
    @JvmField val refreshTask = Runnable {
        refreshRecentApps()
    }
    @JvmField val searchResultListener: AppSearchResultListener = AppSearchResultListener(context, this)
    @JvmField var viewModel: AppDrawerViewModel? = null
    /**
     * The status value itself is ignored; any change in load status recomputes the recent apps.
     */
    val loadStatusObserver = Observer<AppDrawerViewModel.LoadStatus> {
        refreshRecentApps()
    }
    /**
     * Fills the app result grid from the view model's folderGroups; an adapter of any other type
     * is left untouched.
     */
    val recentAppsObserver = Observer<List<ListEntry<ApplicationItem>>> { items ->
        val adapter = searchResultList?.adapter
        if (adapter is AppDrawerSearchAdapter) {
            adapter.setItems(items)
        }
    }
    /**
     * Receives the top launched apps that refreshTopApps publishes to recentApps.
     */
    val topAppsObserver = Observer<List<ApplicationItem>> { apps ->
        updateRecentApps(this, apps)
    }
    /**
     * Blank queries, empty or whitespace only, do nothing. Otherwise the query is stored, the
     * click logged, the clipboard text saved, the web search started from the EditText, and the
     * field cleared, which resets the panel to its empty state through the text watcher.
     */
    val actionSearch: (String) -> Unit = { query ->
        if (!query.isBlank()) {
            run {
                val appContext = context.applicationContext
                AssistSearchService.startStore(appContext, query)
            }
            // Same choice as getScrollSection: the vertical section only when the saved scroll
            // type equals the vertical value, the horizontal section for any other value.
            val sec = if (AppDrawerScrollType.VERTICAL.value == LauncherPrefsKeys.appDrawerCurrentScrollType.getValue(context)) UltConst.Sec.VERTICAL_DRAWER else UltConst.Sec.HORIZONTAL_DRAWER
            UltTracker.sendClick(context, UltConst.PageType.APPDRAWER, sec, UltConst.Slk.WEB_SEARCH_ENTER)

            clipboardModule?.saveClipboardText()
            webSearchLauncher?.startWebSearch(searchEditText, query)
            clearSearchText()
        }
    }

    @JvmField var searchEditText: EditText? = null
    /**
     * Used by openWebUrl to record an event before a URL opens.
     */
    val historyManager: CommonUtils2 = CommonUtils2()
    var webSearchLauncher: WebSearchStarterService? = null

    var clearHistoryButton: View? = null
    @JvmField var searchResultList: RecyclerView? = null

    var suggestList: RecyclerView? = null
    var recentAppLabel: TextView? = null
    var recentAppGrid: RecyclerView? = null

    var clipboardModule: SearchClipboardModule? = null

    /**
     * The three hooks default to no-ops, so they can be called before the setters replace them.
     */
    @JvmField var menuCloser: Function0<Unit> = {}
    @JvmField var menuOpener: Function1<View, Unit> = {}
    @JvmField var dragCompleteCallback: Function3<DropTarget?, DragOperation?, Boolean, Unit> = { _, _, _ -> }
    /**
     * Holds the view passed to startItemDrag until notifyDrop makes it visible again and clears
     * it.
     */
    @JvmField var draggedView: View? = null

    var searchAdapter: SearchAdapter? = null

    var buzzWordModuleService: BuzzWordModuleService? = null

    init {
        // Every findViewById below depends on this inflation having run first.
        LayoutInflater.from(context)?.inflate(R.layout.allapps_appsearch_panel, this)
        // Tapped buzzwords open in the browser through openWebUrl; the click log sends a 1-based
        // position, so index 0 is sent as "1". Word updates are subscribed right away.
        buzzWordModuleService = BuzzWordModuleService(
            findViewById<View>(R.id.buzzword_module),
            findViewById<TextView>(R.id.buzzword_updated_time),
            findViewById<RecyclerView>(R.id.buzzword_list),
            { uri: Uri -> openWebUrl(this, uri) },
            { index: Int -> UltTracker.sendClick(context, UltConst.PageType.APPDRAWER, getScrollSection(), UltConst.Slk.BRST,
                hashMapOf(UltConst.Key.POSITION.value to (index + 1).toString())) },
            R.layout.suggestion_item_buzzword_app_drawer
        ).apply { subscribeWords() }

        (context as? FragmentActivity)?.let {
            // History suggestions load only when the context is a FragmentActivity; otherwise
            // onLoadFinished never runs and the suggestion list gets no history cursor.
            LoaderManager.getInstance(it).initLoader(0, null, this)
        }

        webSearchLauncher = WebSearchStarterService(intentBuilder = BrowserIntentHelper(context, 1))

        clearHistoryButton = findViewById(R.id.clear_history_button)
        clearHistoryButton?.setOnClickListener { SearchActivity.confirmClearHistory(context) }
        searchResultList = findViewById(R.id.search_result_list)
        // The layout must contain search_result_list, or construction fails here; results show
        // five per row.
        searchResultList!!.layoutManager = GridLayoutManager(context, 5)
        searchResultList!!.adapter = AppDrawerSearchAdapter(context).also { it.clickListener = searchResultListener }

        suggestList = findViewById(R.id.suggest_search_list)
        recentAppLabel = findViewById(R.id.recent_app_label)
        recentAppGrid = findViewById(R.id.recent_app_grid)
        // The recent-apps grid gets no listeners here; updateRecentApps attaches them when it
        // fills the grid.
        recentAppGrid?.adapter = AppDrawerSearchAdapter(context)
        recentAppGrid?.layoutManager = GridLayoutManager(context, 5)

        // The recent-apps row stays hidden until updateRecentApps receives a non-empty list.
        setRecentAppListVisibility(View.GONE)

        val searchModuleClipboard = findViewById<View>(R.id.search_module_clipboard)
        // A clipboard network URL (http or https) is opened directly and skips storing the query
        // and the web search; return@run leaves only the run block, so the CLIP click below is
        // logged in both cases.
        clipboardModule = SearchClipboardModule(searchModuleClipboard) { query: String ->
            run {
                if (URLUtil.isNetworkUrl(query)) {
                    val uri = Uri.parse(query)
                    openWebUrl(this, uri)
                    return@run
                }

                val appContext = context.applicationContext
                AssistSearchService.startStore(appContext, query)
                clipboardModule?.saveClipboardText()
                webSearchLauncher?.startWebSearch(searchEditText, query)
                clearSearchText()
            }
            UltTracker.sendClick(context, UltConst.PageType.APPDRAWER, getScrollSection(), UltConst.Slk.CLIP)
        }
        // The adapter reads the current query from the EditText on demand; a null tracking code is
        // ignored rather than logged.
        searchAdapter = SearchAdapter(
            context,
            { searchEditText?.text?.toString() },
            null,
            { slk: UltConst.Slk? -> slk?.let { UltTracker.sendClick(context, UltConst.PageType.APPDRAWER, getScrollSection(), it) } },
            R.layout.item_suggestion_swipeable_transparent
        ).also {
            // Suggestion taps are routed back to this panel's onItemClick.
            it.cursorAdapter?.queryClickListener = this
            suggestList!!.layoutManager = DisabledScrollingLayoutManager(context)
            suggestList!!.adapter = it
            ItemTouchHelperAttachment.attach(suggestList!!)
        }
    }

    companion object {
        @JvmStatic
        fun updateRecentApps(panel: AppSearchPanel, apps: List<ApplicationItem>?) {
            if (panel.recentAppGrid != null) {
                if (apps != null && !apps.isEmpty()) {
                    panel.setRecentAppListVisibility(View.VISIBLE)
                    val recentAppGridAdapter = panel.recentAppGrid?.adapter
                    // With an adapter of another type, the row is shown but its content is not
                    // replaced.
                    val appItemAdapter = if (recentAppGridAdapter is AppDrawerSearchAdapter) recentAppGridAdapter else null
                    if (appItemAdapter != null) {
                        val enties = ArrayList<ListEntry<ApplicationItem>>()
                        apps.forEach {
                            enties.add(ListEntry(null, it))
                        }
                        appItemAdapter.setItems(enties)
                        appItemAdapter.clickListener = panel.searchResultListener
                        appItemAdapter.longClickListener = AppSearchItemSelectListener(panel)
                    }
                } else {
                    panel.setRecentAppListVisibility(View.GONE)
                }
            }
        }

        @JvmStatic
        fun openWebUrl(panel: AppSearchPanel, uri: Uri) {
            // Only ActivityNotFoundException is caught and turned into a toast; any other failure
            // from building or starting the intent propagates to the caller.
            try {
                panel.historyManager.trackAdjustEvent()
                panel.clipboardModule?.saveClipboardText()
                run {
                    val context = panel.context
                    val browserIntentHelper = BrowserIntentHelper(panel.context, 1)
                    val browserIntent = browserIntentHelper.createBrowseIntent(uri, true)
                    context.startActivity(browserIntent)
                }
            } catch (activityNotFound: ActivityNotFoundException) {
                Toast.makeText(panel.context, R.string.web_activity_is_not_found, Toast.LENGTH_LONG)
                    .show()
            }
        }

        @JvmStatic
        fun startItemDrag(panel: AppSearchPanel, view: View?, info: AbsItem?): Unit? {
            if (view == null) {
                return null
            }

            view.tag = info
            panel.menuOpener(view)
            panel.draggedView = view
            if (info != null) {
                try {
                    val dragController = panel.dragController
                    dragController?.startDragFromView(view, panel, info)
                } catch (illegalArgument: IllegalArgumentException) {
                    ErrorLogger.log(illegalArgument)
                }
            }
            return Unit
        }
    }

    /**
     * Drops the cursor reference, as a Loader requires once its data has been reset.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        searchAdapter?.clearCursor(null)
    }

    private fun setRecentAppListVisibility(visibility: Int) {
        recentAppLabel?.setVisibility(visibility)
        recentAppGrid?.setVisibility(visibility)
    }

    /**
     * Every loader id yields the history loader; only id 0 is started here.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return SearchActivity.SearchHistoryLoader(context)
    }

    override fun onItemClick(view: View?, queryState: QueryState?) {
        val section = getScrollSection()
        val isAddItem = view?.id == R.id.frame_add

        // The add button copies the suggestion into the field with a trailing space and puts the
        // cursor at the end; for "cat" the text becomes "cat " with the cursor at 4. No search
        // runs, and the text change refreshes the suggestions.
        if (isAddItem) {
            val s = StringBuilder().append(queryState?.query).append(' ')
            searchEditText?.run {
                setText(s)
                setSelection(s.length)
            }

            UltTracker.sendClick(context, UltConst.PageType.APPDRAWER, section, UltConst.Slk.PLUS_BUTTON)
        } else {
            UltTracker.sendClick(context, UltConst.PageType.APPDRAWER, section, UltConst.Slk.WEB_SEARCH)

            run {
                val appContext = context.applicationContext
                AssistSearchService.startStore(appContext, queryState?.query)
            }

            clipboardModule?.saveClipboardText()
            // Unlike actionSearch, the web search starts from the tapped suggestion view.
            webSearchLauncher?.startWebSearch(view, queryState?.query)
            clearSearchText()
        }
    }

    fun clearSearchText() {
        searchEditText?.setText("")
    }

    /**
     * Returns before anything else, including the suggestion request, when the result grid lacks
     * its search adapter.
     */
    fun updateSuggestions(query: CharSequence?) {
        val searchAdapter = searchResultList?.adapter
        if (searchAdapter !is AppDrawerSearchAdapter) {
            return
        }

        val empty = TextUtils.isEmpty(query)
        // childCount counts the grid's attached child views, so a grid that has not laid out its
        // items counts as empty.
        val hasRecentApps = (recentAppGrid?.childCount ?: 0) > 0
        // Recent apps show only for an empty query with a non-empty grid, such as "" with five
        // apps shown.
        setRecentAppListVisibility(if (empty && hasRecentApps) View.VISIBLE else View.GONE)

        run {
            val appContext = context
            AssistSearchService.start(appContext, "jp.co.weltalin.android.saloon.intent.action.SUGGESTION_AND_HISTORY", query.toString())
        }

        // An empty query hides the results, pins the suggestions under the hidden result list and
        // shows the clipboard shortcut.
        if (empty) {
            searchResultList?.setVisibility(View.GONE)

            anchorSuggestListBelow(searchResultList, resources.getDimensionPixelSize(R.dimen.margin5))
            clipboardModule?.show()
            return
        }

        clipboardModule?.hide()

        val query = query.toString()
        val filterListener = SearchFilterListener(this)
        // Filtering runs through the adapter's Filter, which reports back to the
        // SearchFilterListener.
        searchAdapter.filter.filter(query, filterListener)
    }

    // Constrains the top of the suggestion list to the bottom of the anchor view
    fun anchorSuggestListBelow(anchor: View?, topMargin: Int) {
        val list = suggestList ?: return
        if (anchor == null) return

        // Non-constraint layout params leave the list where it is.
        val lp = list.layoutParams as? ConstraintLayout.LayoutParams
        if (lp != null) {
            lp.topToBottom = anchor.id
            // The constraint is written on every call, but a layout pass is requested only when
            // the margin differs.
            if (lp.topMargin != topMargin) {
                lp.topMargin = topMargin
                suggestList?.requestLayout()
            }
        }
    }

    /**
     * Runs each time the history cursor changes, which updates the list and both history-dependent
     * views.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        val cursor = data
        searchAdapter?.cursorAdapter?.swapCursor(cursor)

        clearHistoryButton?.setVisibility(if (searchAdapter != null && searchAdapter!!.hasQueryHistory()) View.VISIBLE else View.GONE)

        val suggestionHeader = findViewById<View>(R.id.subhead_suggestion)
        val text = searchEditText?.text
        val hasText = text != null && text.length != 0
        val hasHistory = searchAdapter != null && searchAdapter!!.hasQueryHistory()
        // The suggestion header shows only when the field is empty and history exists: empty with
        // history shows it, any text or no history hides it.
        suggestionHeader.visibility = if (hasText || !hasHistory) View.GONE else View.VISIBLE
    }

    override fun onDetachedFromWindow() {
        // observeForever ties these observers to no lifecycle, so they are removed here;
        // re-attaching does not re-register them until setAppDrawerPanelViewModel runs again.
        viewModel?.run {
            loadStatus.removeObserver(loadStatusObserver)
            folderGroups.removeObserver(recentAppsObserver)
            recentApps.removeObserver(topAppsObserver)
        }
        super.onDetachedFromWindow()
    }

    override fun onDragAborted(source: DropTargetListener?, data: Any?) {
        // The panel's drop target is registered with the drag controller on this event.
        dragController?.addDropTarget(dropTarget)
    }

    override fun onDragFinished(source: DropTargetListener?, target: DropTarget?) {
        // The drop target is unregistered when a drag finishes.
        dragController?.removeDropTarget(dropTarget)
    }

    /**
     * Steps run in order: log the view, scroll buzzwords to the top, show the keyboard, clear the
     * text, refresh the app grids, request suggestions for an empty query and queue a buzzword
     * refresh.
     */
    fun onPanelShown() {
        UltTracker.logViewForType(context, UltConst.PageType.APP_SEARCH_PANEL)

        findViewById<RecyclerView>(R.id.buzzword_list)?.scrollToPosition(0)
        showKeyboard()
        clearSearchText()
        refreshRecentApps()

        AssistSearchService.start(context, "jp.co.weltalin.android.saloon.intent.action.SUGGESTION_AND_HISTORY", "")

        BuzzWordService.enqueueRefresh(context.applicationContext)
    }

    private fun showKeyboard() {
        // Any exception, such as a missing input service, is swallowed.
        runCatching {
            val inputMgr: InputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMgr.showSoftInput(searchEditText, 0)
        }
    }

    /**
     * Returns the Boolean from hideSoftInputFromWindow, or Unit when the call throws, hence the
     * Any result.
     */
    fun hideKeyboard(): Any {
        return runCatching {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(searchEditText?.windowToken, 0)
        }.getOrElse { Unit }
    }

    @JvmName("refreshRecentApps")
    fun refreshRecentApps() {
        viewModel?.run {
            // Result entries are rebuilt only once all apps are loaded; each application keeps its
            // title, and other item types are dropped.
            val dataLoaded = isAllAppsLoaded
            if (dataLoaded) {
                val recentItems = getSortedItems(true)
                folderGroups.value = recentItems.filterIsInstance<ApplicationItem>().map { item -> ListEntry(item.appTitle, item) }
            }
        }

        // Runs whether or not all apps are loaded.
        refreshTopApps()
    }

    // Publishes at most five launched apps and at most five installed or updated apps
    fun refreshTopApps() {
        // Apps never launched (lastLaunchTime 0) are excluded before sorting; seven launched apps
        // are cut to five, three stay three, none gives an empty list that hides the recent row.
        // Publishing to recentApps triggers topAppsObserver.
        viewModel
            ?.let { vm ->
                vm.collectItems(true, false)
                    .filterIsInstance<ApplicationItem>()
                    .filter { item -> item.lastLaunchTime > 0 }
                    .sortedWith(LastLaunchComparator())
                    .let { apps -> apps.subList(0, Math.min(apps.size, 5)) }
                    .let { vm.recentApps.value = it }
            }.let {
                // The result of the first chain is ignored; this chain re-reads viewModel and
                // publishes up to five apps with an install or update time to favoriteApps.
                viewModel
                    ?.let { vm ->
                        vm.collectItems(true, false)
                            .filterIsInstance<ApplicationItem>()
                            .filter { item -> item.lastTimeInstallUpdate > 0 }
                            .sortedWith(InstallTimeComparator())
                            .let { apps -> apps.subList(0, Math.min(apps.size, 5)) }
                            .let { vm.favoriteApps.value = it }
                    }
            }
    }

    override fun onDropped(source: DropTargetListener?, target: DropTarget?, data: Any?) {}


    override fun onDragMoved(source: DropTargetListener?, target: DropTarget?, data: Any?) {
    }

    /**
     * Restores the dragged view and clears the reference before forwarding the result, so the
     * callback sees the panel back in its idle state.
     */
    override fun notifyDrop(target: DropTarget?, operation: DragOperation?, by: Boolean) {
        dropEnabled = true
        draggedView?.visibility = View.VISIBLE
        draggedView = null

        dragCompleteCallback(target, operation, by)
        // The add-to-home event is logged only for drops on the desktop or the dock.
        if (target is DesktopView || target is DockView) {
            UltTracker.logEventSlkWithDefaults(context, UltConst.PageType.APPDRAWER, UltConst.EventName.ADD_ITEM_TO_HOMESCREEN, UltConst.Key.A_AI_DRP)
        }
    }

    fun setAppDrawerPanelViewModel(viewModel: AppDrawerViewModel?) {
        this.viewModel = viewModel
        // A null model is stored without registering anything. Each registration has its own try,
        // so one failure does not skip the rest; LiveData throws IllegalArgumentException when the
        // observer is already bound to a lifecycle owner.
        viewModel?.let { vm ->
            try {
                vm.loadStatus.observeForever(loadStatusObserver)
            } catch (e: IllegalArgumentException) {
                TimberLog.e("AppSearchPanel", e.localizedMessage)
            }

            try {
                vm.folderGroups.observeForever(recentAppsObserver)
            } catch (e: IllegalArgumentException) {
                TimberLog.e("AppSearchPanel", e.localizedMessage)
            }

            try {
                vm.recentApps.observeForever(topAppsObserver)
            } catch (e: IllegalArgumentException) {
                TimberLog.e("AppSearchPanel", e.localizedMessage)
            }
        }
    }

    fun setAppSearchPanelCallback(callback: ItemCallback) {
        this.callback = callback
    }

    fun getScrollSection(): UltConst.Sec {
        return if (AppDrawerScrollType.VERTICAL.value == LauncherPrefsKeys.appDrawerCurrentScrollType.getValue(context)) UltConst.Sec.VERTICAL_DRAWER else UltConst.Sec.HORIZONTAL_DRAWER
    }

    fun setTargetEditText(targetEditText: EditText?) {
        searchEditText = targetEditText
        // Every text change is sent to updateSuggestions; each call adds another watcher and none
        // is removed.
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateSuggestions(s)
            }
        })
    }

    /**
     * Replaces the no-op default hook.
     */
    fun setMenuCloser(close: Function0<Unit>) {
        menuCloser = close
    }

    fun setMenuOpener(opener: Function1<View, Unit>) {
        menuOpener = opener
    }
}
