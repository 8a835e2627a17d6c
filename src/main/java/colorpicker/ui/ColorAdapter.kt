/*
 * Binds a fixed list of color choices to swatch rows. Each row is inflated from one layout, tinted
 * with its item's dominant color, and shows the check mark only while the item is checked. The
 * holder keeps the item it was bound to, so its click listener can act on it. markSelected
 * rewrites the checked flags across the list, but rows read those flags only when bound, so the
 * list must be rebound for the change to appear.
 */
package colorpicker.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.colorchooser.FilteringColorChooserItem
import app.viewmodel2.EventViewModel
import com.quabevik.aqua.launcher.buzzhome.R
import androidx.core.content.ContextCompat as ContextColorCompat

internal class ColorAdapter(
        private val context: Context,
        private val eventViewModelInstance: EventViewModel,
        private val items: List<FilteringColorChooserItem>
) : RecyclerView.Adapter<ColorViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        return ColorViewHolder(
                LayoutInflater.from(context)
                        .inflate(R.layout.view_widget_color_picker, parent, false),
                eventViewModelInstance)
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        val item = items[position]
        holder.item = item
        val color = item.dominantColor
        // dominantColor.color goes to ContextCompat.getColor as a color resource id, so it is
        // resolved to a color int through the holder's context before tinting.
        holder.swatch.setColorFilter(ContextColorCompat.getColor(holder.context, color.color))
        val checked = item.isChecked
        // INVISIBLE rather than GONE keeps the icon's space, so the row does not change size when
        // it is checked.
        holder.checkIcon.visibility = if (checked) View.VISIBLE else View.INVISIBLE
        // colorNameId is read as a string resource, which gives accessibility services a spoken
        // color name instead of an unlabeled image.
        holder.itemView.contentDescription = holder.itemView.context.getString(item.dominantColor.colorNameId)
    }

    fun markSelected(selected: FilteringColorChooserItem) {
        for (other in items) {
            // The result depends on selected's own flag. If it is checked, only items equal to it
            // stay checked; if it is unchecked, every item ends up unchecked, so unchecking the
            // current choice clears the whole list.
            other.isChecked = (other == selected) and selected.isChecked
        }
    }

}
