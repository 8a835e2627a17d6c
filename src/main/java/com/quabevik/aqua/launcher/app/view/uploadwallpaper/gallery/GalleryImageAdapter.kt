/*
 * Shows gallery thumbnails in a RecyclerView and marks the ones already chosen as theme
 * backgrounds. The full image list is held from construction. The shown list stays empty until a
 * list is submitted, which here happens only through filterByFolder. Each bound row is looked up
 * by id in ThemeMaterials.holder.backgrounds, and that lookup sets both its highlight and its
 * index label. Clicks reach onImageClick through ImageViewHolder.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ListAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.SingleImage

class GalleryImageAdapter(
    private val images: List<SingleImage>,
    private val fragment: Fragment,
    private val onImageClick: (SingleImage) -> Unit,
) :
    ListAdapter<SingleImage, ImageViewHolder>(ImageDiffCallback(0)) {

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val image = getItem(position)
        holder.rootView.tag = image
        Glide.with(fragment)
                .load(image.contentUri)
                .apply(RequestOptions().centerCrop())
                .into(holder.thumbnail)

        val update =
            ThemeMaterials.holder.backgrounds.firstOrNull { it.id == image.id }
        // Unchosen images get -1, which hides the label. A chosen one with index 3 shows "3" on an
        // orange background.
        val index = update?.index ?: -1
        holder.indexText.visibility = if (index != -1) View.VISIBLE else View.GONE
        holder.indexText.text = index.toString()

        val bgColor = if(update != null) {
            ContextCompat.getColor(
                holder.itemView.context,
                R.color.bright_orange
            )
        }
        else {
            Color.TRANSPARENT
        }
        holder.itemView.setBackgroundColor(bgColor)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val viewRoot =
            LayoutInflater.from(parent.context).inflate(R.layout.gallery_image_view, parent, false)
        return ImageViewHolder(viewRoot, onImageClick)
    }


    /**
     * A null or blank folder, or the folder named by the literal below, shows every image. Any
     * other name keeps only images whose folderName equals it exactly. A fresh list is built each
     * time, and ListAdapter diffs it against the current one.
     */
    fun filterByFolder(selectedFolder: String?) {
        val listToDisplay: ArrayList<SingleImage> =
            when {
                selectedFolder.isNullOrBlank() ->
                    ArrayList(images)

                selectedFolder == "ギャラリー" ->
                    ArrayList(images)

                else ->
                    images.filterTo(ArrayList()) { it.folderName == selectedFolder }
            }

        submitList(listToDisplay)
    }

}
