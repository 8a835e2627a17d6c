package com.quabevik.aqua.launcher.app.wallpaper.iconstyle.localitemgallerypage

import android.view.View
import com.quabevik.aqua.launcher.buzzhome.R

/**
 * The gallery page's first row: add images from the gallery, or a whole gallery folder.
 */
class AddButtonItem(
    val itemContext: ItemContext,
    val onAddImages: (View) -> Unit,
    val onAddFolder: (View, Boolean) -> Unit
) : ItemModel() {
    override val layoutResId: Int = R.layout.local_gallery_add_item

    override fun bind(view: View) {
        view.findViewById<View>(R.id.local_gallery_add_images).setOnClickListener { onAddImages(it) }
        view.findViewById<View>(R.id.local_gallery_add_folder).setOnClickListener { onAddFolder(it, true) }
    }
}
