/*
 * Holds one grid cell's thumbnail, overlay and check box, and forwards thumbnail taps to the
 * callback with the SingleImage stored in the item view's tag.
 */
package com.quabevik.aqua.launcher.app.wallpaper.picker

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.SingleImage

class ImagePickerViewHolder(itemView: View, onClick:(singleImage:SingleImage) -> Unit) : RecyclerView.ViewHolder(itemView) {
    companion object {
        const val initialState = 0
    }
    val thumbnail: ImageView = itemView.findViewById(R.id.thumbnail)
    val overlay: View = itemView.findViewById(R.id.overlay)
    val checkBox: CheckBox = itemView.findViewById(R.id.check)

    init {
        // Only taps on the thumbnail count, and a view whose tag is not a SingleImage ignores
        // them.
        thumbnail.setOnClickListener {
            (this.itemView.tag as? SingleImage)?.let { onClick(it) }
        }
    }
}
