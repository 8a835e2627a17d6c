/*
 * Feeds a spinner with string rows. setItems replaces the whole list with a fixed first entry
 * followed by the given names and notifies observers. getView keeps a SpinnerItemHolder in each
 * row's tag so recycled rows get new text without being inflated again.
 */
package app.folder.spinner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.quabevik.aqua.launcher.buzzhome.R

class FolderSpinnerAdapter(
    val inflater: LayoutInflater
) : BaseAdapter() {
    val items: MutableList<String> = ArrayList()

    /**
     * The fixed entry always sits at position 0, so index i in sorted ends up at position i + 1
     * here.
     */
    fun setItems(sorted: List<String>) {
        items.clear()
        items.add("ギャラリー")
        items.addAll(sorted)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids come from the string's hash, so two equal names get the same id.
        return items[position].hashCode().toLong()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        var newView = convertView
        var holder: SpinnerItemHolder? = null

        val text = items[position]

        if (newView == null) {
            val v = inflater.inflate(
                R.layout.item_folder_spinner, parent, false
            )
            holder = SpinnerItemHolder(v)
            v.setTag(holder)
            holder.setText(text)

            newView = v
        } else {
            holder = newView.getTag() as? SpinnerItemHolder

            if (holder != null) {
                holder.setText(text)
            }
        }

        // Both branches leave newView set: the inflated row or the recycled one.
        return newView!!
    }
}
