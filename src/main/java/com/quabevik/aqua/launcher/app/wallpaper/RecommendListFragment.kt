/*
 * Shows a four-column image grid with a search header item at index 0, a top spacer on the first
 * page, and image items after it. Keyword chips, cancel, color and category actions all go through
 * doSearch. doSearch rewrites the shared searchContext, rebinds the header with a pending count,
 * removes every item after the header and asks the adapter for a new page. Each page is loaded by
 * a RecommendLoadingTask holding its own copy of searchContext. Its getItemList picks an API call
 * from the criterion that is set, groups images by fenrevio id to attach screenshot URLs, and
 * records the total hit count in that copy. The adapter's completion listener then rebinds the
 * header from the copy, and load errors are mapped to error types for showErrorView.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.homepackbuzz.client.api.PageRequest
import com.quabevik.aqua.homepackbuzz.client.api.PageResponse
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioListResponse
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioResponse
import com.quabevik.aqua.homepackbuzz.client.api.response.HBCategoryResponse
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioColorResponse
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioPageResponse
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioResponse
import com.quabevik.aqua.homepackbuzz.client.api.response.MyIconResponse
import com.quabevik.aqua.homepackbuzz.client.error.ServiceUnavailableException
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.service.cache.RecommendFirstPageScreenshotUrlUpdatePolicy
import com.quabevik.aqua.launcher.app.service.cache.RecommendListUpdatePolicy
import com.quabevik.aqua.launcher.app.service.cache.WallpaperRecommendKeywordUpdatePolicy
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.ImageData
import com.quabevik.common.util.AppUtils
import com.quabevik.common.util.RestfulAPICache
import app.fenrevio.icons.ImageUris
import org.springframework.web.client.RestClientException

/**
 * The recommend tab of WallpaperBrowseActivity: a search header followed by recommended
 * backgrounds, or the results of a keyword, category or color search.
 */
class RecommendListFragment : WallpaperBrowseListFragment() {

    /**
     * Live search criteria; in the code here only doSearch writes it, and each loading task copies
     * it when built, so a page already loading keeps the criteria it started with.
     */
    private val searchContext = SearchContext()

    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingView: View
    private lateinit var emptyView: ViewGroup

    /**
     * Created in onCreateView and reused across searches, so createItemAdatper and doSearch depend
     * on onCreateView having run first; getItemList also writes its keywords.
     */
    private lateinit var headerItem: SearchHeaderItem

