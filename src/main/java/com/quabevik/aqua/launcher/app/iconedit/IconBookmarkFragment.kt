/*
 * Shows a paged two-column grid of bookmarked entries, and lets the user pick one of an entry's
 * icons to replace the icon of targetItem. onCreate fetches the view model and builds
 * bookmarkListLoader around pagingState. onCreateView then wires the grid and the view-model
 * observers and starts the first load; after that, the scroll listener asks for later pages, with
 * a placeholder row kept at the list end while a page loads. handleBookmarkResult takes each
 * result once and does one of four things: appends the items, shows a login prompt on an
 * unauthorized error, inserts the fenrevio row for an empty first result, or shows an error view
 * with a retry. onResume posts a refresh once the user has logged in since creation.
 */
package com.quabevik.aqua.launcher.app.iconedit

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.d0
import errors.ErrorDialogs
import com.quabevik.aqua.homepackbuzz.client.error.HttpStatusUnauthorizedException
import com.quabevik.aqua.launcher.app.iconedit.adapter.EditIconFenrevioAdapter
import com.quabevik.aqua.launcher.app.iconedit.adapter.GridPaddingItemDecoration
import com.quabevik.aqua.launcher.app.iconedit.service.ChangeIconService
import com.quabevik.aqua.launcher.app.iconedit.service.FenrevioPageLoader
import com.quabevik.aqua.launcher.app.iconedit.service.IconEditFenrevioLoader
import com.quabevik.aqua.launcher.app.iconedit.util.FenrevioItem
import com.quabevik.aqua.launcher.app.iconedit.util.FenrevioType
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditClickListener
import com.quabevik.aqua.launcher.app.iconedit.util.ItemLayout
import com.quabevik.aqua.launcher.app.ObserverDispatcher
import com.quabevik.aqua.launcher.app.view.EndlessScrollListener
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import app.support.CommonUtils2
import com.quabevik.aqua.launcher.app.iconedit.util.IconPickerDialog
import app.quasalio.UltTracker
import jp.co.weltalin.android.ult.UltConst
import jp.co.weltalin.cybevio.YJLoginManager
import oneshot.SingleUseValue

/**
 * The lint suppression covers the notifyDataSetChanged calls in handleBookmarkResult, which redraw
 * the whole list after the placeholder row is removed.
 */
@SuppressLint("NotifyDataSetChanged")
class IconBookmarkFragment : Fragment() {

    private lateinit var viewModel: IconStyleViewModel
    private var recyclerView: RecyclerView? = null
    var progressView: View? = null
    var loginContainer: View? = null
    private var errorView: View? = null

    /**
     * Captured in onCreate; onResume compares it with the current login state to notice a login
     * made while the fragment was paused, then sets it so the refresh is posted only on the first
     * change.
     */
    private var loggedIn = false

    /**
     * The launcher item whose icon is replaced; while it is null, a picked icon changes nothing,
     * and a failed first load leaves the error view hidden.
     */
    var targetItem: AbsItem? = null

    /**
     * Passed to the adapter at construction; handleBookmarkResult appends each loaded page here.
     */
    val items = ArrayList<FenrevioItem>()

    /**
     * Paging counters read by the scroll listener (loadedPageCount against totalPages) and handed
     * to bookmarkListLoader in onCreate.
     */
    val pagingState = FenrevioPageLoader()

    private val bookmarkRepository = CommonUtils2()

    lateinit var bookmarkListLoader: IconEditFenrevioLoader

