/*
 * Base for fragments that show a list of WallpaperListItem in three states: loading, content and
 * empty/error. Subclasses supply the three views and a ListLoadingCallback. startLoading or reload
 * wraps that callback in an ImageListLoader, whose onLoaded and onError go to showListContent or
 * showListError. Those methods set visibility, set or clear the adapter, and then call the
 * subclass hook. onCreate builds one ItemContext from the app-wide IconManager and an action
 * listener, and items reach it through getItemContext. Loading starts in onActivityCreated, so the
 * view getters must already return views by then.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.buzzhome.R
import app.fenrevio.icons.IconManager

abstract class WallpaperListFragment : Fragment() {

    companion object {

        const val DEFAULT_INDEX = 0

        /**
         * Visibility and the adapter are set before onListLoaded runs, so the hook sees a
         * populated list. If recyclerView is null, the other two views are still hidden but no
         * adapter is created.
         */
        fun showListContent(
            fragment: WallpaperListFragment,
            list: List<WallpaperListItem>,
            loadingView: View,
            recyclerView: RecyclerView?,
            emptyView: View,
            loadingCallback: ListLoadingCallback
        ) {
            recyclerView?.visibility = View.VISIBLE
            loadingView.visibility = View.GONE
            emptyView.visibility = View.GONE
            recyclerView?.adapter = fragment.createAdapter(list, loadingCallback)
            fragment.onListLoaded(recyclerView, loadingCallback)
        }

        fun showListError(
            fragment: WallpaperListFragment,
            throwable: Throwable?,
            loadingView: View,
            recyclerView: RecyclerView?,
            emptyView: ViewGroup,
            loadingCallback: ListLoadingCallback
        ) {
            // The adapter is cleared so rows from an earlier successful load do not stay behind
            // the error view.
            recyclerView?.adapter = null
            recyclerView?.visibility = View.GONE
            loadingView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
            fragment.onListLoadFailed(throwable, emptyView, loadingCallback)
            loadingCallback.toString()
        }
    }

    /**
     * Assigned in onCreate. getIconManager and getItemContext throw if they are called before
     * then.
     */
    private lateinit var iconManager: IconManager
    private lateinit var itemContext: WallpaperListItem.ItemContext

    private var itemContextFactory: WallpaperListItem.ItemActionListener? = null
    /**
     * Holds the loader from the most recent startLoading or startLoader call. onDestroyView sets
     * it to null.
     */
    private var itemLoader: ImageListLoader? = null

    abstract fun createAdapter(
        items: List<WallpaperListItem>,
        loadingCallback: ListLoadingCallback
    ): WallpaperListAdapter?

    abstract fun createLoadingCallback(): ListLoadingCallback?

    abstract fun getEmptyView(): ViewGroup

    abstract fun getLoadingView(): View

    abstract fun getRecyclerView(): RecyclerView?

    abstract fun onListLoaded(
        recyclerView: RecyclerView?,
        loadingCallback: ListLoadingCallback?
    )

    abstract fun onListLoadFailed(
        throwable: Throwable?,
        group: ViewGroup,
        loadingCallback: ListLoadingCallback?
    )

    open fun createItemContextFactory(): WallpaperListItem.ItemActionListener {
        // The default listener ignores all three arguments, so item actions do nothing unless a
        // subclass overrides this.
        return WallpaperListItem.ItemActionListener { _, _, _ -> }
    }

    fun getIconManager() = iconManager

    fun getItemContext() = itemContext

    fun notifyAdapterDataChanged() {
        // Only a WallpaperListAdapter is notified. A null adapter or any other adapter type is
        // left alone.
        val adapter = getRecyclerView()?.getAdapter()
        ((adapter as? WallpaperListAdapter))?.let {
            it.notifyDataSetChanged()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        startLoading()
    }

    fun startLoading() {
        // Unlike GONE, the list and empty views keep their layout space while
        // loading.
        getLoadingView().let {
            it.visibility = View.VISIBLE

            val recyclerView = getRecyclerView()
            recyclerView?.visibility = View.INVISIBLE

            val emptyView = getEmptyView()
            emptyView.visibility = View.INVISIBLE

            // A null callback throws here, before any loader exists, so the loading view stays
            // visible.
            val loadingCallback = createLoadingCallback()
                ?: throw IllegalArgumentException("ListLoadingCallback cannot be null!!")
            // These callbacks use the views read when loading started. startLoader, in contrast,
            // calls the getters again when results arrive.
            itemLoader = ImageListLoader(loadingCallback,
                object: ImageListLoader.LoadCallback {
                    override fun onLoaded(list: List<WallpaperListItem>, loadingCallback: ListLoadingCallback) {
                        showListContent(this@WallpaperListFragment, list,
                            loadingView = it,
                            recyclerView = recyclerView,
                            emptyView = emptyView,
                            loadingCallback = loadingCallback
                        )
                    }

                    override fun onError(e: Throwable?, loadingCallback: ListLoadingCallback) {
                        showListError(this@WallpaperListFragment, e,
                            loadingView = it,
                            recyclerView = recyclerView,
                            emptyView = emptyView,
                            loadingCallback = loadingCallback
                        )
                    }
                }
            )
            // The load begins only when reload is called on the new loader.
            itemLoader?.reload()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        iconManager = LauncherApplication.AppRuntime.getInstance().iconManager
        // The action listener is created once and reused.
        itemContext = WallpaperListItem.ItemContext(activity, getIconManager(), itemContextFactory ?: createItemContextFactory().also {
            itemContextFactory = it
        })
    }

    override fun onDestroy() {
        val recyclerView = getRecyclerView()
        val adapter = recyclerView?.adapter
        // Only a WallpaperListAdapter is detached. Any other adapter stays attached to the
        // RecyclerView.
        if (adapter is WallpaperListAdapter) {
            recyclerView?.adapter = null
        }
        super.onDestroy()
    }


    fun reload() {
        val emptyView = getEmptyView()
        // Removing all children clears anything a subclass added to the empty view in
        // onListLoadFailed. The three views are then reset to the loading state, as in
        // startLoading.
        emptyView.removeAllViews()
        getRecyclerView()?.visibility = View.INVISIBLE
        emptyView.visibility = View.INVISIBLE
        getLoadingView().visibility = View.VISIBLE
        startLoader()
    }

    /**
     * Unlike startLoading, this changes no visibility itself, so callers such as reload must set
     * the loading state first.
     */
    fun startLoader() {
        val loadingCallback = createLoadingCallback()
            ?: throw IllegalArgumentException("ListLoadingCallback can't not be null!!")
        itemLoader = ImageListLoader(loadingCallback,
            object: ImageListLoader.LoadCallback {
                override fun onLoaded(list: List<WallpaperListItem>, loadingCallback: ListLoadingCallback) {
                    showListContent(this@WallpaperListFragment, list,
                        getLoadingView(),
                        getRecyclerView(),
                        getEmptyView(),
                        loadingCallback
                    )
                }

                override fun onError(e: Throwable?, loadingCallback: ListLoadingCallback) {
                    showListError(
                        this@WallpaperListFragment,
                        e,
                        getLoadingView(),
                        getRecyclerView(),
                        getEmptyView(),
                        loadingCallback
                    )
                }
            }
        )
        itemLoader?.reload()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // If no loader was started, this returns early. Otherwise it only drops the reference.
        itemLoader ?: return
        itemLoader = null
    }

    /**
     * Each error case holds drawable, message and button-text resource ids.
     */
    enum class ErrorType(
        internal val imageResId: Int,
        internal val errorMessageResId: Int,
        internal val buttonTextResId: Int
    ) {
        /**
         * ServerChecking passes 0 for the button text, which is not a valid resource id.
         */
        ServerChecking(R.drawable.noti_icon_2, R.string.error_msg_service_unavailable, 0),
        ServerUnknownError(R.drawable.noti_icon_3, R.string.error_msg_unknown, R.string.itemicon_error_retry_button_title);
    }

    enum class ErrorTap(internal val titleResId: Int) {
        LocalIcon(0),
        UsedIcon(0);
    }
}
