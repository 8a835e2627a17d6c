/*
 * Hosts the app drawer: a two-tab pager whose tab 0 is a favorites view and tab 1 a paged all-apps
 * grid, plus a search panel that expands over the content and collapses back. onFinishInflate
 * builds everything once, inflating both tab views detached and handing them to the pager adapter,
 * then wires the search bar, tab indicator and page indicator listeners. Tab changes flow through
 * onPageSelected into setState, which swaps visibility, rebuilds the more-menu entries and saves
 * the state in preferences. Page positions go to a PageViewModel with getSearchPageOffset added,
 * so indicator index 0 can stand for the favorites tab. startExpand and collapse each cancel the
 * other's animator, and ExpandCollapseListener does the showing and hiding at animation start and
 * end.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.room.d0
import androidx.viewpager.widget.ViewPager
import com.quabevik.aqua.launcher.app.AllAppsManager
import com.quabevik.aqua.launcher.app.PackageUpdateManager
import com.quabevik.aqua.launcher.app.brinelor.LiveDataObserver
import com.quabevik.aqua.launcher.app.LiveDataObserver2
import com.quabevik.aqua.launcher.app.ObserverDispatcher
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.view.ActionBarView2
import com.quabevik.aqua.launcher.app.view.SearchBarView
import com.quabevik.aqua.launcher.app.view.appdrawer.view.CustomPageIndicatorView
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.ApplicationItem
import com.quabevik.aqua.launcher.view.PageIndicatorView
import com.quabevik.aqua.launcher.view.PagedView
import com.quabevik.aqua.launcher.view.PopupLayerView
import com.quabevik.aqua.launcher.view.ScrollablePagerContainerView
import com.quabevik.common.ui.view.ClearableEditText
import com.quabevik.common.ui.view.CustomViewPager
import com.quabevik.common.ui.view.ViewPagerIndicator
import app.anim2.SearchTextMarginHolder
import app.anim2.SlideMarginAnimation
import app.cache.DimensionUtil
import app.pageindicator.PageViewModel
import androidx.viewpager.widget.PagerAdapter
import app.util3.CommonUtils2
import touch.EditTextTouchListener
import app.quasalio.UltTracker
import logging.ErrorLogger
import jp.co.weltalin.android.ult.UltConst
import java.util.ArrayList

/**
 * Listens for package item changes so the search panel's recent-apps list is rebuilt whenever an
 * application is added, removed or updated.
 */
class AllAppsAndAppWidgetView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs, 0), PackageUpdateManager.ItemChangeListener {
    interface DataChangedCallback {
        fun onDataChanged()
    }

    /**
     * Taken from the search bar in onFinishInflate; its inner edit text is the input the search
     * panel reads and the target of the panel's touch listener.
     */
    private var searchEditText: ClearableEditText? = null
    var appSearchPanel: AppSearchPanel? = null
        private set
    private var viewPagerIndicator: ViewPagerIndicator? = null // 탭 인디케이터
    @JvmField var viewPager: CustomViewPager? = null
    @JvmField var pageIndicator: CustomPageIndicatorView? = null // 페이지 인디케이터
    private var pagerContainer: ScrollablePagerContainerView? = null
    /**
     * Receives the tapped app from the search panel before the panel collapses; when null, the tap
     * only collapses.
     */
    private var appSearchLaunchListener: ApplicationItemActionListener? = null
    var appListAdapter: ActionMenuController? = null
    /**
     * Written on every tab selection; nothing shown here reads it.
     */
    private var currentPageIndex = 0
    /**
     * Last ViewPager scroll state, stored so onPageScrolled can tell a finger drag (state 1) from
     * settling.
     */
    private var pageScrollState = 0
    /**
     * Set and cleared by ExpandCollapseListener; startExpand is ignored while this is true.
     */
    private var isExpanding = false
    /**
     * Set and cleared by ExpandCollapseListener; collapse is ignored while this is true.
     */
    private var isCollapsing = false
    private var expandAnimator: ValueAnimator? = null
    private var collapseAnimator: ValueAnimator? = null
    @JvmField var appDrawerCallback: AppDrawerCallback? = null
    /**
     * Null until the first tab selection or setState call; setState persists its name, so the enum
     * names are stored values.
     */
    var currentState: State? = null
        private set

