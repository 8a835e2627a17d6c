/*
 * Shows a fixed list of twelve label colors as round swatches with check marks, and reports the
 * tapped color through the view model. Each bind draws the swatch, picks a black or white check
 * mark, and checks the item whose resolved color equals the settings' columnCount value.
 * selectedHolder remembers the last checked holder, so a tap unchecks it, checks the tapped
 * holder, posts that holder's LabelColorItem as a SingleUseValue to viewModel.mutableResult, and
 * stores the tapped holder.
 */
package com.quabevik.aqua.launcher.app.wallpaper.picker

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.model.LabelColorItem
import app.viewmodel.ProgressViewModel
import com.quabevik.aqua.launcher.app.AppSettingsState
import com.quabevik.aqua.launcher.app.wallpaper.model.ColorName
import com.quabevik.aqua.launcher.buzzhome.R
import androidx.core.content.ContextCompat as ContextColorCompat
import oneshot.SingleUseValue
import ui.holders.ColorPickerViewHolder

class LabelColorPickerAdapter(
    private val context: Context,
    private val viewModel: ProgressViewModel,
    private val selectedColor: AppSettingsState?
) : RecyclerView.Adapter<ColorPickerViewHolder>() {

    /**
     * List order is grid order, and this adapter reads only the first item of each pair; yellow
     * and white set isBlackCheckIcon, so their light fills get the black check mark.
     */
    val colorItems: List<Pair<LabelColorItem, ColorName>> = listOf(
        Pair(
            LabelColorItem(R.color.label_red),
            ColorName.RED
        ),
        Pair(
            LabelColorItem(R.color.label_orange),
            ColorName.ORANGE
        ),
        Pair(
            LabelColorItem(R.color.label_yellow, isBlackCheckIcon = true),
            ColorName.YELLOW
        ),
        Pair(
            LabelColorItem(R.color.label_yellow_green),
            ColorName.YELLOW_GREEN
        ),
        Pair(
            LabelColorItem(R.color.label_green),
            ColorName.GREEN
        ),
        Pair(
            LabelColorItem(R.color.label_emerald),
            ColorName.EMERALD
        ),
        Pair(
            LabelColorItem(R.color.label_light_blue),
            ColorName.LIGHT_BLUE
        ),
        Pair(
            LabelColorItem(R.color.label_blue),
            ColorName.BLUE
        ),
        Pair(
            LabelColorItem(R.color.label_purple),
            ColorName.PURPLE
        ),
        Pair(
            LabelColorItem(R.color.label_pink),
            ColorName.PINK
        ),
        Pair(
            LabelColorItem(R.color.label_black),
            ColorName.BLACK
        ),
        Pair(
            LabelColorItem(R.color.label_white, isBlackCheckIcon = true),
            ColorName.WHITE
        ),
    )

    /**
     * Last holder checked by a bind match or a tap; the next tap unchecks it first.
     */
    private var selectedHolder: ColorPickerViewHolder? = null

    override fun getItemCount(): Int {
        return colorItems.size
    }

    override fun onBindViewHolder(holder: ColorPickerViewHolder, position: Int) {
        val colorItem =colorItems[position]

        holder.colorItem = colorItem.first
        // The settings comparison below sets the final checked state.
        holder.setChecked(colorItem.first.isChecked)

        // set swatch
        val swatch = holder.swatch
        val swatchContext = holder.rootView.context
        // A new oval is built on each bind: it takes its fill from the item's color resource and a
        // gray outline label_color_stroke_width pixels wide.
        val shape = GradientDrawable().apply {
            val swatchStrokeColor = ContextColorCompat.getColor(swatchContext, R.color.gray_d7d7d7)
            val swatchStrokeWidth = swatchContext.resources.getDimensionPixelSize(R.dimen.label_color_stroke_width)
            val colorID = ContextColorCompat.getColor(swatchContext, colorItem.first.colorResID)
            setShape(GradientDrawable.OVAL)
            setStroke(swatchStrokeWidth, swatchStrokeColor)
            setColor(colorID)
        }
        swatch.setImageDrawable(shape)

        // set check mark
        if (colorItem.first.isBlackCheckIcon) {
            holder.checkMark.setImageResource(R.drawable.shortcut_label_color_selected_black)
        } else {
            holder.checkMark.setImageResource(R.drawable.shortcut_label_color_selected_white)
        }

        // A null selectedColor leaves every item unchecked; otherwise an item is checked only when
        // its color int from the adapter's context equals columnCount.
        val isItemSelected = selectedColor != null && context.getColor(colorItem.first.colorResID) == selectedColor.columnCount

        holder.setChecked(isItemSelected)
        if (isItemSelected) {
            selectedHolder = holder
        }

        // Built per bind so it captures this holder; if colorItem is null, the holder is still
        // checked but nothing is posted.
        val onClick = {
            selectedHolder?.setChecked(false)
            holder.setChecked(true)
            holder.colorItem?.let {
                viewModel.mutableResult.value = SingleUseValue(it)
            }
            selectedHolder = holder
        }
        // Replaces any listener left from an earlier bind of this recycled view.
        holder.rootView.setOnClickListener { onClick() }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorPickerViewHolder {
        // Inflates with the adapter's context rather than the parent's.
        val itemView = LayoutInflater.from(context).inflate(R.layout.shortcut_label_color_picker_item, parent, false)
        return ColorPickerViewHolder(itemView)
    }
}
