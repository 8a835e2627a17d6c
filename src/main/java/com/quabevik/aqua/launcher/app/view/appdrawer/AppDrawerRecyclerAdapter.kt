/*
 * Binds apps and folders into icon-label cells of a RecyclerView. The list can be shown as if one
 * item were taken out at removedPosition and an empty gap opened at insertPosition, so
 * getItemCount and getItemAt must apply the same two offsets. setItems replaces the contents. When
 * initialItems is still empty, setItems also records those items and a title/children snapshot of
 * each folder, which isFolderChanged compares against later. Items in pendingFadeItems fade in
 * once when bound, staggered by animationCount.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import logging.ErrorLogger
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.GridView
import androidx.recyclerview.widget.RecyclerView
import app.folder.FolderIconDrawable
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.ApplicationItem
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.view.IconLabelView

class AppDrawerRecyclerAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(context)

    var items = arrayListOf<AbsItem>()
    var initialItems = arrayListOf<AbsItem>()
    /**
     * Keyed by folder id and filled only while initialItems is empty, so it reflects the folders
     * as first loaded.
     */
    var folderSnapshots = mutableMapOf<Long, FolderSnapshot>()
    val folders = arrayListOf<Folder>()
    /**
     * Each bound item found here starts a fade and is then removed, so each pending item fades
     * only once.
     */
    val pendingFadeItems = arrayListOf<AbsItem>()
    var onItemLongClickListener: ((View, AbsItem, Int) -> Boolean)? = null
    var onFolderClickListener: ((IconLabelView) -> Unit)? = null

    var animationCount = 0

    /**
     * INVALID_POSITION means no removal and no gap; resetRemovedPosition sets both fields back to
     * it.
     */
    var removedPosition = GridView.INVALID_POSITION
    var insertPosition = GridView.INVALID_POSITION

    /**
     * Example: 10 items with removedPosition 3 and insertPosition 6 give 10 - 1 + 1 = 10 cells.
     */
    override fun getItemCount(): Int {
        var count = items.size
        if (removedPosition != GridView.INVALID_POSITION) count--
        if (insertPosition != GridView.INVALID_POSITION) count++
        return count
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        if (vh !is AppItemViewHolder) return
        val view = vh.itemView as? IconLabelView ?: return

        val item = getItemAt(position)
        // A null item means the gap position or an index out of range; the cell is hidden but
        // keeps its slot in the grid.
        if (item == null) {
            view.visibility = View.INVISIBLE
            return
        }

        when (item) {
            is ApplicationItem -> {
                view.visibility = View.VISIBLE
                view.setIcon(item.icon)
                view.text = item.title
                view.tag = item
                view.background = null
            }

            is Folder -> {
                val drawable = FolderIconDrawable(view.getContext())
                drawable.attachFolder(item)

                view.setIcon(drawable)
                view.text = item.title
                view.tag = item
                // A folder whose id is -1 is bound but stays invisible. An item that is neither an
                // app nor a folder keeps the recycled view's previous visibility.
                view.visibility = if (item.id != -1L) View.VISIBLE else View.INVISIBLE
            }
        }

        if (view.visibility == View.VISIBLE) {
            view.applyDefaultIconSize()
        }

        // The listeners are copied into locals, so each cell keeps the listener that was set when
        // it was bound.
        val onItemLongClickListener = onItemLongClickListener
        view.setOnLongClickListener(ItemLongClickListener(onItemLongClickListener, vh, item))

        val onFolderClickListener = onFolderClickListener
        if (item is Folder) {
            view.setOnClickListener {
                // A holder no longer tied to an adapter position ignores the click.
                if (vh.adapterPosition != RecyclerView.NO_POSITION && onFolderClickListener != null) {
                    onFolderClickListener.invoke(view)
                }
            }
        } else {
            // Removes any folder click handler left on a recycled view.
            view.setOnClickListener(null)
        }

        if (pendingFadeItems.indexOf(item) != -1) {
            val animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_down)
            // The offset grows as pendingFadeItems shrinks. With animationCount 5 and 3 items
            // still pending, the delay is 50 * (5 - 3) = 100 ms.
            animation.startOffset = (50 * (animationCount - pendingFadeItems.size)).toLong()
            view.clearAnimation()
            view.startAnimation(animation)
            pendingFadeItems.remove(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val iconView: View = inflater.inflate(R.layout.app_icon, parent, false)
        return AppItemViewHolder(iconView)
    }

    /**
     * removedPosition and insertPosition are not touched here. Because initialItems is emptied,
     * the next setItems takes new folder snapshots.
     */
    fun clear() {
        initialItems.clear()
        items.clear()
        folderSnapshots.clear()
        folders.clear()
        pendingFadeItems.clear()

        animationCount = 0
    }

    /**
     * Maps a display position to an index in items. The gap is handled first, then the removal,
     * which is applied to the already adjusted index. Example with insertPosition 2 and
     * removedPosition 5: position 2 is the gap and returns null; position 4 becomes 3, which is
     * below 5, so it reads items[3]; position 6 becomes 5, then 6, so it reads items[6]. An index
     * out of range is logged and returns null.
     */
    fun getItemAt(position: Int?): AbsItem? {
        if (position == null) return null
        try {
            if (position == insertPosition)
                return null

            var modPosition = position

            if (insertPosition != GridView.INVALID_POSITION && modPosition >= insertPosition)
                modPosition--

            if (removedPosition != GridView.INVALID_POSITION && modPosition >= removedPosition)
                modPosition++

            return items[modPosition]

        } catch (e: IndexOutOfBoundsException) {
            ErrorLogger.logException(e)
            return null
        }

    }

    /**
     * Reports a change when the title differs, the child count differs, or any child id differs at
     * the same index. A folder with no snapshot compares against an empty child list and a null
     * title. The count is checked first so the loop never indexes past oldChildren.
     */
    fun isFolderChanged(folder: Folder): Boolean {
        val snapshot = folderSnapshots[folder.id]
        val oldChildren = snapshot?.children ?: listOf()

        if ((folder.title != snapshot?.title) || (folder.childCount != oldChildren.size))
            return true

        for (i in 0 until folder.childCount) {
            if (folder.getChildAt(i).id != oldChildren[i].id)
                return true
        }

        return false
    }

    fun resetRemovedPosition() {
        this.removedPosition = GridView.INVALID_POSITION
        this.insertPosition = GridView.INVALID_POSITION
    }

    /**
     * A null list is ignored. Any other list replaces the contents and triggers a full rebind.
     * Snapshots are taken only if initialItems is empty, so an empty first list defers them to a
     * later call.
     */
    fun setItems(items: List<AbsItem>?) {
        if (items == null)
            return

        this.items.clear()
        this.items.addAll(items)

        notifyDataSetChanged()

        if (this.initialItems.isEmpty()) {
            this.initialItems.clear()
            this.initialItems.addAll(items)

            val itemFolders = arrayListOf<Folder>()

            for (i in items) {
                if (i is Folder) {
                    itemFolders.add(i)
                }
            }

            for (folder in itemFolders) {
                folderSnapshots[folder.id] = FolderSnapshot(folder.title, folder.allChild)
            }
        }
    }

    /**
     * A null value turns the gap off.
     */
    fun setInsertPosition(insertPosition: Int?) {
        this.insertPosition = insertPosition ?: GridView.INVALID_POSITION
    }

    class AppItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {
            const val viewType = 0
        }
    }

    /**
     * Holds a folder's title and children as captured by setItems, for comparison in
     * isFolderChanged.
     */
    class FolderSnapshot(val title: String, val children: List<AbsItem>)
}
