/*
 * Binds the DeviceApp entries in the public apps list to item_app_changer cells. Callers fill the
 * list and then notify the adapter. Each cell shows its icon and title and gets an
 * ActionClickListener.
 */
package app.changer

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.popup.ActionClickListener
import app.ult.tracking.AppChangerTracking

import jp.co.weltalin.android.customlog.R

class DeviceAppAdapter(
    val appId: Int,
    val tracker: AppChangerTracking,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Filled from outside, for example by AppChangerFragment, so the adapter must be notified
     * after a change.
     */
    val apps = mutableListOf<DeviceApp>()
    override fun getItemCount(): Int = apps.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder only creates DeviceAppViewHolder.
        val viewHolder = holder as DeviceAppViewHolder
        val app = apps[position]
        viewHolder.itemView.findViewById<ImageView>(R.id.icon).setImageDrawable(app.icon)
        viewHolder.itemView.findViewById<TextView>(R.id.text).text = app.title
        // A new listener on each bind replaces the one left from the row's earlier position when
        // it is recycled.
        viewHolder.itemView.setOnClickListener(ActionClickListener(viewHolder, this, app, 1))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return DeviceAppViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(com.quabevik.aqua.launcher.buzzhome.R.layout.item_app_changer, parent, false)
        )
    }
}
