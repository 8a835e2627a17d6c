/*
 * Binds one flat list of group headers and child image rows to two holder kinds, using layout
 * resource ids as view types. Header rows get click listeners for the add, commit-trash,
 * close-delete and trash buttons. Child rows load their thumbnail with Glide and register their
 * holder with the group that owns them. Taps on a child row go to the IconEditCallback together
 * with that group. Each child bind reads the current workspace and panel used-icon lists, so a
 * change to either list shows only when the row is bound again.
 */
package com.quabevik.aqua.launcher.app.iconedit.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quabevik.aqua.launcher.app.iconedit.AddImageClickListener
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditCallback
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditItem
import com.quabevik.aqua.launcher.app.iconedit.viewholder.LocalHeaderViewHolder
import com.quabevik.aqua.launcher.model.ImageData
import com.quabevik.aqua.launcher.app.iconedit.viewholder.ActionClickListener
import com.quabevik.aqua.launcher.app.iconedit.viewholder.GalleryItemViewHolder
import com.quabevik.aqua.launcher.app.iconedit.viewholder.LocalItemClickListener
import com.quabevik.aqua.launcher.app.iconedit.viewholder.MultiActionClickListener
import com.quabevik.aqua.launcher.app.iconedit.viewholder.TrashButtonClickListener
import com.quabevik.aqua.launcher.buzzhome.R

/**
 * Header rows (IconEditGroup) and image rows share one flat list. A child row's header is the
 * first group whose childItems hold it.
 */
@Suppress("UNCHECKED_CAST")
class LocalItemGalleryAdapter(
    var itemList: MutableList<IconEditItem>,
    var usedIconsInWorkspace: List<String>,
    private var usedIconsInPanel: List<String>,
    private val itemActionListener: IconEditCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Headers and children draw stableId from one id space.
     */
    override fun getItemId(position: Int): Long {
        return itemList[position].getStableId()
    }

    override fun getItemViewType(position: Int): Int {
        // The returned layout id is also the resource that onCreateViewHolder inflates, so a new
        // row kind needs both a layout and a branch there.
        when (val item = itemList[position]) {
            is IconEditItem.IconEditGroup -> return R.layout.local_item_header
            else -> return R.layout.local_item_simple
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = itemList[position]

        when (holder) {
            is LocalHeaderViewHolder -> {
                val context = holder.itemView.context
                // If the item at a header position is not a group, the holder is left as it was
                // last bound.
                if (item is IconEditItem.IconEditGroup && context != null) {
                    holder.applyHeaderItem(item)
                    // Every header's add button shares this one listener instance.
                    holder.addButton.setOnClickListener(AddImageClickListener.instance)
                    holder.commitTrashButton.setOnClickListener(
                        ActionClickListener(holder, item, context, 0)
                    )
                    holder.closeDeleteButton.setOnClickListener(
                        MultiActionClickListener(item, holder, itemActionListener, 0)
                    )
                    holder.trashButton.setOnClickListener(
                        TrashButtonClickListener(item, context, holder, itemActionListener)
                    )
                }
            }
            is GalleryItemViewHolder -> {
                // Every non-header row must be a child item. Any other subtype throws
                // ClassCastException here.
                val childItem = item as IconEditItem.IconEditChildItem

                // a reused holder belongs only to the group of the row it now shows
                itemList.forEach {
                    if (it is IconEditItem.IconEditGroup) it.childItemListViewHolder.remove(holder)
                }

                // the first header holding the child is its group
                val itemGroup: IconEditItem.IconEditGroup =
                    (itemList.firstOrNull {
                        // contains uses equals, so a child equal to one in an earlier group is
                        // credited to that group. If no group holds it, bind stops after the
                        // holder was removed from every group, and the old image and listener stay
                        // on the row.
                        it is IconEditItem.IconEditGroup && it.childItems.contains(childItem)
                    } as IconEditItem.IconEditGroup?)
                        ?: return

                // Because the removal loop ran first, each group's holder list matches the rows
                // now showing its children.
                itemGroup.childItemListViewHolder.add(holder)

                // Both views carry the ImageData as a tag, so code that only has the view can
                // recover the image.
                holder.cropView.tag = childItem.imageData
                holder.itemView.tag = childItem.imageData
                val thumbnailView = holder.thumbnailView
                // Glide.with(view) scopes the request to the view's host, and into() replaces any
                // load still pending on a recycled thumbnail view.
                Glide.with(thumbnailView).load(childItem.imageData.thumb).into(thumbnailView)
                holder.bindChildItem(childItem, usedIconsInWorkspace, usedIconsInPanel)
                // The lambda casts its argument to ImageData, so a null or any other type throws.
                holder.itemView.setOnClickListener(
                    LocalItemClickListener(
                        childItem,
                        holder,
                        usedIconsInWorkspace,
                        usedIconsInPanel
                    ) { data: Any? -> itemActionListener.onIconItemClick((data as ImageData).uri, holder, itemGroup) }
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is a layout id and can be inflated directly; attachToRoot is false because
        // RecyclerView attaches the view itself.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false);

        return when (viewType) {
            R.layout.local_item_header -> {
                LocalHeaderViewHolder(view)
            }
            else -> {
                GalleryItemViewHolder(view)
            }
        }
    }

    /**
     * This only swaps the reference. Nothing here notifies the adapter, so visible rows keep the
     * old list until they are rebound.
     */
    fun setUsedIconsInPanel(usedIconsInPanel: List<String>) {
        this.usedIconsInPanel = usedIconsInPanel
    }
}
