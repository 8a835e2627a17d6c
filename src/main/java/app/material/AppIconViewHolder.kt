/*
 * Holds no view references; AppIconAdapter finds child views by id each bind.
 */
package app.material

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class AppIconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
