/*
 * Shows previous-layout items in a RecyclerView, with header rows naming where a group came from
 * and content rows drawing a shortcut or folder icon with its title. getItemViewType maps headers
 * to 0 and everything else to 1, and onCreateViewHolder inflates the layout for that number, so
 * the two must agree. Each bound row's view carries its item as its tag, so a listener given only
 * the view can find its item. The click listeners receive the adapter itself, which gives them
 * access to items, selectedItems and onItemClick.
 */
package com.quabevik.aqua.launcher.app.fenrevio

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.folder.FolderIconDrawable
import com.quabevik.aqua.launcher.app.view.addeditview.FolderIconIterable
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.view.IconLabelView

class PreviousItemAdapter(
    val context: Context,
    val items: MutableList<PreviousItem>,
    val onItemClick: (List<PreviousItem>, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val inflater = LayoutInflater.from(context)
    /**
     * Hash-based, so an item is held at most once however often it is added; nothing in this class
     * adds to it.
     */
    val selectedItems = hashSetOf<PreviousItem>()

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            // Only the header's add_all button is clickable, with code 1, unlike the 2 used by
            // content rows.
            view.findViewById<View>(R.id.add_all).setOnClickListener(PreviousFenrevioClickListener(this, this@PreviousItemAdapter, 1))
        }

    }

    inner class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            // The whole content row is clickable.
            view.setOnClickListener(FenrevioPanelClickListener(this, this@PreviousItemAdapter, 2))
        }

    }

    override fun getItemCount(): Int = items.size

    /**
     * onCreateViewHolder relies on these same two numbers.
     */
    override fun getItemViewType(position: Int): Int = if (items[position].isHeaderItem()) 0 else 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val previousItem = items[position]
        // Set on every bind, because a recycled view would otherwise keep the tag of the item it
        // showed before.
        holder.itemView.tag = items[position]

        if (previousItem.isHeaderItem()) {
            val headerTitle = holder.itemView.findViewById<TextView>(R.id.previous_item_header_title)
            val allCheckButton = holder.itemView.findViewById<TextView>(R.id.add_all)
            // -3: all apps, -1: dock, -2: other launcher, otherwise a zero-based desktop page
            when (previousItem.getItemPage()) {
                -3 -> {
                    headerTitle.text = context.getString(R.string.previous_list_header_title_all_apps)
                    // add_all is shown only for the dock and desktop pages, and hidden for all
                    // apps and other launcher.
                    allCheckButton.visibility = View.GONE
                }
                -1 -> {
                    headerTitle.text = context.getString(R.string.previous_list_header_title_dock)
                    allCheckButton.visibility = View.VISIBLE
                }
                -2 -> {
                    headerTitle.text = context.getString(R.string.previous_list_header_title_other_launcher)
                    allCheckButton.visibility = View.GONE
                }
                else -> {
                    // The page number is shown one higher, so getItemPage 2 displays as page 3.
                    headerTitle.text = context.getString(R.string.previous_list_header_title, previousItem.getItemPage() + 1)
                    allCheckButton.visibility = View.VISIBLE
                }
            }
        } else {
            val icon = holder.itemView.findViewById<IconLabelView>(R.id.item_icon)

            // Width and height use the same dimension, so icons are square.
            icon.setIconWidth(context.resources.getDimensionPixelSize(R.dimen.previous_item_app_icon))
            icon.setIconHeight(context.resources.getDimensionPixelSize(R.dimen.previous_item_app_icon))

            if (previousItem is ShortcutItem) {
                // originalIcon may be null, in which case a null drawable is passed; content items
                // that are neither ShortcutItem nor Folder only get the icon size set.
                icon.setIcon(previousItem.originalIcon?.drawable).apply {
                    icon.setText(previousItem.originalTitle)
                }
            } else if (previousItem is Folder) {
                val folderIconDrawable = FolderIconDrawable(context).apply {
                    // The folder's drawable is built from the folder's contents through
                    // FolderIconIterable.
                    updateFolder(previousItem, FolderIconIterable(context, previousItem))
                }
                icon.setIcon(folderIconDrawable).apply {
                    icon.setText(previousItem.title)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any viewType other than 0 gets the content layout.
        return if (viewType == 0) HeaderViewHolder(inflater.inflate(R.layout.previous_item_list_header, parent, false))
        else ContentViewHolder(inflater.inflate(R.layout.previous_item_list_content, parent, false))
    }
}
