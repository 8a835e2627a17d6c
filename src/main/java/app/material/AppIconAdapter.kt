/*
 * Fills a RecyclerView with the app icons held in ThemeMaterials.holder, one cell per icon,
 * showing each label and drawable and attaching an IconEditClickListener to the cell.
 */
package app.material

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditClickListener
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials
import com.quabevik.aqua.launcher.buzzhome.R
import app.ult.tracking.IconCustomizeTracking

class AppIconAdapter(
    val fragmentManager: FragmentManager,
    private val iconSource: IconCustomizeTracking
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // The count follows the shared list, so callers must notify the adapter after that list
        // changes.
        return ThemeMaterials.holder.appIcons.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val layout = inflater.inflate(R.layout.item_app_changer, parent, false)
        return AppIconViewHolder(layout)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as AppIconViewHolder
        // Icons are matched by a 1-based id rather than by list index: position 0 binds the icon
        // with id 1. When no id matches, or the drawable is null, the cell's views are not
        // updated.
        ThemeMaterials.holder.appIcons.find { it.id == position + 1 }?.let { icon ->
            holder.itemView.findViewById<TextView>(R.id.text).text = icon.label
            icon.myIcon()?.drawable?.let { drawable ->
                holder.itemView.findViewById<ImageView>(R.id.icon).setImageDrawable(drawable)
            }
            holder.itemView.setOnClickListener(
                IconEditClickListener(this, icon, 5)
            )
        }
    }


}
