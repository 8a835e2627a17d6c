/*
 * Turns a RecyclerView into a three-column grid of screenshot tiles for one page loader's entries,
 * and hooks up paging on scroll. The adapter reads the loader's entry list object itself, so
 * entries the loader appends appear once it notifies the adapter. Each bound tile loads its first
 * screenshot with Glide. Scrolling reports dy to the caller and can ask the loader for another
 * page.
 */
package com.quabevik.aqua.launcher.app.brinelor

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quabevik.aqua.launcher.buzzhome.R
import androidx.core.content.ContextCompat as ContextColorCompat

class FenrevioGrid(
    view: RecyclerView,
    pageInfo: FenrevioPageLoader,
    onItemClick: (FenrevioEntry, Int) -> Unit,
    onScrolled: (Int) -> Unit
) {
    val layoutManager: GridLayoutManager
    val adapter: FenrevioAdapter

    init {
        val context = view.context
        val resources = context.resources
        layoutManager = GridLayoutManager(context, 3)
        // The loader's list object is passed, not a copy, so the loader's appendEntries only has
        // to notify the range it added.
        adapter = FenrevioAdapter(view, pageInfo.fenrevioEntries, pageInfo.group.displayName, onItemClick)
        view.layoutManager = layoutManager
        view.clipToPadding = false
        // Keeps a second padding decoration from stacking up when the same RecyclerView is set up
        // again, which would double the gaps.
        if (view.itemDecorationCount == 0) {
            view.addItemDecoration(PaddingDecoration(resources.getDimensionPixelSize(R.dimen.fenrevio_item_padding)))
        }
        view.adapter = adapter
        view.addOnScrollListener(FenrevioScrollListener(onScrolled, pageInfo, this))
        val recyclerViewPool = RecyclerView.RecycledViewPool()
        // View type 0 is the only type the adapter produces, since it does not override
        // getItemViewType. A limit of 0 keeps no detached holders in this grid's own pool, so new
        // tiles are inflated instead.
        recyclerViewPool.setMaxRecycledViews(0,
            0)
        view.setRecycledViewPool(recyclerViewPool)
    }

    class PaddingDecoration(val padding: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Every side gets the same padding, so two neighbouring tiles end up two paddings
            // apart.
            outRect.set(padding, padding, padding, padding)
        }
    }

    class FenrevioScrollListener(
        val onScrolled: (Int) -> Unit,
        val pageInfo: FenrevioPageLoader,
        val grid: FenrevioGrid
    ) : RecyclerView.OnScrollListener() {
        override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
            onScrolled.invoke(dy)
            // Fetching happens only when isLoading and hasMore are both false. The loader's
            // category handler clears hasMore after each result and sets isLoading from the page's
            // last flag.
            if (!(pageInfo.isLoading || pageInfo.hasMore)) {
                val lastVisiblePosition = grid.layoutManager.findLastVisibleItemPosition()
                val lastIndex = pageInfo.fenrevioEntries.lastIndex
                // Fires within 3 items of the end. With 12 entries lastIndex is 11, so a last
                // visible position of 8 or more triggers a load.
                if (lastVisiblePosition >= lastIndex - 3) {
                    // Set before loading so that later scroll events skip this block until a
                    // result clears it again.
                    pageInfo.hasMore = true
                    pageInfo.loadPage(null)
                }
            }
        }
    }

    class FenrevioAdapter(
        view: RecyclerView,
        fenrevioList: List<FenrevioEntry>,
        val groupName: String,
        val onItemClick: (FenrevioEntry, Int) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var homepacks: List<FenrevioEntry>
        val inflater: LayoutInflater

        init {
            homepacks = fenrevioList
            inflater = LayoutInflater.from(view.context)
        }

        override fun getItemCount(): Int {
            return homepacks.size
        }

        override fun onCreateViewHolder(parent: ViewGroup,
            viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.default_fenrevio_item, parent, false)
            return FenrevioViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder,
            position: Int) {
            // The cast holds because onCreateViewHolder only creates FenrevioViewHolder.
            val viewHolder = holder as FenrevioViewHolder
            val entry = homepacks[position]
            val fenrevioView = viewHolder.fenrevioView
            val overlay = fenrevioView.findViewById<View>(R.id.overlay)
            overlay.visibility = View.VISIBLE
            overlay.background = ContextColorCompat.getDrawable(fenrevioView.context,
                R.drawable.bg_selector_brinelor_fenrevio_overlay_white)
            fenrevioView.setOnClickListener(ItemClickListener(this, entry, position, 0))
            // Only the first screenshot is shown, and an entry with none gets a null url.
            fenrevioView.url = if (entry.screenshotUrls.isEmpty()) null else entry.screenshotUrls[0]
            // On a failed load, FenrevioImageListener makes the tile's error view visible.
            Glide.with(fenrevioView.context)
                .load(fenrevioView.url)
                .listener(FenrevioImageListener(fenrevioView))
                .into(fenrevioView.findViewById<ImageView>(R.id.screenshot))
            // Labels each item by group and position, for example "fenrevio-list-<group>-4".
            viewHolder.itemView.contentDescription = "fenrevio-list-$groupName-$position"
        }

        /**
         * Ids are simply positions, so the item at position 5 gets id 5.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }

    class FenrevioViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val fenrevioView: DefaultFenrevioView

        init {
            // Tagging the view with its holder lets code that has only the view reach the holder.
            view.tag = this
            // The layout's R.id.item must be a DefaultFenrevioView, or this cast throws.
            fenrevioView = view.findViewById<View>(R.id.item) as DefaultFenrevioView
        }
    }
}
