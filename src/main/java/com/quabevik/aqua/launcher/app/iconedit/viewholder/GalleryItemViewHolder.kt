/*
 * Binds one gallery thumbnail row according to its child item's selected flag. Selected rows show
 * a check box mirroring the item's checked state, unless the image is one of the base images.
 * Unselected rows show a crop view and an overlay for images already added.
 */
package com.quabevik.aqua.launcher.app.iconedit.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditItem
import com.quabevik.aqua.launcher.buzzhome.R

class GalleryItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        const val VIEW_TYPE: Int = 0
    }

    @JvmField val thumbnailView: ImageView = itemView.findViewById(R.id.thumbnail)
    @JvmField val checkBox: CheckBox = itemView.findViewById(R.id.check)
    @JvmField val overlay: View = itemView.findViewById(R.id.overlay)
    @JvmField val cropView: ImageView = itemView.findViewById(R.id.crop)

    fun bindChildItem(childItem: IconEditItem.IconEditChildItem, baseUris: List<String>, checkedUris: List<String>) {
        if (childItem.selected) {
            // Membership is matched on the image URI string, by a linear scan of the list.
            val hasBaseUri = baseUris.contains(childItem.imageData.uri)
            checkBox.isChecked = childItem.checked
            checkBox.visibility = if (hasBaseUri) View.GONE else View.VISIBLE
            overlay.visibility = View.GONE
            cropView.visibility = View.GONE
        } else {
            // An overlay appears only for images whose URI is in checkedUris. The check box is
            // hidden in this state, whatever the value of checked.
            val isAdded = checkedUris.contains(childItem.imageData.uri)

            checkBox.visibility = View.GONE
            overlay.visibility = if (isAdded) View.VISIBLE else View.GONE
            cropView.visibility = View.VISIBLE
        }
    }
}