    /**
     * Builds the grid, the span rules and the item spacing, and wires the header's listeners
     * before the header is inserted into any adapter.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.wallpaper_browse_recommend_fragment, container, false)
        
        recyclerView = view.findViewById(R.id.wallpaper_grid)
        // With no item animator, the removal and reload done by doSearch() appear without animation.
        recyclerView.itemAnimator = null
        
        // Image items take one of four spans, so a row holds four images.
        val layoutManager = GridLayoutManager(getActivity(), 4)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val adapter = recyclerView.adapter
                // Positions outside the adapter's range fall back to a single span instead of
                // querying a view type.
                if (adapter != null && position < adapter.itemCount && position >= 0) {
                    val viewType = adapter.getItemViewType(position)
                    // The header (0), the spacer (2) and view type 2147483646 fill the whole row.
                    if (viewType == 0
                            || viewType == 2147483646
                            || viewType == 2)
                        return 4
                }
                
                return 1
            }
        })
        // Adds horizontal insets only; the top and bottom insets are always zero.
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val layoutParams = view.layoutParams as RecyclerView.LayoutParams
                layoutParams.getViewLayoutPosition()
                
                rect.set(0, 0, 0, 0)
                
                // For example, a spacing dimension of 10px gives an offset of 5, so two
                // neighbouring images end up 10px apart.
                val offset = getResources().getDimensionPixelSize(R.dimen.wallpaper_browse_item_default_spacing) / 2
                
                // Every item after the first one gets half the spacing on both sides.
                val itemCount = parent.getChildAdapterPosition(view) - 1
                // Position 0, the header, gives -1, and a view with no adapter position
                // (RecyclerView.NO_POSITION, -1) gives -2, so both keep the zero insets set above.
                if (itemCount < 0) {
                    return
                }

                rect.left = offset
                rect.right = offset
            }
        })
        recyclerView.setLayoutManager(layoutManager)
        
        loadingView = view.findViewById(R.id.wallpaper_page_loading)
        emptyView = view.findViewById(R.id.wallpaper_page_empty_container)
        
        headerItem = SearchHeaderItem(getItemContext())
        // The category drawer and the search screen belong to the browse activity.
        headerItem.categoryListener = View.OnClickListener {
            (getActivity() as? WallpaperBrowseActivity)?.openCategoryView()
        }
        headerItem.searchBarListener = View.OnClickListener { v ->
            (getActivity() as? WallpaperBrowseActivity)?.openSearchFragment(v)
        }
        // A chip tap starts a keyword-only search, so any category or color criterion is cleared.
        headerItem.callback = object : SearchHeaderItem.SearchHeaderCallback {
            override fun onKeywordClick(keyword: String) {
                doSearch(keyword, null, 0, null, 0)
            }
        }
        // Cancel clears every criterion, which sends getItemList back to the plain recommendation
        // feed.
        headerItem.cancelListener = View.OnClickListener {
            doSearch(null, null, 0, null, 0)
        }
        
        return view
    }

    fun searchByColor(colorResponse: FenrevioColorResponse) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one without a leading '#', and this happens before any search state changes.
        doSearch(null, null, 0, colorResponse.name, Color.parseColor(colorResponse.color))
    }

    fun searchByCategory(category: HBCategoryResponse) {
        // The label drives the header text and hasSearch, while the id drives the API call;
        // getItemList tests the label, so a category with an empty label loads the plain feed.
        doSearch(null, category.label, category.id, null, 0)
    }

    /**
     * Holds a value only during a keyword search; category and color searches leave it null.
     */
    fun getCurrentSearchKeyword(): String? = searchContext.keyword

    /**
     * True while a keyword, category or color search is shown instead of the plain feed.
     */
    fun hasSearch(): Boolean = !TextUtils.isEmpty(searchContext.keyword)
            || !TextUtils.isEmpty(searchContext.category)
            || !TextUtils.isEmpty(searchContext.color)

    /**
     * Callers pass at most one criterion; with none set, getItemList() falls back to the plain
     * recommendation feed.
     */
    fun doSearch(keyword: String?, category: String?, categoryId: Long, color: String?, colorValue: Int) {
        // When the RecyclerView has no WallpaperItemAdatper, the call does nothing, and
        // searchContext and the header keep their previous state.
        val recommendListAdapter = getRecyclerView().adapter as? WallpaperItemAdatper
        if (recommendListAdapter != null) {
            searchContext.keyword = keyword
            searchContext.category = category
            searchContext.categoryId = categoryId
            searchContext.color = color
            searchContext.colorValue = colorValue
            // A count of -1 marks the search as pending, so the header hides its result and
            // no-result views until getItemList() stores the real total and the page listener rebinds it.
            searchContext.resultCount = -1
            headerItem.bindSearch(searchContext)
            
            val searchHeaderCount = 1
            // Everything after the header is removed, so the header item inserted at index 0 in
            // createItemAdatper survives every new search.
            // Pending page loads are cancelled first, so no old page is appended after the clear.
            recommendListAdapter.resetPages()
            // For example, 42 items (header, spacer and 40 images) give removeAt(1, 41), which
            // leaves only the header.
            recommendListAdapter.removeAt(searchHeaderCount, recommendListAdapter.itemCount - searchHeaderCount)
            // The adapter's callback factory builds its tasks through createListLoadingCallback,
            // so the new page is loaded with a copy of the searchContext just written.
            recommendListAdapter.appendPage()
        }
    }

