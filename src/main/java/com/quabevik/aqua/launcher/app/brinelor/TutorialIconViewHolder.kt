/*
 * Holds one icon option item and caches its R.id.item text view, whose title
 * TutorialIconEditAdapter sets and styles.
 */
package com.quabevik.aqua.launcher.app.brinelor

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.buzzhome.R

internal class TutorialIconViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
    val titleText: TextView

    init {
        this.titleText = itemView.findViewById(R.id.item)
    }
}
