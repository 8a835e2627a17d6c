/*
 * Holds a gallery group header and switches its buttons between normal and delete mode.
 * applyHeaderItem also writes the group's selected flag into every child item, and it clears their
 * checks when leaving delete mode.
 */
package com.quabevik.aqua.launcher.app.iconedit.viewholder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditItem
import com.quabevik.aqua.launcher.buzzhome.R

class LocalHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        const val VIEW_TYPE: Int = 0
    }

    init {
        // The folder icon is looked up but not kept
        val folderIcon: ImageView = itemView.findViewById(R.id.folder_icon)
    }

    @JvmField val trashButton: View = itemView.findViewById(R.id.trash_button)
    @JvmField val addButton: View = itemView.findViewById(R.id.add_button)
    @JvmField val commitTrashButton: View = itemView.findViewById(R.id.commit_trash)
    @JvmField val closeDeleteButton: View = itemView.findViewById(R.id.close_delete)

    /**
     * A selected header shows the commit and close buttons and hides add and trash. An unselected
     * one does the reverse, so exactly two of the four buttons are visible.
     */
    fun applyHeaderItem(headerItem: IconEditItem.IconEditGroup) {
        commitTrashButton.visibility = if (headerItem.selected) View.VISIBLE else View.GONE
        addButton.visibility = if (headerItem.selected) View.GONE else View.VISIBLE
        trashButton.visibility = if (headerItem.selected) View.GONE else View.VISIBLE
        closeDeleteButton.visibility = if (headerItem.selected) View.VISIBLE else View.GONE

        // This mutates the model, not only the views, so child rows bound afterwards reflect the
        // header's mode. A group with no children only updates the buttons.
        headerItem.childItems.forEach {
            it.selected = headerItem.selected

            if (!headerItem.selected) {
                it.checked = false
            }
        }
    }
}