    /**
     * Receives the initial item list and its loading callback, and returns the adapter whose view
     * types must agree with the span lookup in onCreateView.
     */
    override fun createItemAdatper(itemList: MutableList<WallpaperItem>, loadingCallback: PageLoadingCallback): WallpaperItemAdatper {
        // The header must stay at index 0: doSearch() keeps exactly one leading item when
        // clearing, and view type 0 spans the full row.
        itemList.add(0, headerItem)
        // The adapter starts from the page count the initial callback reported.
        val recommendListAdapter = WallpaperItemAdatper(getActivity(), itemList, loadingCallback.totalPageCount, object : WallpaperItemAdatper.ViewTypeMapper {
            // The three view types must match onCreateViewHolder and the full-width rule in
            // getSpanSize: the header is 0, the spacer is 2 and every other item, each image, is
            // 1.
            override fun getItemViewType(wallpaperItem: WallpaperItem): Int {
                return if (wallpaperItem is SearchHeaderItem) {
                    0
                } else if (wallpaperItem is SpacerItem) {
                    2
                } else 1
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
                // 0 header, 1 image, 2 spacer; anything else yields no holder.
                return when (viewType) {
                    0 -> SearchHeaderItem.create(parent.context, parent)
                    1 -> RecommendImageItem.create(parent.context, parent)
                    2 -> {
                        val v = LayoutInflater.from(parent.context).inflate(R.layout.wallpaper_browse_item_group_footer, parent, false)
                        SpacerItem.SpacerViewHolder(v)
                    }
                    else -> null
                }
            }
        })
        // Each later page gets a fresh RecommendLoadingTask, so it picks up whatever searchContext
        // holds at that moment.
        recommendListAdapter.setPageableLoadingCallbackFactory { createListLoadingCallback() }

        recommendListAdapter.setPageLoadingCompltedListener(object : WallpaperItemAdatper.WallpaperItemListLoadingTask.OnCompleteListener {
            override fun onLoadingComplete(itemList: List<WallpaperItem>?, callback: PageLoadingCallback?) {
                if (callback is RecommendLoadingTask) {
                    // The task's own copy carries the resultCount set at the end of getItemList(),
                    // so binding it updates the header with the real total instead of the
                    // pending -1.
                    headerItem.bindSearch(callback.searchItem)
                }
            }

            // A null throwable still rebinds the header from the task's copy, so it shows whatever
            // count that copy holds.
            override fun onLoadingFailed(t: Throwable?, callback: PageLoadingCallback?) {
                if (t != null)
                    return
                if (callback is RecommendLoadingTask) {
                    headerItem.bindSearch(callback.searchItem)
                }
            }
        })

        return recommendListAdapter
    }

    override fun createListLoadingCallback(): PageLoadingCallback {
        // The RecommendLoadingTask constructor copies the context, so later calls to doSearch do
        // not change this task's criteria.
        return RecommendLoadingTask(searchContext)
    }

