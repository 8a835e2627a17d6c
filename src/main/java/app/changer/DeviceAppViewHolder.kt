/*
 * A plain holder; the adapter looks up its views on each bind.
 */
package app.changer

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class DeviceAppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
