/*
 * Shows the user's downloaded icon items in a paged two-column grid and lets them apply a chosen
 * icon to `targetItem`. `onCreate` must run first: it sets up `viewModel` and
 * `downloadedListLoader`, which share `pagingState`. `onCreateView` builds the grid, registers the
 * view-model observers and requests the first page. Each page result reaches `handleLoadResult`,
 * which appends items or shows a login prompt, an empty placeholder or an error. `onResume` posts
 * a refresh event when the user has logged in since creation, and `onDestroyView` cancels pending
 * loads.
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
import app.support.CommonUtils2
import com.quabevik.aqua.launcher.app.iconedit.util.IconPickerDialog
import app.quasalio.UltTracker
import errors.ErrorDialogs
import com.quabevik.aqua.homepackbuzz.client.error.HttpStatusUnauthorizedException
import com.quabevik.aqua.launcher.app.LiveDataObserver2
import com.quabevik.aqua.launcher.app.ObserverDispatcher
import com.quabevik.aqua.launcher.app.iconedit.adapter.EditIconFenrevioAdapter
import com.quabevik.aqua.launcher.app.iconedit.adapter.GridPaddingItemDecoration
import com.quabevik.aqua.launcher.app.iconedit.service.ChangeIconService
import com.quabevik.aqua.launcher.app.iconedit.service.FenrevioPageLoader
import com.quabevik.aqua.launcher.app.iconedit.service.IconEditFenrevioLoader
import com.quabevik.aqua.launcher.app.iconedit.util.FenrevioItem
import com.quabevik.aqua.launcher.app.iconedit.util.FenrevioType
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditClickListener
import com.quabevik.aqua.launcher.app.iconedit.util.ItemLayout
import com.quabevik.aqua.launcher.app.view.EndlessScrollListener
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import jp.co.weltalin.cybevio.YJLoginManager
import oneshot.SingleUseValue

/**
 * The suppression covers the full `notifyDataSetChanged` calls in `handleLoadResult`, which are
 * used after whole pages are appended or the loading row is removed.
 */
@SuppressLint("NotifyDataSetChanged")
class IconDownloadedFragment : Fragment() {
    companion object {
        const val FIRST_INDEX = 0
    }

    /**
     * Backing list handed to the adapter; each successful page is appended here, so the grid grows
     * page by page and never replaces earlier pages.
     */
    @JvmField val items = ArrayList<FenrevioItem>()
    @JvmField var progressView: View? = null
    private lateinit var viewModel: IconStyleViewModel
    lateinit var downloadedListLoader: IconEditFenrevioLoader
    /**
     * Paging counters shared with `downloadedListLoader`; the scroll listener reads
     * `loadedPageCount` and `totalPages` from it to decide whether another page exists.
     */
    @JvmField val pagingState = FenrevioPageLoader()
    private var recyclerView: RecyclerView? = null

    private var loginContainer: View? = null
    /**
     * Login state captured in `onCreate`, so `onResume` can detect a change from logged out to
     * logged in while this fragment lives.
     */
    private var isLoggedIn = false

    @JvmField var errorView: View? = null

    private val iconRepository = CommonUtils2()

    /**
     * Icon changes are applied only while this is non-null, and the load-error dialog is shown
     * only when it is set.
     */
    var targetItem: AbsItem? = null

    /**
     * Tapping an item opens the picker with that item's `iconList`. A null selection is ignored.
     * Otherwise the click is logged, the chosen icon is applied to `targetItem`, and a one-shot
     * toast is posted through the view model once the change completes.
     */
    @JvmField val adapter = EditIconFenrevioAdapter(items, ItemLayout.EMPTY_BUZZED_DOWNLOAD_LAYOUT, {
        iconRepository.showIconPicker(null, it.iconList, IconPickerDialog.OnIconSelectedListener { data ->
            if (data == null) {
                return@OnIconSelectedListener
            }
            activity?.let {
                UltTracker.logClickWithDefaults(it, 
                    PageType.ICON_EDIT,
                    Sec.DOWNLOAD,
                    Slk.ANOTHER
                )
            }
            targetItem?.let {
                ChangeIconService.changeIcon(data, it) {
                    viewModel.postToast(SingleUseValue(R.string.iconedit_toast_icon_changed))
                }
            }
        })
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        activity?.let {
            // The loader needs `viewModel`, so both are built together inside the same `activity`
            // check.
            viewModel = d0.getViewModel(it, IconStyleViewModel::class.java) as IconStyleViewModel
            downloadedListLoader = IconEditFenrevioLoader(
                pagingState,
                viewModel,
                FenrevioType.DOWNLOADED
            )
        }
        requireContext().apply {
            // `isLoggedIn` is read before `super.onCreate`, so the baseline exists before any
            // later `onResume` comparison.
            isLoggedIn = YJLoginManager.isLoggedIn(this)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = layoutInflater.inflate(R.layout.icon_downloaded_fragment, container, false).also {
            progressView = it.findViewById(R.id.progress)
            loginContainer = it.findViewById(R.id.loginContainer)
            errorView = it.findViewById(R.id.errorView)
        }

        // Fenrevio items take one column, every other row spans the full width
        val layoutManager = GridLayoutManager(activity, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (adapter.getItemViewType(position)) {
                        // With 2 spans, each downloaded icon takes 1 span, so two appear per row.
                        // Loading, placeholder and other rows take 2 spans and fill the row.
                        ItemLayout.FENREVIO_ITEM_LAYOUT.value -> 1
                        else -> 2
                    }
                }
            }
        }
        recyclerView = view.findViewById<RecyclerView?>(R.id.rv_downloaded_list)?.apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            addItemDecoration(GridPaddingItemDecoration())
            // Adds a loading item and requests the next page while more pages remain
            addOnScrollListener(EndlessScrollListener(layoutManager) {
                // Worked example: with 1 page loaded out of 3, `hasNext` is true. If the loading
                // row is not already present, it is appended and the next page is requested.
                val hasNext = pagingState.loadedPageCount < pagingState.totalPages
                val shouldAddEmptyItem = hasNext &&
                    !this@IconDownloadedFragment.adapter.items.contains(this@IconDownloadedFragment.adapter.emptyItem)
                if (shouldAddEmptyItem) {
                    this@IconDownloadedFragment.adapter.items.add(this@IconDownloadedFragment.adapter.emptyItem)
                    this@IconDownloadedFragment.adapter.notifyItemInserted(this@IconDownloadedFragment.adapter.items.size - 1)
                    downloadedListLoader.startLoadItem()
                }

                // The listener returns false exactly when a new load was started here, and true
                // otherwise.
                !shouldAddEmptyItem
            })
            adapter = this@IconDownloadedFragment.adapter
        }

