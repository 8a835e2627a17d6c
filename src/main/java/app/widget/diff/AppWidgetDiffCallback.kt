/*
 * DiffUtil callback over two AppWidget lists: two items are the same widget when their ids match,
 * and their contents match when the items are equal.
 */
package app.widget.diff

import androidx.recyclerview.widget.DiffUtil
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppWidget

class AppWidgetDiffCallback (
    val oldList: List<AppWidget>,
    val newList: List<AppWidget>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    /**
     * Matching ids mark the same widget, so DiffUtil can report a move or a change instead of a
     * removal plus an insertion.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].id == newList[newItemPosition].id

    /**
     * DiffUtil calls this only for pairs whose ids already match, and a false result makes it
     * report a change at that position.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
