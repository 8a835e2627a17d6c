/*
 * Hooks the row's button to an ActionClickListener built from the row view, the given layout and
 * the value 1.
 */
package com.quabevik.aqua.launcher.app.iconedit.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.brirozo.ActionClickListener
import com.quabevik.aqua.launcher.app.iconedit.util.ItemLayout
import com.quabevik.aqua.launcher.buzzhome.R

class FenrevioBuzzViewHolder(itemView: View, layout: ItemLayout) : RecyclerView.ViewHolder(itemView) {
    companion object {
        const val VIEW_TYPE: Int = 0
    }

    init {
        // The listener is attached once, when the holder is created, so rebinding the row does not
        // replace it.
        itemView.findViewById<TextView>(R.id.itemicon_homepackbuzz_button).setOnClickListener(ActionClickListener(itemView, layout, 1))
    }
}