    interface FavoriteAppCallback {
        @Throws(AlreadyExistException::class, MaxCountReachedException::class)
        fun addFavoriteApp(applicationItem: ApplicationItem)

        class AlreadyExistException : Exception() {
            companion object {
                private const val serialVersionUID = 1L
            }
        }

        class MaxCountReachedException : Exception() {
            companion object {
                private const val serialVersionUID = 1L
            }
        }
    }

    enum class State {
        FAVORITEAPPS, ALLAPPS
    }

    var actionBar: ActionBarView2? = null
    var allAppsView: AllAppsView? = null
        private set
    var favoriteAppsView: FavoriteAppsView? = null
        private set
    private var allAppsContent: View? = null
    private var searchBarView: SearchBarView? = null

    /**
     * The more-menu entries below all use 0 as their first argument and differ only by label;
     * setState adds them to the menu in the order of menuItems.
     */
    val newFolderItem = ActionBarView2.MenuEntry(0, R.string.more_menu_new_folder)
    val sortItem = ActionBarView2.MenuEntry(0, R.string.more_menu_sort)

    fun setAppDrawerCallback(cb: AppDrawerCallback) {
        appDrawerCallback = cb
    }

    fun setAppDrawerViewModel(model: AppDrawerViewModel?) {
        appSearchPanel?.setAppDrawerPanelViewModel(model)
    }

    fun setAppSearchLaunchingCallback(launchingCallback: ApplicationItemActionListener?) {
        appSearchLaunchListener = launchingCallback
    }

    private val appItemCallback = AllAppsMenuListener(this)

    val hideShowItem = ActionBarView2.MenuEntry(0, R.string.more_menu_hide_show_applications)

    val changeGridItem =
        ActionBarView2.MenuEntry(0, R.string.more_menu_change_grid)

    /**
     * Shared by every instance and listed first in menuItems, so it heads the Apps tab's more
     * menu.
     */
    companion object {
        @JvmField
        val makeVerticalScrollItem =
            ActionBarView2.MenuEntry(
                0,
                R.string.make_vertical_scroll
            )

        // A new animator is built on each call and the collapse animator is cancelled first, so
        // only one of the two drives the panel at a time; the call is dropped while an expand is
        // already running but not while collapsing.
        @JvmStatic
        fun startExpand(allapps: AllAppsAndAppWidgetView) {
            if (!allapps.isExpanding) {
                if (allapps.collapseAnimator != null) {
                    allapps.collapseAnimator?.cancel()
                }
                allapps.expandAnimator = allapps.createAnimator(true)
                allapps.expandAnimator?.start()
            }
        }
    }

