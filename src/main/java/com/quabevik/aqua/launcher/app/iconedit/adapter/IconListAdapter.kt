package com.quabevik.aqua.launcher.app.iconedit.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.appwidget.TaggedClickListener
import com.quabevik.aqua.launcher.app.iconedit.util.IconData
import com.quabevik.aqua.launcher.app.iconedit.util.ItemLayout
import com.quabevik.aqua.launcher.app.iconedit.viewholder.EmptyViewHolder
import com.quabevik.aqua.launcher.app.iconedit.viewholder.FenrevioBuzzViewHolder
import com.quabevik.aqua.launcher.app.iconedit.viewholder.LabeledImageViewHolder

class IconListAdapter(
        val iconList: MutableList<IconData>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val loadingItem = IconData(layoutId = ItemLayout.LOADING_ITEM_LAYOUT.value)
    val emptyItem = IconData(layoutId = ItemLayout.EMPTY_ICON_LIST_LAYOUT.value)
    /**
     * The holder most recently bound at position 0. It is not cleared when that holder is
     * recycled.
     */
    var selectedHolder: LabeledImageViewHolder? = null
    var onItemClickListener: ((IconData) -> Unit)? = null

    override fun getItemCount(): Int = iconList.size

    override fun getItemViewType(position: Int): Int = iconList[position].layoutId

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LabeledImageViewHolder) {
            val item = iconList[position]

            // imageData may be null, as the null check below also allows.
            holder.imageBinder.load(item.imageData, holder.imageView)
            if (item.iconLabel == null) {
                holder.textView.visibility = View.GONE
            } else {
                holder.textView.visibility = View.VISIBLE
                holder.textView.text = item.iconLabel
            }

            //  todo adult item 다루기
            holder.copyrightProtectMarker.visibility = View.GONE
            item.imageData?.let {
                // The marker is hidden first and only shown when imageData is non-null and
                // prohibited.
                holder.copyrightProtectMarker.visibility = if (it.isProhibited) View.VISIBLE else View.GONE
            }

            // The click reports this row's IconData; it does nothing while onItemClickListener is
            // null.
            holder.itemView.setOnClickListener(TaggedClickListener({ v: IconData ->
                onItemClickListener?.invoke(v)
            }, item, 2))

            // 첫번째 아이템 선택 처리
            if (position == 0) {
                selectedHolder = holder
                updateFirstItemState()
            } else {
                // Other rows are reset to enabled and fully opaque because a reused holder may
                // still carry the dimmed state from position 0.
                holder.itemView.isEnabled = true
                holder.textView.alpha = 1f
                holder.imageView.alpha = 1f
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(viewType, parent, false)

        return if (viewType == ItemLayout.LOADING_ITEM_LAYOUT.value) {
            EmptyViewHolder(layout)
        } else {
            if (viewType == ItemLayout.EMPTY_ICON_LIST_LAYOUT.value) {
                // The empty-list layout uses FenrevioBuzzViewHolder instead of the labeled image
                // holder.
                FenrevioBuzzViewHolder(layout, ItemLayout.EMPTY_ICON_LIST_LAYOUT)
            } else LabeledImageViewHolder(layout)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (holder) {
            is LabeledImageViewHolder -> {
                // Stops pending image loads so a reused holder does not receive an image meant for
                // an earlier row.
                holder.imageBinder.cancelAll()
            }
        }
    }

    /**
     * Reads iconList[0], so the list must not be empty while selectedHolder is set. With enabled
     * false, the image goes to 0.59 alpha and the label to 0.5; with true, both return to 1.
     */
    fun updateFirstItemState() {
        selectedHolder?.run {
            this.itemView.isEnabled = iconList[0].enabled

            if (this.itemView.isEnabled) {
                this.imageView.alpha = 1f
                this.textView.alpha = 1f
            } else {
                this.imageView.alpha = 0.59f
                this.textView.alpha = 0.5f
            }
        }
    }
}
