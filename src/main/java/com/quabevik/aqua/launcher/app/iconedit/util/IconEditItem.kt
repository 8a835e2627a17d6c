/*
 * Models the rows of the icon edit list. IconEditItem is the base and carries a mutable selected
 * flag. An IconEditGroup header holds its child items and the set of bound gallery view holders.
 * An IconEditChildItem wraps one ImageData with a checked flag.
 */
package com.quabevik.aqua.launcher.app.iconedit.util

import com.quabevik.aqua.launcher.app.iconedit.viewholder.GalleryItemViewHolder
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.ImageData

abstract class IconEditItem(
    layoutId: Int,
    @JvmField var selected: Boolean = false
) {
    class IconEditGroup(
        @JvmField val childItems : List<IconEditChildItem>,
        title : String,
        layoutId: Int = R.layout.local_item_header,
        val childItemListViewHolder : MutableSet<GalleryItemViewHolder> = HashSet(),
    ) : IconEditItem(layoutId = layoutId)
    class IconEditChildItem (
        @JvmField val imageData: ImageData,
        @JvmField var checked: Boolean = false,
        var itemId: Long = -1L,
        layoutId: Int = R.layout.local_item_simple
    ) : IconEditItem(layoutId = layoutId)

    /**
     * The id comes from hashCode. Neither subclass is a data class or overrides it here, so it
     * follows object identity, and distinct items may still collide.
     */
    fun getStableId() : Long {
        return hashCode().toLong()
    }
}