    /**
     * Built with the empty-bookmark layout for its placeholder row. A click opens the icon picker
     * with the clicked item's icon list, and a non-null choice is logged, applied to targetItem
     * and confirmed by a toast posted through the view model.
     */
    val adapter = EditIconFenrevioAdapter(
        items,
        ItemLayout.EMPTY_BUZZED_BOOKMARK_LAYOUT
    ) { item ->
        bookmarkRepository.showIconPicker(null, item.iconList, IconPickerDialog.OnIconSelectedListener { data ->
            if (data == null) return@OnIconSelectedListener

            getActivity()?.let {
                UltTracker.logClickWithDefaults(
                    it,
                    UltConst.PageType.ICON_EDIT,
                    UltConst.Sec.BOOKMARK,
                    UltConst.Slk.ANOTHER
                )
            }

            targetItem?.let {
                // The toast is posted only in the completion callback, so it follows the change
                // rather than the click.
                ChangeIconService.changeIcon(data, it) {
                    viewModel.postToast(SingleUseValue(R.string.iconedit_toast_icon_changed))
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        getActivity()?.let {
            // viewModel and bookmarkListLoader are only assigned when getActivity() is non-null. e0 reads
            // both, so they must be set by then.
            viewModel = d0.getViewModel(it, IconStyleViewModel::class.java) as IconStyleViewModel
            bookmarkListLoader = IconEditFenrevioLoader(pagingState, viewModel, FenrevioType.BOOKMARK)
        }
        // Read after the activity block but before super.onCreate; requireContext throws if the
        // fragment is not attached.
        loggedIn = YJLoginManager.isLoggedIn(requireContext())
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = getLayoutInflater().inflate(R.layout.icon_bookmark_fragment, container, false)
        progressView = rootView.findViewById(R.id.progress)
        loginContainer = rootView.findViewById(R.id.loginContainer)
        errorView = rootView.findViewById(R.id.errorView)

        // The grid has two columns. Fenrevio items take one column, so they sit two per row, and
        // every other row type takes both.
        val layoutManager = GridLayoutManager(getActivity(), 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // For example, two fenrevio items followed by the loading row give spans 1, 1,
                    // 2: the items share one row and the loading row fills the next.
                    val verticalSpanCount = if (adapter.getItemViewType(position) == ItemLayout.FENREVIO_ITEM_LAYOUT.value) {
                        1
                    } else {
                        // any other row spans the whole grid width
                        2
                    }
                    return verticalSpanCount
                }
            }
        }

        recyclerView = rootView.findViewById<RecyclerView>(R.id.rv_bookmark_list)?.apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            addItemDecoration(GridPaddingItemDecoration())
            // returns true when there is no further page to load
            addOnScrollListener(EndlessScrollListener(layoutManager) {
                val fragmentAdapter = this@IconBookmarkFragment.adapter
                // A page is requested only while fewer pages are loaded than exist and no
                // placeholder row is pending; the placeholder check keeps repeated scroll events
                // from starting parallel loads. With 2 of 3 pages loaded and no placeholder, a
                // load starts; with 3 of 3, the listener returns true.
                val hasNext = pagingState.loadedPageCount < pagingState.totalPages && !fragmentAdapter.items.contains(fragmentAdapter.emptyItem)
                if (!hasNext) return@EndlessScrollListener true

                // The placeholder is appended before the load starts, so a loading row shows at
                // the end and further requests are blocked until a result removes it.
                fragmentAdapter.items.add(fragmentAdapter.emptyItem)
                fragmentAdapter.notifyItemInserted(fragmentAdapter.items.size - 1)
                bookmarkListLoader.startLoadItem()
                return@EndlessScrollListener false
            })
            this.adapter = this@IconBookmarkFragment.adapter
        }

        // Both observers are tied to the view lifecycle, so they stop with the view rather than
        // with the fragment.
        viewModel.iconEditResultLive.observe(getViewLifecycleOwner(), ObserverDispatcher(this, 1))
        viewModel.mutableRefreshEvent.observe(getViewLifecycleOwner(), IconBookmarkObserver(this))


        // First page load; progressView stays visible until handleBookmarkResult hides it.
        bookmarkListLoader.startLoadItem()
        return rootView
    }

    override fun onDestroy() {
        // Cancels any loader job still running and the adapter's pending icon loads, so neither
        // finishes after the fragment is destroyed.
        bookmarkListLoader.job?.cancel(null)
        adapter.cancelIconLoadTasks()
        super.onDestroy()
    }

    /**
     * Work runs only when take() returns a pair; a null result or a null take() changes nothing.
     */
    fun handleBookmarkResult(result: SingleUseValue<Pair<List<FenrevioItem>?, Throwable?>>?) {
        result?.take()?.let { (items, throwable) ->
            if (items.isNullOrEmpty()) {
                progressView?.visibility = View.GONE

                with(adapter) {
                    removeEmptyItem()
                    notifyDataSetChanged()
                }

                // An unauthorized error hides the list and the error view, shows the login prompt,
                // and returns before the other empty-result handling.
                if (throwable is HttpStatusUnauthorizedException) {
                    loginContainer?.apply {
                        val context = context
                        visibility = View.VISIBLE
                        findViewById<TextView>(R.id.message).text = context.getText(R.string.suggest_login_bookmark_description)
                        findViewById<ImageView>(R.id.login_icon).setImageResource(R.drawable.ic_bookmark)
                        findViewById<Button>(R.id.loginButton).apply {
                            setOnClickListener(
                                IconEditClickListener(
                                    {
                                        getActivity()?.let {
                                            UltTracker.logClickWithDefaults(
                                                it,
                                                UltConst.PageType.ICON_EDIT,
                                                UltConst.Sec.BOOKMARK,
                                                UltConst.Slk.LOGIN
                                            )
                                        }
                                    },
                                    context,
                                    0
                                )
                            )
                        }
                    }

                    errorView?.visibility = View.GONE
                    recyclerView?.visibility = View.GONE

                    return
                }

                // A later page that comes back empty leaves the loaded list as it is; only an
                // empty first result reaches the branches below.
                if (this.items.isEmpty()) {
                    if (throwable == null) {
                        // This guard keeps a repeated empty result from adding the fenrevio row
                        // twice.
                        if (!adapter.items.contains(adapter.fenrevioItem)) {
                            recyclerView?.visibility = View.VISIBLE
                            adapter.items.add(adapter.fenrevioItem)
                            adapter.notifyItemInserted(adapter.items.size - 1)
                        }
                    } else {
                        recyclerView?.visibility = View.GONE
                        if (targetItem != null) {
                            recyclerView?.visibility = View.GONE
                            errorView?.apply {
                                val context = context
                                // The retry callback hides the error, shows progress again and
                                // restarts the load.
                                ErrorDialogs.showErrorView(this, throwable, context, "bookmark_icon_") {
                                    errorView?.visibility = View.GONE
                                    progressView?.visibility = View.VISIBLE
                                    bookmarkListLoader.startLoadItem()
                                }
                            }
                        }
                    }
                }

            } else {
                // A non-empty page hides progress and error, drops the placeholder and appends the
                // page; for example, 20 loaded items plus 10 new give 30 rows.
                progressView?.visibility = View.GONE
                recyclerView?.visibility = View.VISIBLE
                errorView?.visibility = View.GONE

                with(adapter) {
                    removeEmptyItem()
                    this@IconBookmarkFragment.items.addAll(items)
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The post goes to mutableRefreshEvent, which IconBookmarkObserver watches from
        // onCreateView; setting loggedIn first keeps later resumes from posting again.
        if (!loggedIn && YJLoginManager.isLoggedIn(requireContext())) {
            loggedIn = true
            viewModel.mutableRefreshEvent.postValue(Unit)
        }
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
