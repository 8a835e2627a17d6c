/*
 * Supplies a RecyclerView with one upload tile followed by one card per PresetResources value.
 * Position 0 uses the custom layout and starts the wallpaper upload through the ChooserViewModel.
 * Every later position p shows preset p - 1, highlighted when it matches the preset stored in
 * ThemeMaterials.holder. Card colours and the end margin are read from the parent's context on the
 * first onCreateViewHolder call, so binding depends on a view having been created first.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.preset

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.ChooserViewModel
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.PresetResources
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials
import com.quabevik.aqua.launcher.buzzhome.R

internal class IconChooserAdapter(
    val inflater: LayoutInflater,
    val listener: ChooserViewModel
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val presets = PresetResources.values()
    private var colors: PresetCardColors? = null

    /**
     * 마지막 item의 오른쪽 여백.
     */
    private var lastItemMargin: Int = 0

    override fun getItemCount(): Int {
        // One extra slot for the upload tile, so with 5 presets the count is 6.
        return presets.size + 1
    }

    /**
     * The layout resource id doubles as the view type, so onCreateViewHolder can inflate viewType
     * directly and choose the holder by comparing it.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            R.layout.item_icon_chooser_custom
        } else {
            R.layout.item_icon_chooser
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Resolved once from the first parent's context and reused for every later holder.
        if (colors == null) {
            colors = PresetCardColors { position: Int ->
                ContextCompat.getColor(
                    parent.context,
                    position
                )
            }
        }
        // Zero means not read yet, so a dimension that resolves to 0 is read again on the next
        // creation.
        if (lastItemMargin == 0) {
            lastItemMargin = parent.context.resources.getDimensionPixelSize(
                R.dimen.sudden_word_text_view_padding_right)
        }
        val view = inflater.inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.item_icon_chooser_custom -> CustomIconViewHolder(view)
            else -> IconViewHolder(view)
        }
    }

    var selectedPosition = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (position) {
            0 -> {
                // custom icon
                holder.itemView.setOnClickListener {
                    listener.startUploadWallpaper()
                }
            }
            else -> {
                // Shift by one past the upload tile: position 1 shows presets[0].
                val presetResources = presets[position - 1]
                if (holder is IconViewHolder) {
                    holder.iconView.setImageResource(presetResources.icon)
                    // Selection is checked against the shared ThemeMaterials state rather than
                    // anything held in this adapter, so the highlight follows whatever preset is
                    // stored there.
                    val selected = ThemeMaterials.holder.presetResources == presetResources
                    val color = colors?.let {
                        if (selected) it.checked else it.unchecked
                    } ?: 0
                    holder.cardView.setCardBackgroundColor(color)
                    // A new listener is attached on every bind so it carries the current position
                    // and preset.
                    holder.itemView.setOnClickListener(PresetClickListener(this, position, presetResources))

                    holder.itemView.layoutParams.let {
                        if (it is ViewGroup.MarginLayoutParams) {
                            // Only the final card gets the end margin. Every other card is set
                            // back to 0 because a recycled view may still carry the margin from an
                            // earlier last-position bind. With 5 presets, position 5 gets
                            // lastItemMargin.
                            it.rightMargin = if (position == itemCount - 1) {
                                lastItemMargin
                            } else {
                                0
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The preset card colours, read once through [resolve]: [checked] for the chosen preset, [unchecked] for the
 * others.
 */
private class PresetCardColors(resolve: (Int) -> Int) {
    val checked = resolve(R.color.bg_simple_preview_check_alpha_color)
    val unchecked = resolve(R.color.bg_simple_preview_uncheck_alpha_color)
}