    /**
     * Endless scrolling is hooked up only after the first load completes, using the adapter's own
     * scroll listener.
     */
    override fun onLoadingComplete(recyclerView: RecyclerView?, loadingCallback: PageLoadingCallback?) {
        val adapter = recyclerView?.adapter as? WallpaperItemAdatper
        if (adapter != null) {
            recyclerView?.addOnScrollListener(adapter.endlessListScrollListener)
        }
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
     * Maps a failed load to an error type. With no network the result is always NetworkDisconnect,
     * whatever the exception is. With network, the application's handleError may consume the
     * error, and then no error view is shown.
     */
    override fun onLoadingFailed(e: Throwable?, input: ViewGroup, loadingCallback: PageLoadingCallback?) {
        val context = input.context

        if (e != null) {
            var errorType = WallpaperBrowseListFragment.ErrorType.ServerUnknownError

            if (AppUtils.isNetworkAvailable(context)) {
                val launcherApplication = LauncherApplication.getInstance()
                if (launcherApplication.handleError(e)) {
                    return
                } else if (e is ServiceUnavailableException) {
                    errorType = WallpaperBrowseListFragment.ErrorType.ServerChecking
                } else if (e is RestClientException) {
                    errorType = WallpaperBrowseListFragment.ErrorType.ServerNotResponse
                }
            } else {
                errorType = WallpaperBrowseListFragment.ErrorType.NetworkDisconnect
            }

            showErrorView(context, input, WallpaperBrowseListFragment.ErrorTap.Recommended, errorType)
        } else {
            // A failure without a throwable is shown as an unknown server error.
            showErrorView(context, input, WallpaperBrowseListFragment.ErrorTap.Recommended, WallpaperBrowseListFragment.ErrorType.ServerUnknownError)
        }
    }

    /**
     * The header is a list item with fenrevioId 0, so getItemList() never groups it for screenshots.
     */
    class SearchHeaderItem(itemContext: WallpaperItem.ItemContext) : WallpaperItem(itemContext, 0) {
        
        interface SearchHeaderCallback {
            fun onKeywordClick(keyword: String)
        }

        var viewHolder: SearchHeaderViewHolder? = null
        
        var keyword: String? = null
        var category: String? = null
        /**
         * Filled by getItemList from the keyword cache and left untouched by bindSearch; when it
         * is null or empty, the search bar is shown instead of the chips.
         */
        var keywords: Array<String>? = null
        var color: String? = null
        var colorValue: Int = 0

        /**
         * These flags are derived only in bindSearch, and bind reads them rather than the strings.
         */
        var hasKeyword: Boolean = false
        var hasCategory: Boolean = false
        var hasColor: Boolean = false
        
        var categoryListener: View.OnClickListener? = null
        var searchBarListener: View.OnClickListener? = null
        var cancelListener: View.OnClickListener? = null
        var callback: SearchHeaderCallback? = null
        
        /**
         * -1 means the search is still pending, 0 shows the no-result message, and a positive
         * value shows the result text.
         */
        var resultCount: Int = 0

        /**
         * Replays the stored state onto the current holder; it rewrites every visibility it uses
         * on each call, so a recycled holder shows no leftovers.
         */
        fun bind() {
            // Until a view holder is bound this does nothing; bindSearch still stores the state,
            // and onSetupView shows it later.
            val holder = viewHolder ?: return

            holder.keywordGroup.visibility = View.VISIBLE
            holder.searchBar.visibility = View.GONE
            // The search button forwards to searchBarListener at click time, so a listener
            // assigned later still takes effect.
            holder.searchButton.setOnClickListener({ view ->
                searchBarListener?.onClick(view)
            })
            
            holder.categoryButton.setOnClickListener(categoryListener)
            
            holder.searchBar.setOnClickListener(searchBarListener)
            
            // The bar shows the keyword only during a keyword search; category and color searches
            // show the hint.
            if (hasKeyword) {
                holder.searchText.text = keyword
            }
            else {
                holder.searchText.setText(R.string.wallpaper_browse_searchbar_hint)
            }
            
            holder.searchCancel.setOnClickListener(cancelListener)

            val keywords = keywords
            if(keywords != null && keywords.size > 0) {
                holder.keywordGroup.visibility = View.VISIBLE
                holder.searchBar.visibility = View.GONE

                // There are three chip slots. For example, with two keywords, slots 0 and 1 show
                // them and slot 2 becomes INVISIBLE so it keeps its space; keywords past the third
                // are not shown.
                for (index in 0 until holder.keywordViews.size) {
                    val keywordView = holder.keywordViews[index]
                    if (index < keywords.size) {
                        val keywordName = keywords[index]
                        keywordView?.let {
                            it.visibility = View.VISIBLE
                            it.text = keywordName
                            it.setOnClickListener { _ ->
                                callback?.onKeywordClick(keywordName)
                            }
                        }
                    } else {
                        keywordView?.visibility = View.INVISIBLE
                    }
                }
            } else {
                holder.keywordGroup.visibility = View.GONE
                holder.searchBar.visibility = View.VISIBLE
            }

            // && binds tighter than ||, so the result views are hidden either in the plain feed or
            // while the count is pending, and the chip and search bar state set above stays as it
            // is.
            if (!hasColor && !hasKeyword && !hasCategory || resultCount < 0) {
                holder.colorItem.visibility = View.GONE
                holder.searchResultText.visibility = View.GONE
                holder.searchCancel.visibility = View.GONE
                holder.noResult.visibility = View.GONE
            } else {
                // Once a search has a count, the chips give way to the search bar and its cancel
                // button, whatever keywords are loaded.
                holder.keywordGroup.visibility = View.GONE
                holder.searchBar.visibility = View.VISIBLE
                holder.searchCancel.visibility = View.VISIBLE

                if (resultCount == 0) {
                    holder.noResult.visibility = View.VISIBLE

                    // The no-result message names the keyword first, then the category, then the
                    // color.
                    val searchingTarget = if (hasKeyword) keyword else if (hasCategory) category else color
                    val noResultHtmlText = itemContext.getString(R.string.wallpaper_browse_search_no_result, searchingTarget)
                    // Html.fromHtml with a flags argument exists from API 24 (N); older devices
                    // use the one-argument form.
                    val noResultText = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        Html.fromHtml(noResultHtmlText, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        Html.fromHtml(noResultHtmlText)
                    }
                    holder.noResultText.text = noResultText

                    holder.searchResultText.visibility = View.GONE
                    holder.colorItem.visibility = View.GONE
                } else {
                    holder.noResult.visibility = View.GONE
                    holder.searchResultText.visibility = View.VISIBLE

                    // Keyword and category searches format the same string with their own value,
                    // while a color search uses a string without an argument and shows a swatch
                    // next to it.
                    val searchResultHtmlText = when {
                        hasKeyword -> itemContext.getString(R.string.wallpaper_browse_search_result_by_keyword, keyword)
                        hasCategory -> itemContext.getString(R.string.wallpaper_browse_search_result_by_keyword, category)
                        else -> itemContext.getString(R.string.wallpaper_browse_search_result_by_color)
                    }
                    if (hasKeyword) {
                        holder.colorItem.visibility = View.GONE

                        holder.searchResultText.visibility = View.VISIBLE
                        holder.searchResultText.text = toSpanned(searchResultHtmlText)
                    } else if (hasCategory) {
                        holder.colorItem.visibility = View.GONE

                        holder.searchResultText.visibility = View.VISIBLE
                        holder.searchResultText.text = toSpanned(searchResultHtmlText)

                        holder.noResult.visibility = View.GONE
                    }else {
                        holder.colorItem.visibility = View.VISIBLE
                        // MULTIPLY tints the preview with the parsed color value stored by
                        // bindSearch.
                        holder.colorPreview.setColorFilter(colorValue, PorterDuff.Mode.MULTIPLY)

                        holder.searchResultText.visibility = View.VISIBLE
                        holder.searchResultText.text = toSpanned(searchResultHtmlText)
                    }
                }
            }
        }

        /**
         * Turns formatted HTML text into a Spanned, choosing the same API-level overload as the
         * no-result branch.
         */
        private fun toSpanned(text: String) : Spanned {
            val sourceText = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(text)
            }

            return sourceText
        }
        
        /**
         * View type 0 always creates a SearchHeaderViewHolder, so the cast holds; keeping the
         * holder lets later bindSearch calls update the visible header.
         */
        override fun onSetupView(holder: RecyclerView.ViewHolder) {
            viewHolder = holder as SearchHeaderViewHolder
            bind()
        }

        /**
         * Copies only what the header displays, so categoryId is ignored; keywords and listeners
         * are left unchanged.
         */
        fun bindSearch(searchContext : SearchContext) {
            colorValue = searchContext.colorValue 
            color = searchContext.color 
            keyword = searchContext.keyword 
            category = searchContext.category 
            resultCount = searchContext.resultCount

            hasColor = !TextUtils.isEmpty(color)
            hasKeyword = !TextUtils.isEmpty(keyword)
            hasCategory = !TextUtils.isEmpty(category)

            bind()
        }
        
        class SearchHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val categoryButton: View = itemView.findViewById(R.id.category_button)
            val searchBar: View = itemView.findViewById(R.id.search_bar)
            val searchText: TextView = itemView.findViewById(R.id.search_text)
            val keywordGroup: View = itemView.findViewById(R.id.keyword_group)
            /**
             * findViewById may return null, so the slots are nullable and bind reaches them
             * through safe calls.
             */
            val keywordViews: Array<TextView?> = arrayOf<TextView?>(itemView.findViewById(R.id.keyword_0), itemView.findViewById(R.id.keyword_1), itemView.findViewById(R.id.keyword_2))
            val colorItem: View = itemView.findViewById(R.id.color_item)
            val colorPreview: ImageView = itemView.findViewById(R.id.wallpaper_browse_color_item)
            val searchResultText: TextView = itemView.findViewById(R.id.search_result_text)
            val searchCancel: View = itemView.findViewById(R.id.search_cancel)
            val noResult: View = itemView.findViewById(R.id.no_result)
            val noResultText: TextView = itemView.findViewById(R.id.no_result_text)
            val searchButton: ImageView = itemView.findViewById(R.id.search_button)
        }
        
