/*
 * Holds a swatch and a check view for one color choice and keeps the check mark's visibility
 * matched to colorItem's isChecked flag.
 */
package ui.holders

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import app.common.model.LabelColorItem

import com.quabevik.aqua.launcher.buzzhome.R

class ColorPickerViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

    val swatch: ImageView = rootView.findViewById(R.id.color_picker_swatch)
    val checkMark: ImageView = rootView.findViewById(R.id.color_picker_check)
    var colorItem: LabelColorItem? = null

    fun setChecked(checked: Boolean) {
        checkMark.visibility = if (checked) View.VISIBLE else View.GONE
        // With no colorItem attached, only the check mark changes.
        colorItem?.isChecked = checked
    }

    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }
}