        // Both observers are bound to `viewLifecycleOwner`, so they stop when the view is
        // destroyed even though the fragment may survive.
        viewModel.iconEditSaveResultLive.observe(viewLifecycleOwner, LiveDataObserver2(this, 1))

        viewModel.mutableRefreshEvent.observe(viewLifecycleOwner, ObserverDispatcher(this, 2))

        // Every time the view is recreated, loading starts again with a request for a page.
        downloadedListLoader.startLoadItem()

        return view
    }

    /**
     * Takes the one-shot result, a pair of the loaded list and any error. A null value, or a null
     * result from `take()`, leaves the screen unchanged. An empty or null list selects one of
     * three outcomes: a login prompt, an empty placeholder or an error view. A non-empty list is
     * appended.
     */
    fun handleLoadResult(value: SingleUseValue<Pair<List<FenrevioItem>?, Throwable?>>?) {
        value?.take()
            ?.apply {
                if (first.isNullOrEmpty()) {
                    val throwable = second
                    progressView?.let {
                        it.visibility = View.GONE
                    }
                    // The loading row is removed in every empty-result case, so a failed or empty
                    // page does not leave a spinner at the bottom.
                    adapter.removeEmptyItem()
                    adapter.notifyDataSetChanged()

                    // An unauthorized error means the history needs login. The prompt replaces
                    // both the list and the error view.
                    if (throwable is HttpStatusUnauthorizedException) {
                        // Here `context` is the login container view itself; its own `context`
                        // supplies the strings and the click listener.
                        loginContainer?.let { context ->
                            val buzzedDownloadLoginClickListener: () -> Unit = {
                                UltTracker.logClickWithDefaults(activity, 
                                    PageType.ICON_EDIT,
                                    Sec.DOWNLOAD,
                                    Slk.LOGIN
                                )
                            }
                            context.visibility = View.VISIBLE
                            context.findViewById<TextView>(R.id.message)
                                .setText(context.context.getText(R.string.suggest_login_download_history_description))
                            context.findViewById<ImageView>(R.id.login_icon)
                                .setImageResource(R.drawable.ic_download)
                            context.findViewById<Button>(R.id.loginButton)
                                .setOnClickListener(
                                    IconEditClickListener(
                                        buzzedDownloadLoginClickListener,
                                        context.context,
                                        0
                                    )
                                )
                        }

                        errorView?.visibility = View.GONE
                        recyclerView?.visibility = View.GONE
                    } else {
                        // Only the first page's outcome changes the screen. A failed or empty
                        // later page keeps the items already shown.
                        if (items.isEmpty()) {
                            if (throwable == null) {
                                // The guard keeps repeated empty results from adding the
                                // placeholder row twice.
                                if (!adapter.items.contains(adapter.fenrevioItem)) {
                                    recyclerView?.visibility = View.VISIBLE
                                    adapter.items.add(adapter.fenrevioItem)
                                    adapter.notifyItemInserted(adapter.items.size - 1)
                                }
                            } else {
                                recyclerView?.visibility = View.GONE
                                targetItem?.let { _ ->
                                    recyclerView?.visibility = View.GONE
                                    errorView?.let {
                                        // The retry callback hides the error, shows progress and
                                        // requests a page again. Its result arrives through this
                                        // same method.
                                        ErrorDialogs.showErrorDialog(it, throwable, it.context, "downloaded_icon_") {
                                            errorView?.visibility = View.GONE
                                            progressView?.visibility = View.VISIBLE
                                            downloadedListLoader.startLoadItem()
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    first?.let {
                        progressView?.let {
                            it.visibility = View.GONE
                        }
                        recyclerView?.let {
                            it.visibility = View.VISIBLE
                        }
                        errorView?.let {
                            it.visibility = View.GONE
                        }
                        // The loading row is removed before the new items are appended, so it
                        // never ends up between pages.
                        adapter.removeEmptyItem()
                        items.addAll(it)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
    }

    override fun onDestroyView() {
        // Cancelling the load job and the icon-loading tasks keeps late results from updating
        // views that no longer exist.
        downloadedListLoader.job?.cancel()
        adapter.cancelIconLoadTasks()

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Example: logged out at creation, then logged in elsewhere and returned. The flag becomes
        // true first, so the refresh event is posted only once for that transition.
        if (!isLoggedIn && YJLoginManager.isLoggedIn(requireContext())) {
            isLoggedIn = true
            viewModel.mutableRefreshEvent.postValue(Unit)
        }
    }
}
