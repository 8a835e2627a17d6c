package com.quabevik.aqua.launcher.app.iconedit.util

import com.quabevik.aqua.launcher.app.iconedit.viewholder.FolderHeaderViewHolder
import com.quabevik.aqua.launcher.app.iconedit.viewholder.GalleryItemViewHolder

/**
 * Receives popup creation, folder header clicks and label edits from the icon edit list.
 */
interface IconEditCallback {
    fun onPopupCreated(popup: IconEditPopup)
    fun onItemClick(holder: FolderHeaderViewHolder, group: IconEditItem.IconEditGroup)
    fun onLabelChange(label: String, holder: GalleryItemViewHolder, group: IconEditItem.IconEditGroup)
}
