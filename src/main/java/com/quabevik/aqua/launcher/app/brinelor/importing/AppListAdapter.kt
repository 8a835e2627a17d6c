/*
 * Binds each App to a grid cell with icon, title and checkbox, writing checkbox changes back into
 * the App and then calling onSelectionChanged. The same list is read for display and filtered by
 * checkedItems, so it holds all selection state.
 */
package com.quabevik.aqua.launcher.app.brinelor.importing

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.customlog.R

class AppListAdapter(private val items: List<App>) :
    RecyclerView.Adapter<ItemViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    var onSelectionChanged: (() -> Unit)? = null

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        items[position].apply {
            // Here title is still the App's title; the local val below shadows it only from the
            // next line.
            holder.rootView.contentDescription = title
            val icon = holder.rootView.findViewById<ImageView>(R.id.icon)
            icon.setImageDrawable(items[position].icon)
            val title = holder.rootView.findViewById<TextView>(R.id.title)
            title.text = items[position].title

            val box = holder.rootView.findViewById<CheckBox>(com.quabevik.aqua.launcher.buzzhome.R.id.check)
            // Clearing the old listener before setting isChecked keeps a recycled cell from
            // writing this state into the item it showed before.
            box.setOnCheckedChangeListener(null)
            box.isChecked = check
            holder.rootView.setOnClickListener {
                // The row toggle flows through the checkbox listener set below, which saves the
                // value again and fires onSelectionChanged.
                check = !check
                box.isChecked = check
            }
        }
        val checkBox = holder.itemView.findViewById<CheckBox>(com.quabevik.aqua.launcher.buzzhome.R.id.check)
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            items[position].check = isChecked
            onSelectionChanged?.invoke()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    com.quabevik.aqua.launcher.buzzhome.R.layout.item_app_importing,
                    parent, false))
    }

    fun checkedItems(): List<App> {
        return items.filter { it.check }
    }
}
