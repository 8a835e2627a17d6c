/*
 * Shows app search results in a RecyclerView and filters them through its SearchFilter. setItems
 * fills both allItems, the full candidate set the filter searches, and items, the subset currently
 * displayed; after that the filter replaces only items. The filter also uses normalize and
 * pairDictionary to build its query and to find paired apps.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.RecyclerView
import app.addeditview.support.ListEntry
import app.util3.CommonUtils2
import com.quabevik.aqua.launcher.app.view.appdrawer.service.AppPairDictionary
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.ApplicationData
import com.quabevik.aqua.launcher.model.ApplicationItem
import androidx.core.content.ContextCompat as ContextColorCompat

class AppDrawerSearchAdapter(
    val context: Context, @ColorRes colorRes: Int = R.color.text_simple_white
) : RecyclerView.Adapter<AppDrawerSearchAdapter.ItemHolder>(), Filterable {

    /**
     * Resolved once at construction from colorRes and applied to every bound title.
     */
    val textColor: Int = ContextColorCompat.getColor(context, colorRes)

    var clickListener: ItemClickCallback? = null

    var longClickListener: ItemClickCallback? = null

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        var iconView: ImageView?
        var titleView: TextView?

        init {
            iconView = view.findViewById(R.id.icon_view)
            titleView = view.findViewById(R.id.title_view)

        }
    }

    interface ItemClickCallback {
        fun onItemClick(view: View, item: ApplicationItem)
    }

    /**
     * This is the full candidate list; SearchFilter reads it but never changes it.
     */
    var allItems: ArrayList<ListEntry<ApplicationItem>> = ArrayList()

    val pairDictionary = AppPairDictionary(context.assets)

    /**
     * These are the displayed rows; publishResults clears and refills this list.
     */
    var items: ArrayList<ListEntry<ApplicationItem>> = ArrayList()
    val commonUtils = CommonUtils2()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // An empty list binds nothing and leaves the holder's previous content in place.
        val item = if (items.isEmpty()) null else items[position]
        item?.value?.let { value ->

            var icon = value.icon
            // An AppIconDrawable is replaced by its clone before binding; any other drawable is
            // used as it is.
            if (icon is ApplicationData.AppIconDrawable) {
                icon = icon.clone() as Drawable
            }

            holder.itemView.setOnClickListener(ItemClickListener(this, position, value, 0))
            holder.itemView.setOnLongClickListener(AppItemLongClickListener(this,value))
            holder.iconView?.setImageDrawable(icon)
            holder.titleView?.text = value.appTitle
            holder.titleView?.setTextColor(textColor)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.allapps_appsearch_list_item, parent, false)
        return ItemHolder(view)
    }

    inner class SearchResult(
        val item: ListEntry<ApplicationItem>, val score: Int
    )

    val searchFilter: SearchFilter = SearchFilter(this)
    override fun getFilter() = searchFilter


    @SuppressLint("NotifyDataSetChanged")
    fun setItems(newItems: List<ListEntry<ApplicationItem>>) {
        allItems.clear()
        allItems.addAll(newItems)

        items.clear()
        items.addAll(newItems)

        notifyDataSetChanged()
    }

    // Converts hiragana to katakana and strips whitespace
    fun normalize(input: String): String {
        var result = input
        for (e in input) {
            // Characters from U+3041 up to U+309F are shifted by 0x60. The hex string round trip
            // amounts to adding 0x60 to the code, so U+3042 becomes U+30A2, and every occurrence
            // of that character is replaced at once.
            if ('\u3041' <= e && e < '\u30a0') {
                result = result.replace(
                    e, Integer.toString(Integer.parseInt(Integer.toHexString(e.code), 16) + 0x60, 16)
                        .toInt(16).toChar(), false
                )
            }
        }
        // Whitespace is removed last, so "a b" normalizes to "ab".
        return result.replace("\\s".toRegex(), "")
    }
}
