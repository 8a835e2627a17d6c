/*
 * Lists the signed-in user's download and buzz history from the homepackbuzz service in a vertical
 * RecyclerView. HistoryLoader pulls pages of both activity kinds through PageState and merges them
 * newest first. It then fetches each fenrevio with its creator, screenshots and icons, and turns
 * it into a FenreVioItem header followed by GroupRowItem rows of up to four type 1 icons.
 * HistoryAdapter picks a view holder by whether an item is a header or a row, and a header click
 * removes its rows from the adapter's items or puts them back through the loader's callback.
 * onError treats a null throwable as an empty history, and otherwise shows a sign-in layout or a
 * generic error view.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import core.app.launcher.data.remote.homepackbuzz.PageRequest
import core.app.launcher.ui.home.myicon.MyIconUris
import core.app.launcher.ui.home.user.UserInfo
import core.app.launcher.ui.home.user.UserPhotoLoader
import core.app.launcher.ui.home.wallpaper.EmptyStateListener
import core.app.launcher.ui.home.wallpaper.GroupRowItem
import core.app.launcher.ui.home.wallpaper.WallpaperBookmarks
import core.app.launcher.ui.home.wallpaper.WallpaperItem
import core.app.launcher.ui.home.wallpaper.WallpaperItemDecoration
import core.app.launcher.ui.home.wallpaper.WallpaperItemListProvider
import core.app.launcher.ui.home.wallpaper.WallpaperListAdapter
import core.app.launcher.ui.home.wallpaper.WallpaperRemoveListener

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quabevik.aqua.homepackbuzz.client.error.HttpStatusUnauthorizedException
import com.quabevik.aqua.homepackbuzz.client.error.ServiceUnavailableException
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.ImageData
import com.quabevik.common.util.AppUtils

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

import java.util.ArrayList
import java.util.Calendar

import org.springframework.web.client.RestClientException

/**
 * Shows the signed-in user's fenrevio history, where downloads and buzzes are merged into one
 * list. Each fenrevio gets a header row, followed by rows of its icons.
 */
class FenreVioBuzzHistoryListFragment : WallpaperListFragment() {
    /**
     * Set in onCreateView and returned by getRecyclerView; the header callbacks also read its
     * adapter and child positions.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingView: View
    private lateinit var emptyView: ViewGroup
    /**
     * Taken from the host activity in onActivityCreated when it implements the interface.
     * onError's buttons use it to show the fenrevio list or to request login or sign-up, each with
     * reload as the follow-up.
     */
    var emptyStateListener: EmptyStateListener? = null
    /**
     * Also taken from the host activity; it receives bookmark toggles and selections and supplies
     * the baseline for row new marks. When it is null, actions and new marks are skipped.
     */
    var itemActionListener: WallpaperRemoveListener? = null

    /**
     * One history entry: its activity kind, the fenrevio it concerns, and its time in epoch
     * milliseconds. The time drives the newest-first merge in PageState and the header's date
     * line.
     */
    class UserActivityInfo {
        var type: Type? = null
        var fenrevioId: Long = 0
        var activityTime: Long = 0

        enum class Type {
            Download,
            Buzz
        }
    }

    /**
     * Header row for one fenrevio. It owns the icon rows listed in children and can collapse or
     * expand them in the adapter.
     */
    class FenreVioItem(
        itemContext: WallpaperItem.ItemContext,
        val creator: UserInfo?,
        val activityInfo: UserActivityInfo,
        childWallpaperItems: List<WallpaperItem>,
        val childVisibleUpdateCallback: ChildVisibleUpdateCallback,
        ) : WallpaperItem(itemContext, activityInfo.fenrevioId) {

        /**
         * Kept intact while collapsed so showChildren can reinsert the same rows after the header.
         */
        val children: List<WallpaperItem> = childWallpaperItems
        /**
         * Starts true because load places the rows right after the header; the click listener
         * flips it only after calling the callback.
         */
        var expanded = true
        private val iconLoader: UserPhotoLoader = UserPhotoLoader()
        /**
         * Starts disposed, so disposing on recycle does nothing before any photo load; each bind
         * with a creator replaces it.
         */
        private var disposable: Disposable = Disposables.disposed()

        /**
         * Disposes the photo load started in the last bind once the holder is recycled.
         */
        override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
            super.onViewRecycled(viewHolder)
            disposable.dispose()
        }

