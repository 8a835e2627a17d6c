/*
 * A bare RecyclerView holder that adds no fields or behaviour.
 */
package app.telnodex

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyFolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