    /**
     * Runs once the XML children exist, so every findViewById here resolves against this layout;
     * the favorites view must be inflated before the all-apps view, which takes it as its favorite
     * callback and data listener.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        actionBar = findViewById<ActionBarView2>(jp.co.weltalin.android.customlog.R.id.action_bar)
        searchBarView =
            actionBar?.findViewById<SearchBarView>(jp.co.weltalin.android.customlog.R.id.search_bar)

        appListAdapter = ActionMenuController(context).apply {
            rowLayout = R.layout.allapps_list_row
            actionListener = appItemCallback
        }

        val inflater = LayoutInflater.from(context)
        // Inflated with no parent; it is attached only when the pager adapter adds it to the
        // ViewPager.
        favoriteAppsView = inflater.inflate(R.layout.favorite_apps, null) as FavoriteAppsView

        // A tap on the favorites view's web search bar opens the search panel.
        favoriteAppsView?.setAppWebSearchBarCallback {
            startExpand(this@AllAppsAndAppWidgetView)
        }

        allAppsView = (inflater.inflate(R.layout.allapps, null) as AllAppsView).apply {
            setFavoriteAppCallback(this@AllAppsAndAppWidgetView.favoriteAppsView)
            setDataChangedCallBack(object : DataChangedCallback {
                override fun onDataChanged() {
                    // Any change in the all-apps data also refreshes the search panel's recent
                    // apps.
                    this@AllAppsAndAppWidgetView.appSearchPanel?.refreshRecentApps()
                }
            })

            dataChangedListeners.add(this@AllAppsAndAppWidgetView.favoriteAppsView)
            setActionBarView(actionBar)
            setMoveToDesktopView(
                this@AllAppsAndAppWidgetView.findViewById<MoveToDesktopZone>(R.id.move_to_desktop_zone)
            )
        }

        searchEditText =
            searchBarView?.findViewById<View>(R.id.search_edit_text_layout) as ClearableEditText?
        appSearchPanel = findViewById<View>(R.id.appsearch_panel) as AppSearchPanel
        appSearchPanel?.setTargetEditText(searchEditText?.editTextView)
        // Selecting a result hands it to the launch listener, if one is set, and then always
        // closes the panel.
        appSearchPanel?.setAppSearchPanelCallback(object : AppSearchPanel.ItemCallback {
            override fun onAppItemSelected(view: View, appItem: ApplicationItem) {
                if (appSearchLaunchListener != null) appSearchLaunchListener!!.onItemAction(
                    view,
                    appItem
                )
                collapse()
            }
        })
        // The keyboard's search key triggers the panel's search action on the edit text.
        searchEditText?.setEditorAction(
            EditorInfo.IME_ACTION_SEARCH,
            appSearchPanel?.actionSearch
        )
        appSearchPanel?.setOnTouchListener(EditTextTouchListener(searchEditText?.editTextView))
        searchBarView?.setSearchBarListener(object : SearchBarView.SearchBarListener {
            // Showing the search bar closes the search panel.
            override fun onSearchBarShown() {
                collapse()
            }

            override fun onSearchStart() {
            }

            override fun onSearchEnd() {
            }

            override fun onViewClick(view: View) {
                showMoreMenu(searchBarView?.findViewById(R.id.setting_button))
            }

            override fun onDragModeSave() {
            }

            // Leaving drag mode reopens the search panel and logs the click, keyed by the current
            // tab: tab 0 logs one link key, any other tab the other.
            override fun onDragModeBack() {
                startExpand(this@AllAppsAndAppWidgetView)
                UltTracker.logClickWithDefaults(
                    context,
                    UltConst.PageType.APPDRAWER,
                    UltConst.Sec.HORIZONTAL_DRAWER,
                    if (viewPager?.currentItem == 0) {
                        UltConst.Slk.MY_SEARCH
                    } else {
                        UltConst.Slk.LAUNCH_APP_SEARCH
                    }
                )
            }

            override fun onSettingsClick() {
            }
        })

        allAppsContent = findViewById(R.id.allapps_content)
        viewPager = findViewById<View>(R.id.custom_view_pager) as CustomViewPager

        viewPagerIndicator = findViewById<View>(R.id.view_pager_indicator) as ViewPagerIndicator
        viewPagerIndicator?.apply {
            setTitleStyle(
                R.layout.viewpager_indicator_textview_appdrawer,
                false
            )
            setViewPager(this@AllAppsAndAppWidgetView.viewPager)
            setIndicatorResource(R.drawable.tab_indicator_icon)
            // Tab-swipe events are forwarded to this listener through the indicator's own pager
            // listener, which the ViewPager is given below.
            pagerListener?.delegateListener = object : ViewPager.OnPageChangeListener {
                // The callback passed here shows or hides the setting button, changing its
                // visibility only when it differs from what is asked.
                val holder = SearchTextMarginHolder(
                    searchBarView?.findViewById<View>(R.id.search_text_view),
                    { show: Boolean ->
                        val settingButton =
                            searchBarView?.findViewById<View>(R.id.setting_button)
                        if (settingButton != null && (settingButton.visibility == View.VISIBLE) != show) {
                            settingButton.visibility = if (show) View.VISIBLE else View.GONE
                        }
                    })

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    val scrollState = pageScrollState
                    // An offset of 0 means the pager rests exactly on a page, so visibility and
                    // paging are left alone then.
                    if (positionOffset != 0f) {
                        // Dragging from the favorites tab toward Apps: both tabs must be visible
                        // for the slide, and the grid is reset to its first page so Apps enters at
                        // page 0.
                        if (position == 0) {
                            if (favoriteAppsView == null || favoriteAppsView?.visibility != View.VISIBLE) {
                                favoriteAppsView?.visibility = View.VISIBLE
                            }
                            if (allAppsView == null || allAppsView?.visibility != View.VISIBLE) {
                                allAppsView?.visibility = View.VISIBLE
                            }
                            if (scrollState == 1) {
                                val isFirstPageInLeft = allAppsView?.getPagedView()?.currentPage == 0
                                if (!isFirstPageInLeft) {
                                    allAppsView?.getPagedView()?.currentPage = 0
                                }
                            }
                        } else { // right page
                            if (allAppsView == null || allAppsView?.getVisibility() != View.VISIBLE) {
                                allAppsView?.setVisibility(View.VISIBLE)
                            }
                            if (favoriteAppsView != null && favoriteAppsView?.getVisibility() == View.VISIBLE) {
                                favoriteAppsView?.setVisibility(View.INVISIBLE)
                            }
                            if (scrollState == 1) {
                                val isLastPageInRight =
                                    allAppsView?.getPagedView()?.childCount?.minus(1)
                                val currentPage = allAppsView?.getPagedView()?.currentPage
                                if (currentPage != isLastPageInRight) {
                                    allAppsView?.getPagedView()?.currentPage = isLastPageInRight ?: 0
                                }
                            }
                        }
                    }
                    // The search text margin follows the swipe: halfway between tabs position 0
                    // with offset 0.5 gives 0.5, and any position of 1 or more gives 1.
                    val animation: Animation =
                        SlideMarginAnimation(holder, if (position >= 1) 1f else positionOffset)
                    animation.duration = 50L
                    holder.view?.startAnimation(animation)
                }

                override fun onPageSelected(position: Int) {
                    currentPageIndex = position
                    val state = when (position) {
                        0 -> State.FAVORITEAPPS
                        else -> State.ALLAPPS
                    }
                    // setState also moves the pager; skipping it when the state already matches
                    // keeps the two from calling each other again.
                    if (state != currentState) {
                        this@AllAppsAndAppWidgetView.setState(state)
                    }
                    val context = this@AllAppsAndAppWidgetView.context
                    if (context is FragmentActivity) {
                        // Favorites always reports page 0; on Apps the grid page is shifted by the
                        // offset, so grid page 1 with a touchable indicator reports 2.
                        val offset = getSearchPageOffset()
                        var pageIndex = 0
                        if (position != 0) pageIndex =
                            (allAppsView?.getPagedView()?.currentPage ?: 0) + offset
                        (d0.getViewModel(context, PageViewModel::class.java) as PageViewModel).setPage(pageIndex)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                    pageScrollState = state
                }
            }
        }
        // Titles are read by position, so their order must match the adapter's favorites = 0, apps
        // = 1.
        val tabTitleList: MutableList<String> = ArrayList()
        tabTitleList.add(resources.getString(R.string.tabtitle_favorite_apps))
        tabTitleList.add(resources.getString(R.string.apps))
        viewPager?.apply {
            // Instance state is not restored; the tab is driven by setState instead.
            setUseRestoreInstanceState(false)
            setIndicatorPagerListener(viewPagerIndicator?.pagerListener)
            adapter = AppDrawerPagerAdapter(tabTitleList)
            // A limit of 3 exceeds the two pages, so ViewPager keeps both tab views instantiated.
            offscreenPageLimit = 3
        }
        pagerContainer = findViewById<View>(R.id.view_pager_container) as ScrollablePagerContainerView
        pagerContainer?.setPager(viewPager)

        pageIndicator = findViewById<View>(R.id.indicator) as CustomPageIndicatorView?
        pageIndicator?.setPageCount(allAppsView?.getPagedView()?.childCount ?: 0)
        pageIndicator?.setOnGestureListener(object : PageIndicatorView.OnPageSelectedListener {
            override fun onPageSelected(pageIndex: Int) {
                val context = context
                if (context is FragmentActivity) {
                    // With a touchable indicator, dot 0 stands for the favorites tab; every other
                    // dot switches to Apps and maps back to a grid page.
                    if (pageIndex == 0 && pageIndicator?.isTouchable == true) {
                        viewPager?.currentItem = 0
                    } else {
                        viewPager?.currentItem = 1
                        // Read after the tab is set to 1, so with a touchable indicator dot 3
                        // opens grid page 2; otherwise dot 3 opens grid page 3.
                        val offset = getSearchPageOffset()
                        allAppsView?.getPagedView()?.setCurrentPage(pageIndex - offset)
                        val pageViewModel =
                            d0.getViewModel(context, PageViewModel::class.java) as PageViewModel
                        pageViewModel.page.setValue(pageIndex)
                    }
                }
            }
        })
        // The observers use the activity as lifecycle owner, so they are registered only when
        // hosted in a FragmentActivity.
        if (context is FragmentActivity) {
            val activity = getContext() as FragmentActivity
            val pageViewModel = d0.getViewModel(activity, PageViewModel::class.java) as PageViewModel

            pageViewModel.pageData.observe(activity, LiveDataObserver(this, 1));
            pageViewModel.indexData.observe(activity, LiveDataObserver2(this, 5));
            pageViewModel.flagData.observe(activity, ObserverDispatcher(this, 7));
        }
        val pagedView = allAppsView?.getPagedView()
        pagedView?.listeners?.add(object : PagedView.OnPagedViewListener {
            // When a grid swipe settles, the new page is published for the page indicator.
            override fun onPagingStopped(view: PagedView) {
                reportCurrentPage()
            }

            override fun onScrolled(view: PagedView, offset: Int, distance: Int) {
            }

            override fun onPageCountChanged(view: PagedView, offset: Int) {
            }

            override fun onPagingStarted(view: PagedView) {
            }
        })
        // Swiping between tabs stays enabled, while the grid does not wrap from its last page back
        // to its first.
        pagerContainer?.setEnablePagerScrolling(true)
        allAppsView?.getPagedView()?.setEnableCycleScrolling(false)
    }

    fun reportCurrentPage() {
        // report to pageviewmodel for pageindicator
        val activity = context as? FragmentActivity ?: return
        val pagedView = allAppsView?.getPagedView() ?: return
        val currentPage = pagedView.currentPage
        val offset = getSearchPageOffset()
        val pageViewModel = d0.getViewModel(activity, PageViewModel::class.java) as PageViewModel
        pageViewModel.setPage(currentPage + offset)
    }

    /**
     * Built at construction, before onFinishInflate, so setState can always add these entries to
     * the Apps tab's menu.
     */
    private val menuItems = arrayOf(makeVerticalScrollItem, newFolderItem, hideShowItem, sortItem, changeGridItem)
    /**
     * Serves the two prebuilt tab views instead of creating pages; each page object is the view
     * itself.
     */
    inner class AppDrawerPagerAdapter(val titles: List<String?>?) : PagerAdapter() {

        override fun getPageTitle(position: Int): CharSequence? {
            return titles?.get(position)
        }

        override fun getCount(): Int {
            return titles?.size ?: 0
        }

        override fun isViewFromObject(paramView: View, paramObject: Any): Boolean {
            // Identity works because instantiateItem returns the view it added.
            return paramView === paramObject
        }

        @SuppressLint("InflateParams")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var view: View? = null

            // Positions other than 0 and 1, or a tab view that is still null, fall through to a
            // freshly inflated allapps layout that is returned without being added to the
            // container.
            when (position) {
                0 -> view = favoriteAppsView
                1 -> view = allAppsView
            }
            if (view != null) {
                // The view is added only when the container is a ViewPager.
                if (container is ViewPager) {
                    container.addView(view)
                }
            }
            if (view == null) {
                val inflater = LayoutInflater.from(context)
                view = inflater.inflate(R.layout.allapps, null)
            }
            return view!!
        }

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            (container as ViewPager).removeView(view as View)
        }
    }

    fun showMoreMenu(v: View?) {
        // The more menu is not opened while the Apps grid is being edited.
        if (currentState == State.ALLAPPS && allAppsView?.allAppsManager?.state == AllAppsManager.AllAppsState.Editing) {
            return
        }
        if (appSearchPanel?.visibility == VISIBLE) {
            collapse()
        }
        // With an anchor the menu is placed by hand: right-aligned 10dp from the screen edge and
        // 7dp below the grid's top, less the status bar.
        if (v != null) {
            val displayWidth = resources.displayMetrics.widthPixels
            val menuWidth: Int = appListAdapter?.popupWidth ?: 0
            // A 1080px-wide screen with a 600px popup at density 3 gives 1080 - 600 - 30 = 450.
            val left = displayWidth - menuWidth - DimensionUtil.dpToPx(10)
            val top =
                allAppsView?.let { cv ->
                    val statusBar = CommonUtils2.getStatusBarHeight(cv.context)
                    val location = IntArray(2)
                    cv.getLocationOnScreen(location)
                    // Example: grid top at 200px on screen with a 72px status bar at density 3
                    // gives 200 - 72 + 21 = 149.
                    return@let location[1] - statusBar + DimensionUtil.dpToPx(7)
                } ?: 0
            appListAdapter?.showAt(left, top)
        } else {
            // Without an anchor the menu list gets a new adapter over the current items and the
            // popup frame is shown in place, only if a popup already exists.
            if (appListAdapter != null && appListAdapter?.popup != null) {
                appListAdapter!!.menuList.adapter = MenuAdapter(
                    appListAdapter as ActionMenuController,
                    appListAdapter!!.context,
                    0,
                    appListAdapter!!.items
                )
                val popupFrame = appListAdapter!!.popup as PopupLayerView.PopupFrame
                popupFrame.show()
            }
        }
    }

    /**
     * Application data is refreshed before the recent-apps list is rebuilt; a failure is logged
     * and not passed on to the caller.
     */
    override fun onItemAdded(item: AbsItem) {
        if (item is ApplicationItem) {
            try {
                item.applicationData.refresh(context)
                appSearchPanel?.refreshRecentApps()
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        }
    }

    /**
     * A removed app needs no data refresh, only a rebuild of the recent-apps list.
     */
    override fun onItemRemoved(item: AbsItem) {
        if (item is ApplicationItem) {
            appSearchPanel?.refreshRecentApps()
        }
    }

    override fun onItemUpdated(item: AbsItem) {
        if (item is ApplicationItem) {
            try {
                item.applicationData.refresh(context)
                appSearchPanel?.refreshRecentApps()
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        }
    }

    /**
     * The state is stored before the pager moves, so if setting the pager item calls back into
     * onPageSelected the early return at the top ends the loop; null is stored and persisted with
     * no view changes.
     */
    fun setState(state: State?) {
        if (this.currentState === state) {
            return
        }
        this.currentState = state
        // Any open menu is closed before its entries are cleared or rebuilt.
        appListAdapter?.dismiss()
        when (state) {
            State.FAVORITEAPPS -> {
                viewPager?.currentItem = 0
                // Favorites has no more-menu entries.
                appListAdapter?.items?.clear()

                allAppsView?.visibility = INVISIBLE
                favoriteAppsView?.visibility = VISIBLE
            }
            State.ALLAPPS -> {
                viewPager?.currentItem = 1
                appListAdapter?.items?.clear()
                // Rebuilt from scratch so the Apps menu always lists menuItems once, in order.
                appListAdapter?.apply {
                    for (item in menuItems) {
                        items.add(item)
                    }
                }

                favoriteAppsView?.visibility = INVISIBLE
                favoriteAppsView?.apply {
                    // Leaving favorites closes its add popup and ends its edit mode.
                    addFavoriteAppPopup?.hide()
                    exitEditMode()
                }

                allAppsView?.visibility = VISIBLE
            }
            null -> {
            }
        }
        // Saves the state's name, or null, as the drawer's default state.
        LauncherPrefsKeys.appDrawerDefaultState.setValue(context, this.currentState?.name)
    }

    /** A tap on an app of the Apps grid or of Favorites goes to [listener]. */
    fun setOnItemClickListener(listener: View.OnClickListener?) {
        allAppsView?.setItemClickListener(listener)
        favoriteAppsView?.setItemClickListener(listener)
    }

    /**
     * Always returns null.
     */
    val searchButton: View?
        get() = null

    /**
     * Setting the layer also shows the menu at once; nothing happens before onFinishInflate
     * creates the menu controller.
     */
    fun setPopupLayerView(popupLayerView: PopupLayerView?) {
        if (appListAdapter != null) {
            appListAdapter?.anchor = popupLayerView
            appListAdapter?.show()
        }
    }

    /**
     * Does all the panel switching for expand and collapse at animation start and end.
     * ValueAnimator.cancel still delivers onAnimationEnd, so the flags clear even when startExpand
     * or collapse cuts the other animation short.
     */
    private class ExpandCollapseListener internal constructor(private val expanding: Boolean, private val widget: AllAppsAndAppWidgetView) :
        AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            if (expanding) {
                widget.isExpanding = true
            } else {
                // A collapse hides the panel and its scroll view at once and brings the drawer
                // content back, with the search bar animating in.
                widget.isCollapsing = true
                widget.appSearchPanel?.setVisibility(View.INVISIBLE)
                widget.findViewById<View?>(R.id.scroll)?.setVisibility(View.INVISIBLE)
                widget.allAppsContent?.setVisibility(View.VISIBLE)
                widget.searchBarView?.apply {
                    animateIn()
                }
            }
        }

        override fun onAnimationEnd(animation: Animator) {
            if (expanding) {
                widget.isExpanding = false
                // An expand shows the panel over the hidden drawer content, focuses the search
                // field, shows the results scroll view scrolled back to the top and notifies the
                // panel.
                widget.appSearchPanel?.setVisibility(View.VISIBLE)
                widget.allAppsContent?.setVisibility(View.INVISIBLE)
                widget.searchBarView?.apply {
                    getEditText()?.also { et ->
                        et.requestFocus()
                    }
                }

                val view = widget.findViewById<View?>(R.id.scroll)
                view?.also {
                    it.visibility = View.VISIBLE
                    it.scrollTo(0, 0)
                }
                widget.appSearchPanel?.apply {
                    onPanelShown()
                }
            } else {
                widget.isCollapsing = false
            }
        }
    }

    /**
     * Dropped while a collapse is running; otherwise it cancels any expand, starts the collapse
     * and resets the search right away: scroll view hidden, text cleared, keyboard hidden, tracker
     * sender cleared and pending subscriptions disposed.
     */
    fun collapse() {
        if (isCollapsing) {
            return
        }
        if (expandAnimator != null)
            expandAnimator?.cancel()

        collapseAnimator = createAnimator(false)
        collapseAnimator?.start()
        findViewById<View?>(R.id.scroll)?.apply {
            visibility = INVISIBLE
        }
        appSearchPanel?.apply {
            clearSearchText()
            hideKeyboard()
            UltTracker.clearSender(UltConst.PageType.APP_SEARCH_PANEL)
            buzzWordModuleService?.compositeDisposable?.clear()
        }
    }

    /**
     * Expand runs from 0 to 1 and collapse from 0 to 0; no update listener is attached, so only
     * the start and end callbacks have an effect. No duration is set, so the ValueAnimator default
     * applies.
     */
    fun createAnimator(expand: Boolean): ValueAnimator {
        val animator = ValueAnimator.ofFloat(0f, if (expand) 1f else 0f)
        animator.addListener(ExpandCollapseListener(expand, this))
        animator.interpolator = DecelerateInterpolator()
        return animator
    }

    /**
     * Returns 1 only on the Apps tab with a touchable indicator, where indicator dot 0 stands for
     * the favorites tab; in every other case indicator and grid pages match one to one.
     */
    fun getSearchPageOffset(): Int {
        return if (viewPager?.currentItem == 1 && pageIndicator?.isTouchable == true) 1 else 0
    }
}
