/*
 * Supplies DiffUtil's item checks for gallery images (kind 0, as GalleryImageAdapter uses it) and
 * for folder rows. For images, an item whose id is in the chooser listener's excludedIds always
 * counts as changed, so it is rebound. With no listener or no excludedIds, nothing is excluded.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery

import androidx.recyclerview.widget.DiffUtil
import com.quabevik.aqua.launcher.app.wallpaper.dialog.FolderChooserRow
import com.quabevik.aqua.launcher.model.SingleImage
import app.ads.LauncherIntents

/** [kind] 0 compares gallery images, any other value compares folder rows. */
class ImageDiffCallback<T : Any>(private val kind: Int) : DiffUtil.ItemCallback<T>() {

    /**
     * Both branches cast without a check, so kind must match the item class or the cast throws
     * ClassCastException.
     */
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
        return when (kind) {
            0 -> oldItem as SingleImage == newItem as SingleImage
                    && isNotExcluded(newItem)
            else -> oldItem as FolderChooserRow == newItem as FolderChooserRow
        }

    }


    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        return when (kind) {
            0 -> (oldItem as SingleImage).id == (newItem as SingleImage).id
                    && isNotExcluded(newItem)
            else -> (oldItem as FolderChooserRow).id == (newItem as FolderChooserRow).id
        }
    }

    private fun isNotExcluded(newItem: SingleImage): Boolean {
        val id = newItem.id
        return LauncherIntents.chooserListener?.excludedIds?.contains(id) != true
    }

}
