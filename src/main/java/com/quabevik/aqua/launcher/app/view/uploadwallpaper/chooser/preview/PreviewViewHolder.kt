/*
 * Holds a preview page's background image, delete and crop controls and its horizontal margin, and
 * sizes the page to the screen width minus those margins.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.preview

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.quabevik.aqua.launcher.buzzhome.R

class PreviewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        const val NONE = 0
    }

    val backgroundView = view.findViewById<ImageView>(R.id.preview_background)
    val deleteView = view.findViewById<View>(R.id.delete)
    val cropView = view.findViewById<View>(R.id.crop)
    val horizontalMargin = view.resources.getDimensionPixelSize(R.dimen.simple_theme_background_item_horizontal_margin)

    init {
        // E.g. a 1080-pixel screen with a 24-pixel margin gives a width of 1032, leaving one
        // margin on each side.
        view.layoutParams?.width = view.resources.displayMetrics.widthPixels - (horizontalMargin * 2)
    }
}
