/*
 * Feeds the device image grid: one gallery_image_view cell per SingleImage, its thumbnail loaded
 * by Glide and its root view tagged with the image.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.app.device

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery.ImageViewHolder
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.SingleImage

class SingleImageAdapter(private val images: List<SingleImage>, private val fragment: Fragment, private val onImageClick: (SingleImage) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = images.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only ImageViewHolder.
        val imageViewHolder: ImageViewHolder = holder as ImageViewHolder

        val image = images[position]

        with(imageViewHolder.rootView) {
            tag = image
        }

        // Glide.with(fragment) ties the load to the fragment's lifecycle, and centerCrop fills the
        // thumbnail while keeping the image's aspect ratio.
        Glide.with(fragment)
            .load(image.contentUri)
            .centerCrop()
            .into(imageViewHolder.thumbnail)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.gallery_image_view, parent, false)
        // Every holder receives the same onImageClick.
        return ImageViewHolder(view, onImageClick)
    }
}
