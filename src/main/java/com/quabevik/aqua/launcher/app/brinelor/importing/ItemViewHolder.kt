/*
 * Holds the root view of one RecyclerView row, and VIEW_TYPE gives that kind of row the value 0.
 */
package com.quabevik.aqua.launcher.app.brinelor.importing

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder (val rootView: View) : RecyclerView.ViewHolder(rootView) {
    companion object {
        const val VIEW_TYPE = 0
    }
}
