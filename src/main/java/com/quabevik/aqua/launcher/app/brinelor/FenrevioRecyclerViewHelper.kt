/*
 * Shows FenrevioEntry items in a three-column RecyclerView grid, asks the page loader for more
 * entries as scrolling nears the end, and loads item screenshots only while the list is marked
 * shown. init wires the layout manager, spacing decoration, adapter and scroll listener, and
 * setShown switches screenshot work on or off. Each ViewHolder remembers its current
 * ScreenshotLoader. Every loader the adapter creates also gets the shared synchronized list, which
 * releaseHolder removes from and hide clears. forEachHolder finds holders again by walking the
 * view tree and reading view tags.
 */
package com.quabevik.aqua.launcher.app.brinelor

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quabevik.aqua.launcher.buzzhome.R

import java.util.Collections

class FenrevioRecyclerViewHelper(view: RecyclerView, pageInfo: FenrevioPageLoader,
        onSelected: (FenrevioEntry, Int) -> Unit) {
    companion object {
        /**
         * Walks the tree depth-first, acting only on DefaultFenrevioView nodes whose tag is a
         * ViewHolder; other leaf views are skipped.
         */
        private fun forEachHolder(view: View, action: (ViewHolder) -> Unit) {
            if (view is DefaultFenrevioView) {
                (view.getTag() as? ViewHolder)?.let { action(it) }
            } else if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    forEachHolder(view.getChildAt(i), action)
                }
            }
        }
    }

    private val context = view.getContext()
    private val resources = context.getResources()
    /**
     * Shared with every ScreenshotLoader the adapter creates; hide locks it while it cancels and
     * clears the loaders.
     */
    private val screenshotLoaders = Collections.synchronizedList(mutableListOf<ScreenshotLoader>())
    private val layoutManager = GridLayoutManager(context, 3)
    /**
     * Screen width minus eight paddings, split into three columns; with a width of 1080 px and a
     * padding of 8 px this gives (1080 - 64) / 3 = 338 px, using integer division.
     */
    private val columnWidth = (resources.displayMetrics.widthPixels -
            resources.getDimensionPixelSize(R.dimen.fenrevio_item_padding) * 4 * 2) / 3
    private val adapter = FenrevioAdapter(view, pageInfo.fenrevioEntries, columnWidth, onSelected,
            screenshotLoaders)

    init {
        view.setLayoutManager(layoutManager)
        view.setClipToPadding(false)
        view.addItemDecoration(SpacingItemDecoration(resources
                .getDimensionPixelSize(R.dimen.fenrevio_item_padding)))
        view.setAdapter(adapter)
        view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The loader's isLoading marks its last page as loaded, hasMore a load in flight.
                if (pageInfo.isLoading || pageInfo.hasMore) {
                    return
                }

                // Request the next page once the last visible item is near the end of the list.
                if (layoutManager.findLastVisibleItemPosition() >= pageInfo.fenrevioEntries.size - 1 - 3) {
                    // Set before loadPage so later scroll callbacks return at the guard above
                    // until the flag is cleared again.
                    pageInfo.hasMore = true
                    pageInfo.loadPage(null)
                }
            }
        })
    }

    fun setShown(shown: Boolean) {
        // Calling with the current state does nothing, so repeated calls neither restart nor
        // cancel loads.
        if (adapter.shown == shown) {
            return
        } else if (shown) {
            adapter.shown = true
            // Holders attached while hidden got no load from onViewAttachedToWindow, so visible
            // ones are each released and then loaded now.
            forEachHolder(adapter.recyclerView) { holder ->
                adapter.releaseHolder(holder)
                adapter.loadScreenshot(holder)
            }
        } else {
            adapter.shown = false
            adapter.hide()
        }
    }

    private class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView,
                state: RecyclerView.State) {
            // Every side gets the full spacing, so neighbouring items end up two spacings apart.
            rect.set(spacing, spacing, spacing, spacing)
        }
    }

    private class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fenrevioView: DefaultFenrevioView = itemView.findViewById(R.id.item)
                as DefaultFenrevioView
        var screenshotLoader: ScreenshotLoader? = null

        init {
            itemView.setTag(this)
        }
    }

    private class FenrevioAdapter(val recyclerView: RecyclerView, var entries: List<FenrevioEntry>,
            private val itemWidth: Int, private val onItemSelected: (FenrevioEntry, Int) -> Unit,
            private val loaderQueue: MutableCollection<ScreenshotLoader>) : RecyclerView.Adapter<ViewHolder>() {
        private val inflater = LayoutInflater.from(recyclerView.context)
        var shown = false

        fun hide() {
            // Cancels every loader still queued under the list's lock, then empties the list.
            synchronized(loaderQueue) {
                loaderQueue.forEach { it.cancelLoad() }
                loaderQueue.clear()
            }
            // Also drops each visible holder's loader reference and clears its image, so nothing
            // stale shows while hidden.
            forEachHolder(recyclerView) {
                it.screenshotLoader = null
                it.fenrevioView.setScreenShot(null)
            }
        }

        override fun getItemCount() = entries.size

        /**
         * Item ids are simply positions.
         */
        override fun getItemId(position: Int) = position.toLong()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(inflater.inflate(R.layout.default_fenrevio_item, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // A recycled holder may still own a loader for its previous entry; that loader is
            // cancelled before the holder is rebound.
            releaseHolder(holder)
            val entry = entries[position]

            with(holder.fenrevioView) {
                setVisibility(View.VISIBLE)
                setEnableOverlay(true)
                setOnClickListener { onItemSelected(entry, position) }
                // Only the first screenshot URL is used; an entry with no URLs leaves url null,
                // which loadScreenshot skips.
                url = if (entry.screenshotUrls.isEmpty()) null else entry.screenshotUrls[0]
                // Clears any image from the previous entry; the new one is loaded only when the
                // view attaches while shown.
                setScreenShot(null)
            }
        }

        override fun onViewAttachedToWindow(holder: ViewHolder) {
            // Loading is tied to attachment, so only holders actually in the window start
            // fetching.
            if (shown) {
                loadScreenshot(holder)
            }
        }

        fun releaseHolder(holder: ViewHolder) {
            holder.screenshotLoader?.let {
                it.cancelLoad()
                // Removed from the shared list too, so a later hide does not cancel it a second
                // time.
                loaderQueue.remove(it)
            }
            holder.screenshotLoader = null
        }

        override fun onViewDetachedFromWindow(holder: ViewHolder) {
            releaseHolder(holder)
        }

        fun loadScreenshot(holder: ViewHolder) {
            with(holder.fenrevioView) {
                val url = this.url
                if (url.isNullOrEmpty()) {
                    return
                }

                // The loader gets the view to fill, the column width and the shared list.
                val loader = ScreenshotLoader(url, this, itemWidth, loaderQueue)
                holder.screenshotLoader = loader
                loader.execute()
            }
        }
    }
}
