/*
 * Loads a page's items with a LoadingCallback made by the subclass, on the IO dispatcher inside a
 * main-thread coroutine, then shows either the list or the empty view. onViewCreated creates
 * itemContext before the first reload, and reload may be called again later. Each reload cancels
 * the job before it, and onDestroyView cancels the one that is running.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle.localitemgallerypage

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.LoadingCallback
import androidx.recyclerview.widget.RecyclerView
import app.fenrevio.icons.IconManager
import com.quabevik.aqua.launcher.app.LauncherApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A page that loads its items off the main thread and shows them in a list, or, when loading fails
 * or finds nothing, an error or empty view made by the subclass.
 */
abstract class ItemGalleryFragment : Fragment() {
    /**
     * Read from the application on each access, not kept in a field.
     */
    val iconManager: IconManager
        get() = LauncherApplication.Companion.getInstance().getIconManager()

    /**
     * Set in onViewCreated; reading it earlier throws, because it is lateinit.
     */
    lateinit var itemContext: ItemContext

    abstract var emptyView: ViewGroup
    abstract var loadingView: View
    abstract var recyclerView: RecyclerView

    private var loadJob: Job? = null

    abstract fun createLoadingCallback(): LoadingCallback

    abstract fun createAdapter(items: List<ItemModel>, loadingCallback: LoadingCallback): ItemAdapterBase<*>

    abstract fun showError(error: Throwable?, emptyViewParent: ViewGroup, loadingCallback: LoadingCallback)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        itemContext = ItemContext(view.context)
        reload()
    }

    /** Loads the items again; until they are there only the loading view shows. */
    fun reload() {
        loadJob?.cancel()
        recyclerView.visibility = View.INVISIBLE
        emptyView.visibility = View.INVISIBLE
        loadingView.visibility = View.VISIBLE
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            var callback: LoadingCallback? = null
            val result = withContext(Dispatchers.IO) {
                // runCatching covers both making the callback and loading the items, so a throw in
                // either gives a failed result instead of ending the coroutine.
                runCatching {
                    // The callback is kept even when loading fails afterward, so it can still
                    // reach showError.
                    createLoadingCallback().also { callback = it }.loadItems()
                }
            }
            loadingView.visibility = View.GONE
            val items = result.getOrNull()
            val loaded = callback
            // The list shows only when a callback exists and at least one item came back.
            if (loaded != null && !items.isNullOrEmpty()) {
                emptyView.visibility = View.GONE
                recyclerView.adapter = createAdapter(items, loaded)
                recyclerView.visibility = View.VISIBLE
            } else {
                recyclerView.adapter = null
                // Old content is removed first, so the subclass's error view does not stack on an
                // earlier one.
                emptyView.removeAllViews()
                emptyView.visibility = View.VISIBLE
                // The error is null when loading worked but found nothing. NoItems stands in when
                // no callback could be made.
                showError(result.exceptionOrNull(), emptyView, loaded ?: NoItems)
            }
        }
    }

    override fun onDestroyView() {
        loadJob?.cancel()
        loadJob = null
        super.onDestroyView()
    }

    /** Stands for a loading callback that could not be made. */
    private object NoItems : LoadingCallback() {
        override fun loadItems(): List<ItemModel> = emptyList()
    }
}
