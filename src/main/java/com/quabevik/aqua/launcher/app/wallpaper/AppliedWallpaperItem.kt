package com.quabevik.aqua.launcher.app.wallpaper

import android.view.View
import app.brirozo.ActionClickListener
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.ImageData
import com.quabevik.aqua.launcher.app.wallpaper.adapter.WallpaperImageAdapter
import com.quabevik.aqua.launcher.app.wallpaper.service.ApplyingStateSetterService
import androidx.recyclerview.widget.GridLayoutManager

class AppliedWallpaperItem(
    context: WallpaperListItem.ItemContext, layoutId: Long,
    private val appliedImages: MutableList<String>,
    val images: MutableList<ImageData>,
    val onImageSelected: (ImageData, WallpaperListItem) -> Unit
) : WallpaperListItem(context, layoutId) {

    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        val container = viewHolder.itemView.findViewById<View>(R.id.container_thumbnail)
        // Throws ClassCastException if the container in the layout is not a RecyclerView.
        val recyclerView = container as RecyclerView
        (recyclerView.layoutManager as? GridLayoutManager)?.spanCount = 3

        // A new adapter is built on every bind from a copy of images, so later edits to that list
        // show only after the next bind.
        recyclerView.adapter = WallpaperImageAdapter(
            this@AppliedWallpaperItem.images.toList(),
            { view ->
                // The adapter keeps the row's ImageData in the tag of the tapped view.
                this.onImageSelected.invoke(view.tag as ImageData, this)
            },
            // The crop button opens the tapped image in the crop screen; the cropped copy comes
            // back through onImageSelected.
            ActionClickListener(recyclerView, this, 9),
            ApplyingStateSetterService(appliedImages)
        )

        recyclerView.adapter?.notifyDataSetChanged()
    }

}
