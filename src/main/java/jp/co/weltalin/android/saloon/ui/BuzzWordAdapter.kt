/*
 * Shows the first 15 entries at most from a mutable list of items in a RecyclerView, inflating the
 * given layout for each row and putting the item's title into its title view. Each bound row keeps
 * the item's URL as its view tag, and a tap passes title, URL and bound position to onItemClick
 * when one is set. Adding to or clearing items does not refresh the list by itself, so the caller
 * has to notify the adapter after changing it.
 */
package jp.co.weltalin.android.saloon.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.customlog.R
import jp.co.weltalin.android.saloon.util.BuzzWordItem
import kotlin.math.min

class BuzzWordAdapter(
    context: Context,
    private val layoutResId: Int,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    inner class BuzzWordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView

        init {
            view.requestLayout()
            titleView = view.findViewById(R.id.title)
        }
    }

    var onItemClick: ((String, String, Int) -> Unit)? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    val items = mutableListOf<BuzzWordItem>()

    override fun getItemId(position: Int): Long = 0

    /**
     * Caps the visible rows at 15: with 20 items only positions 0–14 are bound, and with 3 items
     * there are 3 rows.
     */
    override fun getItemCount(): Int = min(15, items.size)

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        if (holder is BuzzWordViewHolder) {
            val item = items[position]
            val itemTitle = item.title
            val itemUrl = item.url
            holder.titleView.text = itemTitle
            holder.itemView.tag = itemUrl
            // onItemClick is read at tap time, so a callback set after binding still fires, while
            // the position passed is the one captured when the row was bound.
            holder.itemView.setOnClickListener {
                onItemClick?.invoke(
                    itemTitle,
                    itemUrl,
                    position,
                )
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(layoutResId, parent, false)
        return BuzzWordViewHolder(view)
    }
}
