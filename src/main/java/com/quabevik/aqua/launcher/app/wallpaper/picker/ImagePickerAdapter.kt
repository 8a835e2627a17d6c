/*
 * Shows a grid of image thumbnails, filtered by folder, where each picked image is marked with a
 * checked box and an overlay. The list passed in is never changed; visibleImages is the filtered
 * copy that backs the item count and binding, and filterByFolder rebuilds it and redraws
 * everything. selectedImages is public and is changed by the owner's click callback, not here;
 * binding only reads it. Cell height is a third of the screen width, computed once on the first
 * view created.
 */
package com.quabevik.aqua.launcher.app.wallpaper.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.SingleImage

class ImagePickerAdapter(
    private val images: List<SingleImage>,
    private val fragment: Fragment,
    private val onItemClick: (SingleImage) -> Unit
) : RecyclerView.Adapter<ImagePickerViewHolder>() {
    /**
     * Starts as every image; only filterByFolder replaces its contents.
     */
    private val visibleImages: MutableList<SingleImage> = mutableListOf()
    val selectedImages: MutableList<SingleImage> = mutableListOf()

    init {
        visibleImages.addAll(images)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImagePickerViewHolder {

        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_image_picker, parent, false)
        if (itemHeight == -1) {
            // Cached for all later holders; for example, a 1080-pixel-wide screen gives
            // 360-pixel-tall cells, three per row.
            itemHeight = parent.context.resources.displayMetrics.widthPixels / 3
        }
        itemView.layoutParams.height = itemHeight
        // The layout's margins, kept before any bind moves them, so each bind starts from them.
        if (itemMargins == null) {
            itemMargins = (itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.let { ViewGroup.MarginLayoutParams(it) }
        }
        return ImagePickerViewHolder(itemView, onItemClick)
    }

    private var itemHeight = -1
    private var itemMargins: ViewGroup.MarginLayoutParams? = null

    override fun getItemCount(): Int {
        return visibleImages.size
    }

    override fun onBindViewHolder(holder: ImagePickerViewHolder, position: Int) {

        val image = visibleImages[position]

        // The holder's click listener reads this tag, so after recycling the callback gets the
        // image bound now.
        holder.itemView.tag = image

        val marginLayoutParams = holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams
        // Resets to the saved layout margins first, because a recycled view may still carry the
        // margins set for a third-column position.
        itemMargins?.let { marginLayoutParams?.setMargins(it.leftMargin, it.topMargin, it.rightMargin, it.bottomMargin) }
        val newRightMargin = marginLayoutParams?.rightMargin ?: 0
        // Third column (positions 2, 5, 8 and so on): the left, top and right margins become 0,
        // and the bottom takes the layout's original right margin, read just after the reset.
        if (position % 3 == 2 && marginLayoutParams != null) {
            marginLayoutParams.setMargins(0, 0, 0, newRightMargin)
        }

        Glide.with(fragment).load(image.contentUri)
            .apply(RequestOptions().centerCrop())
            .into(holder.thumbnail)

        // Matched by id, so a different SingleImage instance with the same id still shows as
        // checked.
        val isChecked = selectedImages.any { it.id == image.id }
        holder.checkBox.isChecked = isChecked
        holder.overlay.visibility = if (isChecked) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * A null or blank folder shows every image; any other name keeps only images whose folderName
     * is exactly equal to it.
     */
    fun filterByFolder(folder: String?) {
        // the "Gallery" entry lists every image
        val filteredList = if (folder.isNullOrBlank()) {
            images
        } else if (folder == "\u30ae\u30e3\u30e9\u30ea\u30fc") {
            images
        } else {
            images.filter { it.folderName == folder }
        }
        visibleImages.clear()
        visibleImages.addAll(filteredList)
        // The whole grid is redrawn; selectedImages is left alone, so selections survive a folder
        // change.
        notifyDataSetChanged()
    }
}
