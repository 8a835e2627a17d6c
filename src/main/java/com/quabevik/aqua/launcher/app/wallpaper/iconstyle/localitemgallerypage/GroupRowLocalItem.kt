/*
 * Binds one row of a stored-images folder to a layout with five image slots. Slot n shows
 * images[n], and any images past the fifth are never shown. The last row of a folder gets bottom
 * padding.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle.localitemgallerypage

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.ImageData

/**
 * A row of up to five stored images of a folder; a tap on one hands it to onClick.
 */
class GroupRowLocalItem(
    val context: Context,
    val itemContext: ItemContext,
    val images: Array<ImageData>,
    val onClick: (ImageData) -> Unit
) : ItemModel() {
    /** The folder's last row keeps a gap below it. */
    var isLast = false

    override val layoutResId: Int = R.layout.local_gallery_row_item

    override fun bind(view: View) {
        for ((index, id) in ICON_IDS.withIndex()) {
            val imageView = view.findViewById<ImageView>(id)
            // For a row of three images, slots 3 and 4 get null. INVISIBLE keeps their width, so
            // the shown images stay in place, and their old click listeners are cleared because
            // the view may be reused.
            val imageData = images.getOrNull(index)
            if (imageData == null) {
                imageView.visibility = View.INVISIBLE
                imageView.setOnClickListener(null)
                continue
            }
            imageView.visibility = View.VISIBLE
            itemContext.imageLoader.load(imageData, imageView)
            imageView.setOnClickListener { onClick(imageData) }
        }
        // The padding is set on every bind, 0 when the row is not last, because a reused view may
        // still carry the gap of an earlier last row.
        val gap = if (isLast) context.resources.getDimensionPixelSize(R.dimen.local_gallery_folder_gap) else 0
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, gap)
    }

    companion object {
        private val ICON_IDS = intArrayOf(
            R.id.local_gallery_row_icon_0,
            R.id.local_gallery_row_icon_1,
            R.id.local_gallery_row_icon_2,
            R.id.local_gallery_row_icon_3,
            R.id.local_gallery_row_icon_4
        )
    }
}
