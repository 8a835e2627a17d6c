package com.quabevik.aqua.launcher.app.wallpaper.iconstyle.localitemgallerypage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * One row of a gallery page: its layout and how it fills a view of that layout.
 */
abstract class ItemModel {
    abstract val layoutResId: Int

    abstract fun bind(view: View)
}

/**
 * A list adapter over gallery rows; a row's layout is its view type. items may change while shown,
 * with the matching notify call.
 */
abstract class ItemAdapterBase<VH : RecyclerView.ViewHolder>(items: List<ItemModel>) : RecyclerView.Adapter<VH>() {
    val items: MutableList<ItemModel> = ArrayList(items)

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].layoutResId
}

class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

/** The local gallery page's adapter. */
class LocalItemAdapter(items: List<ItemModel>) : ItemAdapterBase<ItemViewHolder>(items) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        items[position].bind(holder.itemView)
    }
}