        companion object SearchHeaderFactory {
            /**
             * Inflates the header layout for view type 0.
             */
            fun create(context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.wallpaper_browse_item_search_header, parent, false)
                
                return SearchHeaderViewHolder(view)
            }
        }
    }

    class RecommendImageItem(itemContext : WallpaperItem.ItemContext, fenrevioId: Long, val imageData: ImageData) : WallpaperItem(itemContext, fenrevioId) {

        /**
         * Acts only when the clicked view's tag holds an ImageData; any other tag is ignored.
         */
        val clickListener = View.OnClickListener { v ->
            if(v != null && v.tag is ImageData){
                val tagImageData = v.tag as? ImageData
                if (tagImageData != null) {
                    itemContext.itemImageClicklistener.onItemClicked(v,this,tagImageData)
                }
            }
        }

        /**
         * The bookmark button toggles the image's bookmark through the browse activity and shows
         * the stored result.
         */
        val bookmarkClickListener = View.OnClickListener { v ->
            val tagImageData = v?.tag as? ImageData
            // Outside a WallpaperBrowseActivity the tap does nothing; otherwise the Boolean that
            // onBookmark returns becomes the button's selected state.
            val activity = itemContext.appContext as? WallpaperBrowseActivity
            if (tagImageData != null && activity != null) {
                v.isSelected = activity.onBookmark(tagImageData.uri, fenrevioId)
            }
        }

        override fun onSetupView(viewHolder: RecyclerView.ViewHolder) {
            val vh = viewHolder as ImageViewHolder
            // The base class's fillImageContent fills the thumbnail and uses clickListener for
            // taps on the image.
            fillImageContent(imageData, vh.itemView, vh.thumbnailView, clickListener)

            val imageData = imageData
            val isProhibited = imageData.isProhibited
            // Prohibited images get no bookmark button, and their button is given no tag.
            vh.bookmarkButton.visibility = if (isProhibited) View.GONE else View.VISIBLE
            if (!isProhibited) {
                // Each bind queries the favorites DAO by URI, and the button shows as selected
                // when a saved entry exists.
                val saved = LauncherApplication.getInstance().favoriteMyIconDataDao.findByUri(imageData.uri) != null
                vh.bookmarkButton.isSelected = saved
                vh.bookmarkButton.tag = imageData
            }
            vh.bookmarkButton.setOnClickListener(bookmarkClickListener)
        }

        class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val thumbnailView: ImageView = itemView.findViewById(R.id.thumbnail)
            val bookmarkButton: ImageView = itemView.findViewById(R.id.img_add_bookmark)
            val background: View = itemView.findViewById(R.id.view_background_selected)
        }

        companion object ImageItemFactory {
            fun create(context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.wallpaper_browse_item_recommend_simple, parent, false)
                return ImageViewHolder(view)
            }
        }
    }

    /**
     * Holds the search criteria; the fragment keeps one live instance, and each
     * RecommendLoadingTask keeps its own copy.
     */
    inner class SearchContext() {
        /**
         * Copies all six fields, so the copy's resultCount can change without touching the live
         * context.
         */
        constructor(searchContext: SearchContext) : this() {
            this.keyword = searchContext.keyword
            this.category = searchContext.category
            this.categoryId = searchContext.categoryId
            this.colorValue = searchContext.colorValue
            this.color = searchContext.color
            this.resultCount = searchContext.resultCount
        }

        var keyword: String? = null
        var category: String? = null
        var categoryId: Long = 0
        var color: String? = null
        var colorValue: Int = 0
        /**
         * 0 by default, -1 while a search is pending, and otherwise the total set by getItemList.
         */
        var resultCount: Int = 0
    }

    /**
     * Loads one page of images for a snapshot of the search criteria, attaches screenshot URLs per
     * fenrevio, and stores the total hit count in its snapshot.
     */
    inner class RecommendLoadingTask(searchItem: SearchContext) : PageLoadingCallback() {
        /**
         * Read at the end of getItemList to fill the header's keyword chips.
         */
        val keywordCache: RestfulAPICache<Array<String>> = RestfulAPICache(WallpaperRecommendKeywordUpdatePolicy())
        val searchItem: SearchContext = SearchContext(searchItem)
        
        /**
         * Makes an image item for one icon. buildUpon().path() replaces the whole path, so id 123
         * gives the myIconUri base with the path "123".
         */
        private fun iconItem(myicon: MyIconResponse, fenrevioId: Long): WallpaperItem {
            val imageData = ImageData()
            imageData.uri = ImageUris.myIconUri.buildUpon().path(myicon.id.toString()).build().toString()
            imageData.width = myicon.width
            imageData.height = myicon.height
            imageData.dpi = myicon.dpi
            imageData.type = myicon.type.toString()
            imageData.contentType = "myicon"
            imageData.isProhibited = myicon.isProhibited
            return RecommendImageItem(this@RecommendListFragment.getItemContext(), fenrevioId, imageData)
        }

        /**
         * Runs one page request, so its cost grows with the page: one list call, one detail call
         * and one keyword cache read per page.
         */
        override fun getItemList(): List<WallpaperItem> {
            val itemList = mutableListOf<WallpaperItem>()

            val fenrevioClient = LauncherApplication.getInstance().homepackbuzzClient.api
            // 0 is the first page, and several branches below treat it specially.
            val page = curPage

            val fenrevioPageResponses: PageResponse<FenrevioResponse>
            var isFenreVioIterator = false

            // Criteria are checked in the order keyword, color, plain feed (no category),
            // category; every request asks for 30 items per page.
            if (!TextUtils.isEmpty(searchItem.keyword)) {
                val keyword = searchItem.keyword
                fenrevioPageResponses = fenrevioClient.getSearchHomepacks(keyword, "all", PageRequest(page, 30))
            } else if (!TextUtils.isEmpty(searchItem.color)) {
                val color = searchItem.color
                fenrevioPageResponses = fenrevioClient.getColorCategoryHomepacks(color, null, "all", PageRequest(page, 30))
            } else if (TextUtils.isEmpty(searchItem.category)) {
                isFenreVioIterator = true
                // The first page of the plain feed comes from a cache with its own update policy,
                // while later pages always come from the API.
                if (page == 0) {
                    fenrevioPageResponses = RestfulAPICache<FenrevioPageResponse>(RecommendListUpdatePolicy(30))
                            .getResponse(this@RecommendListFragment.getActivity(), FenrevioPageResponse::class.java)
                } else {
                    fenrevioPageResponses = fenrevioClient.getBgRecHomepacksAndPanels("all", PageRequest(page, 30))
                }
            } else {
                val categoryId = searchItem.categoryId
                fenrevioPageResponses = fenrevioClient.getCategoryHomepacks(categoryId, "all", PageRequest(page, 30, "download"))
            }

            // Only the plain feed's first page reads screenshot details from a cache.
            val shouldRequestForDetail = isFenreVioIterator && page == 0
            val fenrevioIds = HashMap<Long, MutableList<WallpaperItem>>()
            for (fenrevioPageResponse in fenrevioPageResponses.content) {
                val fenrevioId = fenrevioPageResponse.id
                // The plain feed takes every background. Search results keep only icons of type 1,
                // so icons of types 1, 2 and 1 yield two items.
                if (isFenreVioIterator) {
                    for (background in fenrevioPageResponse.bgs) {
                        itemList.add(iconItem(background, fenrevioId))
                    }
                } else {
                    for (myicon in fenrevioPageResponse.myicons) {
                        if (myicon.type == 1) {
                            itemList.add(iconItem(myicon, fenrevioId))
                        }
                    }
                }
            }

            // For example, items with fenrevio ids 7, 7 and 9 give {7: two items, 9: one item},
            // and only those keys are requested for details.
            for (item in itemList) {
                // Items with fenrevioId 0 are not grouped, so they never receive screenshot URLs.
                if (item.fenrevioId != 0L) {
                    var items = fenrevioIds[item.fenrevioId]
                    if (items == null) {
                        items = ArrayList()
                        fenrevioIds[item.fenrevioId] = items
                    }
                    items.add(item)
                }
            }

            val detailedFenrevioListResponse: Iterable<DetailedFenrevioResponse>
            if (shouldRequestForDetail) {
                // The cache policy is built from the id set, so the cached detail list depends on
                // which ids are on the page.
                val ids = RecommendFirstPageScreenshotUrlUpdatePolicy(fenrevioIds.keys)
                detailedFenrevioListResponse = RestfulAPICache<DetailedFenrevioListResponse>(ids)
                        .getResponse(this@RecommendListFragment.getActivity(), DetailedFenrevioListResponse::class.java)
            } else {
                // Every other page asks the API for the same ids, requesting only their
                // screenshots.
                detailedFenrevioListResponse = fenrevioClient.getDetailedFenrevio(fenrevioIds.keys, "screenshots")
            }

            for (detailedFenrevioResponse in detailedFenrevioListResponse) {
                val items = fenrevioIds[detailedFenrevioResponse.id]
                val screenshots = detailedFenrevioResponse.screenshots
                // The URLs keep the order of the response's screenshots, and every item of that
                // fenrevio gets the same array.
                val screenshotUrls: Array<String> = Array(screenshots.size) { i->
                    screenshots[i].url
                }
                // A detail response whose id has no grouped items is skipped.
                if (items == null) {
                    continue
                }
                for (item in items) {
                    item.setScreenShotUrls(screenshotUrls)
                }
            }

            // The page count comes from the list response, whichever branch produced it.
            totalPageCount = fenrevioPageResponses.totalPages
            // An empty first page gets no spacer; otherwise the spacer goes at index 0 of this
            // page, which puts it right after the header.
            if (!itemList.isEmpty() && page == 0) {
                val recyclerTopPadding = this@RecommendListFragment.getResources().getDimensionPixelSize(R.dimen.wallpaper_browse_recommend_list_content_top_padding)
                itemList.add(0, SpacerItem(recyclerTopPadding))
            }

            // The keywords are stored without calling bind, so the chips appear the next time the
            // header binds, for example when the completion listener calls bindSearch.
            val keywordsInfo = keywordCache.getResponse(this@RecommendListFragment.getActivity(), Array<String>::class.java)
            headerItem.keywords = keywordsInfo
            // The count goes into this task's copy, which the completion listener then binds to
            // the header.
            searchItem.resultCount = fenrevioPageResponses.totalElements.toInt()

            return itemList
        }
    }

    /**
     * Empty space of a fixed height at the top of the first page.
     */
    class SpacerItem(private val height: Int) : WallpaperItem(null, 0) {
        /**
         * Reassigning the layout params makes the view lay out again at the fixed height.
         */
        override fun onSetupView(viewHolder: RecyclerView.ViewHolder) {
            val layoutParams = viewHolder.itemView.layoutParams
            layoutParams.height = height
            viewHolder.itemView.layoutParams = layoutParams
        }

        /**
         * A plain holder; SpacerItem sets the height in onSetupView.
         */
        class SpacerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
