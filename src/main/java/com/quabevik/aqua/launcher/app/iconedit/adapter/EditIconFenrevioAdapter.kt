/*
 * Binds FenrevioItem rows in a RecyclerView, using each item's ItemLayout value both as the view
 * type and as the layout resource to inflate. Image rows show a cached thumbnail or start an
 * ImageFenrevioLoader, which is tracked by URL in iconLoadTasks. They also show up to two preview
 * icons and report clicks through onItemClick. A loader is cancelled when its holder is recycled,
 * and cancelIconLoadTasks cancels all of them at once. emptyItem and fenrevioItem are shared
 * placeholder rows that callers can put in items.
 */
package com.quabevik.aqua.launcher.app.iconedit.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.iconedit.service.ImageFenrevioLoader
import com.quabevik.aqua.launcher.app.iconedit.util.BitmapCache
import com.quabevik.aqua.launcher.app.iconedit.util.FenrevioItem
import com.quabevik.aqua.launcher.app.iconedit.util.ItemLayout
import com.quabevik.aqua.launcher.app.iconedit.viewholder.EmptyViewHolder
import com.quabevik.aqua.launcher.app.iconedit.viewholder.FunctionClickListener
import com.quabevik.aqua.launcher.app.iconedit.viewholder.FenrevioBuzzViewHolder
import com.quabevik.aqua.launcher.app.iconedit.viewholder.FenrevioImageViewHolder

class EditIconFenrevioAdapter(
        val items: MutableList<FenrevioItem>,
        fenrevioType: ItemLayout,
        private val onItemClick: (FenrevioItem) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Active loaders keyed by thumbnail URL. Binding the same URL again replaces the earlier
     * entry, and the map itself is also handed to each loader.
     */
    private val iconLoadTasks : MutableMap<String,ImageFenrevioLoader> = hashMapOf()
    /**
     * A single shared instance, so removeEmptyItem can find it in items by equality.
     */
    val emptyItem = FenrevioItem(layoutType = ItemLayout.LOADING_ITEM_LAYOUT)
    val fenrevioItem = FenrevioItem(layoutType = fenrevioType)

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].layoutType.value

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val fenrevioItem = items[position]

        (holder as? FenrevioImageViewHolder)?.let {
            val url = fenrevioItem.thumbnailUrl
            if (url.isNotEmpty()) {
                val cacheImage = BitmapCache.bitmapCache.get(url)
                if (cacheImage == null) {
                    // The icon view is tagged with the URL it is about to load, and the loader
                    // receives that same view.
                    it.iconView.tag = url

                    val imageLoader = ImageFenrevioLoader(it, iconLoadTasks, url, it.iconView)
                    it.imageLoader = imageLoader
                    iconLoadTasks[url] = imageLoader
                    imageLoader.executes(it.rootView.context)
                } else {
                    // A cache hit binds the bitmap at once, so no loader is created or tracked.
                    it.bindBitmap(cacheImage, false)
                }
            } else {
                // fixme URL이 없을 경우
                it.bindBitmap(null, true)
            }

            // The listener captures the item bound at this position and passes it to onItemClick.
            it.rootView.setOnClickListener(FunctionClickListener({ onItemClick(fenrevioItem) }, 0))
            val previewList = fenrevioItem.previewIcons
            // With no preview icons, both preview views are hidden.
            if(previewList.size == 1){
                it.previewTop.visibility = View.VISIBLE
                it.previewBottom.visibility = View.GONE
                it.bindImageData(it.previewTop, previewList[0])
            } else if(previewList.size >= 2){
                it.previewTop.visibility = View.VISIBLE
                it.previewBottom.visibility = View.VISIBLE
                it.bindImageData(it.previewTop, previewList[0])
                it.bindImageData(it.previewBottom, previewList[1])
            } else {
                it.previewTop.visibility = View.GONE
                it.previewBottom.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // Loading rows get an EmptyViewHolder, and onBindViewHolder leaves them untouched because
        // it only binds FenrevioImageViewHolder.
        if (viewType == ItemLayout.LOADING_ITEM_LAYOUT.value) return EmptyViewHolder(layout)

        val viewHolder = when(viewType){
            ItemLayout.FENREVIO_ITEM_LAYOUT.value -> FenrevioImageViewHolder(layout)
            else ->{
                // A view type that matches no ItemLayout still inflates its own layout, but the
                // holder is given EMPTY_BUZZED_BOOKMARK_LAYOUT as its type.
                val layoutType = ItemLayout.values().firstOrNull { it.value == viewType }
                        ?: ItemLayout.EMPTY_BUZZED_BOOKMARK_LAYOUT
                FenrevioBuzzViewHolder(layout, layoutType)
            }
        }

        return viewHolder
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (holder) {
            is FenrevioImageViewHolder -> {
                // The load job is cancelled whenever the holder is recycled.
                holder.imageLoader?.job?.let { job ->
                    job.cancel()
                }
            }
        }
    }

    /**
     * Cancels all pending icon image load tasks.
     */
    fun cancelIconLoadTasks() {
        // Jobs are cancelled, but their entries stay in iconLoadTasks.
        iconLoadTasks.forEach { task ->
            task.value.job?.cancel(null)
        }
    }

    /**
     * Removes only the shared loading placeholder. No notify call is made here, so the caller has
     * to update the RecyclerView.
     */
    fun removeEmptyItem(){
        if(items.contains(emptyItem)){
            items.remove(emptyItem)
        }
    }
}