        override fun bind(viewHolder: RecyclerView.ViewHolder) {
            val holder = viewHolder as HeaderViewHolder
            // expanded is read at click time, so hide or show matches what the adapter currently
            // holds. The callback gets the header view, which it uses to find the header's adapter
            // position, and it runs before the flip.
            holder.itemView.setOnClickListener { v ->
                if (expanded)
                    childVisibleUpdateCallback.hideChildren(v, children)
                else
                    childVisibleUpdateCallback.showChildren(v, children)

                expanded = !expanded
                holder.itemView.isSelected = expanded
                // On click the marker fades to match the new state; any running fade is cancelled
                // first.
                holder.expandMarker.animate().let { animator ->
                    animator.cancel()
                    animator.alpha(if (expanded) 1f else 0f)
                    animator.start()
                }
            }
            holder.itemView.isSelected = expanded

            // On bind the alpha is set directly rather than animated, so a rebound or recycled
            // holder shows the current state at once.
            holder.expandMarker.animate().let { animator ->
                animator.cancel()
                holder.expandMarker.alpha = if (expanded) 1f else 0f
            }

            // Converts the epoch milliseconds to date fields in the device's default time zone.
            val dateCalc: Calendar = Calendar.getInstance().apply {
                timeInMillis = activityInfo.activityTime
            }

            val ctx = itemContext.appContext
            val fmt = ctx.getString(R.string.wallpaper_browse_item_fenrevio_header_desc_format)
            val what = if (activityInfo.type == UserActivityInfo.Type.Download) ctx.getString(R.string.wallpaper_browse_item_fenrevio_header_type_download) else ctx.getString(R.string.wallpaper_browse_item_fenrevio_header_type_buzz)
            // Calendar.MONTH counts from 0, hence the +1: activity in March gives MONTH 2 and the
            // format receives 3. Arguments go in the order year, month, day, kind.
            val desc = String.format(fmt, dateCalc.get(Calendar.YEAR), dateCalc.get(Calendar.MONTH) + 1, dateCalc.get(Calendar.DAY_OF_MONTH), what)
            holder.desc.text = desc

            val creator = creator
            // The tag is set even when the creator is null, so the photo view always carries the
            // creator of the header it now shows.
            holder.authorPhoto.tag = creator
            if (creator != null) {
                disposable = iconLoader.load(itemContext.appContext, creator, holder.authorPhoto)
                holder.authorName.text = creator.name
            } else {
                // Clears any earlier photo so a recycled holder keeps no other creator's image,
                // and shows the platform's unknown-name string.
                holder.authorPhoto.setImageDrawable(null)
                holder.authorName.text = ctx.getString(android.R.string.unknownName)
            }
        }

        /**
         * Implemented by HistoryLoader; it hides or shows a header's rows in the adapter relative
         * to the header view's position.
         */
        interface ChildVisibleUpdateCallback {
            fun hideChildren(v: View, children: List<WallpaperItem>)
            fun showChildren(v: View, children: List<WallpaperItem>)
        }

