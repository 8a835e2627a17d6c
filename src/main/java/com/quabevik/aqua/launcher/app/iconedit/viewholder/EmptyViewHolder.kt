/*
 * A row holder that binds no data and keeps no view references.
 */
package com.quabevik.aqua.launcher.app.iconedit.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
