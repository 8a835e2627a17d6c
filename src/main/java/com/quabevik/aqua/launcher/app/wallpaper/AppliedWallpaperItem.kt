package com.quabevik.aqua.launcher.app.wallpaper

import android.view.View
import androidx.fragment.app.FragmentActivity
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
            }, {
                // The second action needs the RecyclerView's context to be a FragmentActivity
                // hosting the gallery fragment; otherwise it does nothing.
                val activity = recyclerView.context
                val fragment =
                    (activity as? FragmentActivity)?.supportFragmentManager?.findFragmentById(R.id.fragment_frame_content_wallpaper) as? GalleryWallpaperFragment
                // Passes true with an empty completion block.
                fragment?.startNextWork(true){}
                Unit
            }, ApplyingStateSetterService(appliedImages)
        )

        recyclerView.adapter?.notifyDataSetChanged()
    }

}