        class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val authorPhoto: ImageView = itemView.findViewById(R.id.author_photo)
            val authorName: TextView = itemView.findViewById(R.id.author_name)
            val desc: TextView = itemView.findViewById(R.id.fenrevio_desc)
            val expandMarker: View = itemView.findViewById(R.id.expand_marker)
        }

        companion object {
            /**
             * Inflates the header layout without attaching it, since RecyclerView attaches holders
             * itself; HistoryAdapter uses it for view type 0.
             */
            fun newInstance(context: Context, parent: ViewGroup?): RecyclerView.ViewHolder {
                return HeaderViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.wallpaper_browse_item_fenrevio_hisotry_header, parent, false)
                )
            }
        }
    }

    /**
     * The bookmark button toggles the bookmark and then sets its selected state from
     * WallpaperBookmarks, so the button shows the stored state rather than a guessed flip. Any
     * other view selects the wallpaper. Nothing happens without a listener, an item or data.
     */
    override fun createItemActionListener(): WallpaperItem.Listener {
        return object : WallpaperItem.Listener {
            override fun onAction(
                actionView: View,
                item: WallpaperItem?,
                data: ImageData?,
            ) {
                itemActionListener?.let { listener ->
                    if (item != null && data != null) {
                        if (actionView.id == R.id.img_add_bookmark) {
                            listener.toggleBookmark(data, item.id)
                            actionView.isSelected = WallpaperBookmarks.isBookmarked(data.uri)
                        } else {
                            listener.onWallpaperSelected(data, item)
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call returns a new loader with its own page state, starting again from the first pages.
     */
    override fun createItemListProvider(): WallpaperItemListProvider {
        return HistoryLoader()
    }

    override fun getEmptyView(): ViewGroup {
        return emptyView
    }

    override fun getLoadingView(): View {
        return loadingView
    }

    override fun getRecyclerView(): RecyclerView {
        return recyclerView
    }

    /**
     * Inflates the layout and sets the lateinit views. The decoration and the vertical layout
     * manager are added only when the fragment has a context.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.wallpaper_browse_homepackbuzz_history_fragment, container, false).also { view ->
            recyclerView = view.findViewById(R.id.wallpaper_grid)
            context?.let {
                recyclerView.apply {
                    addItemDecoration(WallpaperItemDecoration(it))
                    layoutManager = LinearLayoutManager(it, RecyclerView.VERTICAL, false)
                }
            }
            loadingView = view.findViewById(R.id.wallpaper_page_loading)
            emptyView = view.findViewById(R.id.wallpaper_page_empty_container)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loading starts after onCreateView has set the views that the getters return.
        startLoading()
        if (activity is EmptyStateListener) {
            emptyStateListener = activity as EmptyStateListener
        }
        if (activity is WallpaperRemoveListener) {
            itemActionListener = activity as WallpaperRemoveListener
        }
    }

    /**
     * Each load call yields one page of history as fenrevio headers followed by their icon rows;
     * the loader also supplies the header collapse and expand callback.
     */
    inner class HistoryLoader : WallpaperItemListProvider() {

        /**
         * Collapse and expand edit the adapter's items directly, because a header's rows always
         * sit at the positions right after it.
         */
        private val emptyCallback = object : FenreVioItem.ChildVisibleUpdateCallback {
            override fun hideChildren(v: View, children: List<WallpaperItem>) {
                val adapter = recyclerView.adapter as WallpaperListAdapter?
                var position = recyclerView.getChildAdapterPosition(v)
                // The rows start one past the header. For example, a header at position 4 with 3
                // rows removes positions 5 to 7.
                if (adapter != null) {
                    position++
                    adapter.removeItems(position, children.size)
                }
            }

            override fun showChildren(v: View, children: List<WallpaperItem>) {
                val adapter = recyclerView.adapter as WallpaperListAdapter?
                var position = recyclerView.getChildAdapterPosition(v)
                if (adapter != null) {
                    position++
                    adapter.items.addAll(position, children)
                    adapter.notifyItemRangeInserted(position, children.size)
                }
            }
        }

        /**
         * Lives as long as the loader, so each load continues from the pages and buffered entries
         * of earlier calls.
         */
        private val pageState: PageState = PageState()

        /**
         * Tracks two server-side paged streams, downloads and buzzes, and buffers fetched entries
         * that have not been handed out yet. Each loadItems call adds one more server page to a
         * buffer holding fewer than 10 entries, as long as that stream has pages left. It then
         * hands out the 10 newest entries of both buffers together.
         */
        inner class PageState {
            // Totals from the latest response of each stream; load adds them up to compute the
            // page count.
            var downloadTotalElements: Long = 0
            var buzzTotalElements: Long = 0
            private val downloadPageInfos = ArrayList<UserActivityInfo>()
            private val buzzPageInfos = ArrayList<UserActivityInfo>()
            private val result = ArrayList<UserActivityInfo>()
            // Index of the last download page fetched, where -1 means none, so the first request
            // asks for page 0. downPageTotal holds that stream's page count and stays -1 until the
            // first response.
            private var duplPageCount = -1
            // Index of the last buzz page fetched; buzzPageCount holds the buzz page count and
            // stays -1 until known.
            private var downPageCount = -1
            // Highest offset processed so far, used to work through skipped offsets.
            private var lastLoadingPage = -1
            private var downPageTotal = -1
            private var buzzPageCount = -1

            // Returns up to 10 entries for the offset. The list returned is the shared result
            // field, which the next call clears, so callers must use it before calling again.
            fun loadItems(offset: Int): List<UserActivityInfo> {
                // Load the pages before the requested one first
                if (offset > 0) {
                    // Offsets skipped since the last call are processed first and their results
                    // dropped, so the buffers advance as if each page had been read. Example: last
                    // offset 0 and requested offset 3 processes 1 and 2 first.
                    for (page in lastLoadingPage + 1 until offset) {
                        loadItems(page)
                    }
                }
                lastLoadingPage = offset

                val downloadPageInfo: List<UserActivityInfo>? = if (downloadPageInfos.size < 10) {
                    // Fetches when the page count is still unknown or another page exists. With
                    // downPageTotal 3 and pages 0 to 2 fetched, 3 < 3 fails and no further request
                    // is made.
                    if (downPageTotal < 0 || (duplPageCount + 1) < downPageTotal) {
                        duplPageCount++
                        val loadingPage = duplPageCount
                        val ret = ArrayList<UserActivityInfo>()
                        val response = LauncherApplication.getInstance().homepackbuzzClient.api.getDownloadedHomepacks(PageRequest(loadingPage, 10, null))
                        for (e in response) {
                            ret.add(
                                UserActivityInfo().also { userActivityInfo ->
                                    userActivityInfo.type = UserActivityInfo.Type.Download
                                    userActivityInfo.fenrevioId = e.fenrevioId
                                    // Download entries give a date whose time property is in
                                    // milliseconds; buzz entries below already give the Long.
                                    userActivityInfo.activityTime = e.dateCreated.time
                                })
                        }
                        // Overwritten by every response, so these reflect the latest page fetched.
                        downloadTotalElements = response.totalElements
                        downPageTotal = response.totalPages
                        ret
                    } else null
                } else null

                var buzzPageInfo: List<UserActivityInfo>? = null
                if (buzzPageInfos.size < 10) {
                    // Same rule as for downloads, applied to activities of the kind "buzz".
                    if (buzzPageCount < 0 || (downPageCount + 1) < buzzPageCount) {
                        downPageCount++
                        val loadingPage = downPageCount
                        val ret = ArrayList<UserActivityInfo>()
                        val response = LauncherApplication.getInstance().homepackbuzzClient.api.getActivities("buzz", PageRequest(loadingPage, 10, null))

                        for (e in response) {
                            ret.add(
                                UserActivityInfo().also { userActivityInfo ->
                                    userActivityInfo.type = UserActivityInfo.Type.Buzz
                                    userActivityInfo.fenrevioId = e.fenrevioId
                                    userActivityInfo.activityTime = e.dateCreated
                                })
                        }
                        buzzTotalElements = response.totalElements
                        buzzPageCount = response.totalPages
                        buzzPageInfo = ret
                    }
                }

                // An empty page adds nothing, but its counter has already advanced, so that page
                // is not requested again.
                if (downloadPageInfo != null && downloadPageInfo.isNotEmpty()) {
                    downloadPageInfos.addAll(downloadPageInfo)
                }

                if (buzzPageInfo != null && buzzPageInfo.isNotEmpty()) {
                    buzzPageInfos.addAll(buzzPageInfo)
                }

                // Merge both histories, newest first, and take up to 10 of them
                val sumList = ArrayList<UserActivityInfo>(downloadPageInfos)
                sumList.addAll(buzzPageInfos)
                // Sorts by activityTime, descending. sortWith is stable, so at equal times
                // downloads stay ahead of buzzes, as they were added first.
                sumList.sortWith(Comparator { lhs, rhs ->
                    if (lhs.activityTime > rhs.activityTime) {
                        -1
                    } else if (lhs.activityTime < rhs.activityTime) {
                        1
                    } else {
                        0
                    }
                })

                // Example: with 10 downloads and 10 buzzes buffered, the 10 newest across both are
                // returned and removed, leaving 10 for the next call.
                result.clear()

                (0..9).forEach { r ->
                    if (r < sumList.size) {
                        val pickup = sumList[r]
                        // UserActivityInfo does not override equals, so remove drops this exact
                        // object from whichever buffer holds it and leaves the other untouched.
                        downloadPageInfos.remove(pickup)
                        buzzPageInfos.remove(pickup)
                        result.add(pickup)
                    }
                }

                return result
            }
        }

        /**
         * Takes the next entries from pageState, fetches their fenrevios in one request, and
         * builds header and row items; loadingPage comes from the base provider.
         */
        override fun load(): List<WallpaperItem> {
            val result = ArrayList<WallpaperItem>()
            val pageinfo = pageState.loadItems(loadingPage)
            val eachPageCount = 10
            val total = pageState.buzzTotalElements + pageState.downloadTotalElements
            // Ceiling of total over 10: 23 entries give 2 full pages plus a remainder, so 3.
            val totalPage = if ((total % eachPageCount) == 0L) {
                (total / eachPageCount).toInt()
            } else {
                ((total / eachPageCount) + 1).toInt()
            }
            val api = LauncherApplication.getInstance().homepackbuzzClient.api
            // With no entries the result stays empty and only pageSize is updated.
            if (pageinfo.isNotEmpty()) {
                // pageinfo[index] below pairs each returned fenrevio with its activity by
                // position. This relies on the response keeping the order and count of the
                // requested ids.
                val homepackage = api.getHomepacks(pageinfo.map { it.fenrevioId }, "creator,screenshots,myicons")
                for ((index, e) in homepackage.withIndex()) {
                    val items = ArrayList<WallpaperItem>()
                    val itemsunder4 = ArrayList<ImageData>()
                    val fenrevioID = e.id

                    for (p in e.myicons) {
                        // Only type 1 icons are shown; the others are skipped and don't count
                        // toward a row.
                        if (p.type == 1) {
                            val myicon = ImageData()
                            // The icon URI is the base icon URI with the icon id as its path.
                            myicon.uri = MyIconUris.BASE_URI.buildUpon().path("" + p.id).build().toString()
                            myicon.width = p.width
                            myicon.height = p.height
                            myicon.dpi = p.dpi
                            myicon.type = "" + p.type
                            myicon.contentType = "myicon"
                            myicon.isProhibited = p.isProhibited
                            itemsunder4.add(myicon)

                            // Emits a row at every fourth icon; toTypedArray copies the buffer
                            // before it is cleared. Each row gets the fenrevio's full list of
                            // screenshot URLs.
                            if (itemsunder4.size == 4) {
                                items.add(
                                        GroupRowItem(getItemContext(), fenrevioID, itemsunder4.toTypedArray()).also { single ->
                                            single.screenshotUrls = e.screenshots.map { f -> f.url }.toTypedArray()
                                        })
                                itemsunder4.clear()
                            }
                        }
                    }

                    // Leftover icons form a shorter last row: 10 type 1 icons give rows of 4, 4
                    // and 2.
                    if (itemsunder4.isNotEmpty()) {
                        items.add(
                                GroupRowItem(getItemContext(), fenrevioID, itemsunder4.toTypedArray()).also { single ->
                                    single.screenshotUrls = e.screenshots.map { f -> f.url }.toTypedArray()
                                })
                        itemsunder4.clear()
                    }

                    // A fenrevio with no type 1 icons adds nothing, not even its header.
                    if (items.isNotEmpty()) {
                        val creator = e.creator
                        val creatorInfo =
                                if (creator == null) {
                                    null
                                } else {
                                    UserInfo().also {
                                        it.photoUrl = creator.loginPhotoUrl
                                        // The full name is parsed as HTML and kept as plain text.
                                        // API 24 and newer take the mode flag, while older
                                        // releases use the one-argument form.
                                        it.name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            Html.fromHtml(creator.fullName, Html.FROM_HTML_MODE_LEGACY)
                                        } else {
                                            Html.fromHtml(creator.fullName)
                                        }.toString()
                                        creator.homepage
                                        it.userName = creator.userName
                                    }
                                }

                        // The header is created expanded, with exactly these rows as its children,
                        // so collapsing removes only them.
                        val state = FenreVioItem(getItemContext(), creatorInfo, pageinfo[index], items, emptyCallback)
                        // The first and last flags mark each row's place in its group; a single
                        // row is both.
                        for (idx in items.indices) {
                            val p = items[idx]
                            val z = p as GroupRowItem
                            z.isFirst = idx == 0
                            z.isLast = idx == items.size - 1
                        }

                        // The header goes before its rows, which is the layout the callback's
                        // position arithmetic expects.
                        result.add(state)
                        result.addAll(items)
                    }
                }
            }
            // Set after every load, whether or not this page produced items.
            pageSize = totalPage
            return result
        }
    }

    override fun createAdapter(
            initializeWallpaperList: List<WallpaperItem>,
            itemListProvider: WallpaperItemListProvider,
    ): WallpaperListAdapter {
        // The adapter starts with this loader's page count. Every call to its provider returns a
        // new HistoryLoader with fresh page state.
        return HistoryAdapter(initializeWallpaperList, itemListProvider.pageSize).apply {
            provider = object : WallpaperListAdapter.Provider {
                override fun get(): WallpaperItemListProvider? {
                    return createItemListProvider()
                }
            }
        }
    }

    /**
     * Adds the adapter's decoration once loading finishes, besides the one from onCreateView;
     * nothing is added without a view or an adapter.
     */
    override fun onLoaded(view: RecyclerView?, loader: WallpaperItemListProvider?) {
        if (view != null) {
            val adapter = view.adapter as WallpaperListAdapter?
            if (adapter != null) {
                view.addItemDecoration(adapter.itemDecoration)
            }
        }
    }

    /**
     * View type 0 is the fenrevio header and 1 is an icon row. The factory and getItemViewType
     * must agree on these values.
     */
    inner class HistoryAdapter(initialItems: List<WallpaperItem>, pageSize: Int) : WallpaperListAdapter(initialItems, pageSize, object : WallpaperListAdapter.Factory {
        override fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 0) {
                FenreVioItem.newInstance(parent.context, parent)
            } else {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.wallpaper_browse_item_group_row, parent, false)
                GroupRowItem.ViewHolder(view)
            }
        }

        override fun getItemViewType(item: WallpaperItem): Int {
            return if (item is FenreVioItem) 0 else 1
        }
    }) {
        // Binds the item, then lets icon rows update their new mark against the listener's
        // baseline. Headers get no mark, and without a listener no row gets one.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            items[position].bind(holder)
            itemActionListener?.let { listener ->
                (items[position] as? GroupRowItem)?.updateNewMark(holder, listener.getNewMarkBaseline())
            }
        }
    }

    override fun onError(t: Throwable?, errorView: ViewGroup, loader: WallpaperItemListProvider?) {
        val context = errorView.context
        // A null throwable is handled as an empty history. The empty layout replaces any earlier
        // content and links to the fenrevio list, which reloads this list afterward.
        if (t == null) {
            val loadingView = getLoadingView()
            val recyclerView = getRecyclerView()
            val emptyView = getEmptyView()
            // Clears the empty container and shows it, while hiding the list and the spinner; the
            // empty layout is then inflated into errorView.
            emptyView.removeAllViews()
            recyclerView.visibility = View.INVISIBLE
            emptyView.visibility = View.VISIBLE
            loadingView.visibility = View.INVISIBLE
            LayoutInflater.from(context).inflate(R.layout.layout_empty_history_home_pack, errorView)
            // The button is looked up null-safely, so the click handler is set only when the
            // inflated layout has it.
            errorView.findViewById<View>(R.id.view_home_pack_list)?.setOnClickListener { emptyStateListener?.showFenreVioList { this@FenreVioBuzzHistoryListFragment.reload() } }
        } else {
            val errorTap = WallpaperListFragment.ErrorTap.History
            // Without a network the type stays NetworkDisconnect and the throwable is not
            // classified.
            var errortype = WallpaperListFragment.ErrorType.NetworkDisconnect
            if (AppUtils.isNetworkAvailable(context)) {
                val handled = LauncherApplication.getInstance().handleCommonError(t)
                // Errors the application handles itself end here, with no error view.
                if (handled) return
                if (t is ServiceUnavailableException) {
                    errortype = WallpaperListFragment.ErrorType.ServerChecking
                } else if (t is HttpStatusUnauthorizedException) {
                    // An unauthorized response shows sign-in and sign-up buttons instead of the
                    // generic view; each passes reload as the follow-up.
                    LayoutInflater.from(context).inflate(R.layout.wallpaper_homepackbuzz_sign, errorView)
                    (errorView.findViewById<View>(R.id.login) as View).setOnClickListener { emptyStateListener?.requestLogin { this@FenreVioBuzzHistoryListFragment.reload() } }
                    (errorView.findViewById<View>(R.id.sign_up) as View).setOnClickListener { emptyStateListener?.requestSignUp { this@FenreVioBuzzHistoryListFragment.reload() } }
                    return
                } else {
                    // Other REST client failures count as no server response, and anything else as
                    // an unknown server error.
                    if (t is RestClientException) {
                        errortype = WallpaperListFragment.ErrorType.ServerNotResponse
                    } else {
                        errortype = WallpaperListFragment.ErrorType.ServerUnknownError
                    }
                }
            }
            // Every case that has not returned ends here, with the generic error view for the
            // history tab.
            showErrorView(context, errorView, errorTap, errortype)
        }
    }
}
