package com.quabevik.aqua.launcher.app.iconedit.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quabevik.aqua.launcher.app.MultiClickListener
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditCallback
import com.quabevik.aqua.launcher.app.iconedit.util.LocalItemViewType
import com.quabevik.aqua.launcher.app.iconedit.viewholder.ActionClickListener
import com.quabevik.aqua.launcher.app.iconedit.viewholder.FolderHeaderViewHolder
import com.quabevik.aqua.launcher.app.iconedit.viewholder.GalleryItemViewHolder
import com.quabevik.aqua.launcher.app.iconedit.viewholder.LocalItemClickListener
import com.quabevik.aqua.launcher.app.iconedit.viewholder.MultiActionClickListener
import com.quabevik.aqua.launcher.app.iconedit.viewholder.TrashButtonClickListener
import com.quabevik.aqua.launcher.buzzhome.R
import app.ui.click.ButtonClickListener

/**
 * Header rows (IconEditGroup) and image rows share one flat list. A child row finds its header by
 * matching its groupId against a header's stableId.
 */
@Suppress("UNCHECKED_CAST")
class LocalItemGalleryAdapter(
    var itemList: MutableList<LocalItemViewType>,
    var usedIconsInWorkspace: MutableList<String>,
    private var usedIconsInPanel: MutableList<String>,
    private val itemActionListener: IconEditCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Headers and children draw stableId from one id space, because children look up their header
     * by it.
     */
    override fun getItemId(position: Int): Long {
        return itemList[position].stableId
    }

    /**
     * The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
     * directly.
     */
    override fun getItemViewType(position: Int): Int {
        when (val item = itemList[position]) {
            is LocalItemViewType.IconEditGroup -> return R.layout.local_item_header
            else -> return R.layout.local_item_simple
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = itemList[position]

        when (holder) {
            is FolderHeaderViewHolder -> {
                val context = holder.itemView.context
                // Hidden on every bind because a recycled holder may still show the button from an
                // earlier row.
                holder.deleteButton.visibility = View.GONE
                if (item is LocalItemViewType.IconEditGroup && context != null) {
                    holder.menuButton.setOnClickListener(
                        ActionClickListener(item, holder, itemActionListener, 0)
                    )
                    holder.expandButton.setOnClickListener(ButtonClickListener(holder, 13))
                    holder.bindHeader(item)
                    holder.selectButton.setOnClickListener(
                        MultiActionClickListener(item, context, holder, itemActionListener)
                    )
                    holder.deleteButton.setOnClickListener(
                        TrashButtonClickListener(holder, item, context, 0)
                    )
                }
            }
            is GalleryItemViewHolder -> {
                // Every non-header row must be an ITEM. Any other subtype throws
                // ClassCastException here.
                val childItem = item as LocalItemViewType.ITEM

                // the first item whose id matches the child's group id is its header
                val itemGroup: LocalItemViewType.IconEditGroup =
                    (itemList.firstOrNull {
                        it.stableId == childItem.groupId
                    } as LocalItemViewType.IconEditGroup?)
                        ?: return

                // A child whose header is not in the list returns before this line and is left
                // unbound. Otherwise the holder is recorded in its group on each bind.
                itemGroup.childViewHolders.add(holder)

                val cropItemListener = CropItemListener(this, holder, itemGroup)
                val selectedItemListener = SelectedItemListener(this, holder, itemGroup)
                // Both views carry the same image data as their tag, so it can be read from either
                // one.
                holder.cropButton.tag = childItem.imageData
                holder.itemView.tag = childItem.imageData
                val thumbnailView = holder.thumbnailView
                Glide.with(thumbnailView).load(childItem.imageData.thumb).into(thumbnailView)
                // The used state comes from the list references held at bind time. Listeners
                // created here keep those references too.
                holder.bindUsedState(childItem, usedIconsInWorkspace, usedIconsInPanel)
                holder.cropButton.setOnClickListener(
                    MultiClickListener(cropItemListener, childItem, 2)
                )
                holder.itemView.setOnClickListener(
                    LocalItemClickListener(
                        childItem,
                        holder,
                        usedIconsInWorkspace,
                        usedIconsInPanel,
                        selectedItemListener
                    )
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false);

        return when (viewType) {
            R.layout.local_item_header -> {
                FolderHeaderViewHolder(view)
            }
            else -> {
                GalleryItemViewHolder(view)
            }
        }
    }

    /**
     * This only swaps the reference and does not notify the adapter. Rows already bound keep the
     * previous list until they are rebound.
     */
    fun setUsedIconsInPanel(usedIconsInPanel: MutableList<String>) {
        this.usedIconsInPanel = usedIconsInPanel
    }
}
