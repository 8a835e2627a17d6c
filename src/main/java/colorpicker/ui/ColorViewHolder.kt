/*
 * Holds one color row's swatch and check-mark views, looked up once when the holder is made, plus
 * the item the adapter last bound to it. Clicks anywhere on the row go to a MultiClickListener
 * built from this holder and the event view model, and item is null until the first bind.
 */
package colorpicker.ui

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.colorchooser.FilteringColorChooserItem
import app.viewmodel2.EventViewModel
import com.quabevik.aqua.launcher.app.MultiClickListener
import com.quabevik.aqua.launcher.buzzhome.R

class ColorViewHolder(view: View, eventViewModelInstance: EventViewModel) : RecyclerView.ViewHolder(view) {
    val swatch: ImageView
    val checkIcon: ImageView
    val context: Context
    var item: FilteringColorChooserItem? = null

    init {
        swatch = view.findViewById<View>(R.id.color_picker_swatch) as ImageView
        checkIcon = view.findViewById<View>(R.id.color_picker_check) as ImageView
        context = view.context
        view.setOnClickListener(
                MultiClickListener(this, eventViewModelInstance, 10))
    }

    companion object {
        /**
         * Equals 0, the type RecyclerView reports when getItemViewType is not overridden, as in
         * ColorAdapter.
         */
        const val VIEW_TYPE = 0
    }
}
