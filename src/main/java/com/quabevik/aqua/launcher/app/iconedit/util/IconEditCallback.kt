/*
 * Declares the events an icon edit screen receives: its popup being created, a header click with
 * its group, and a gallery icon click carrying a possibly null uri.
 */
package com.quabevik.aqua.launcher.app.iconedit.util

import com.quabevik.aqua.launcher.app.iconedit.viewholder.LocalHeaderViewHolder
import com.quabevik.aqua.launcher.app.iconedit.viewholder.GalleryItemViewHolder

interface IconEditCallback {
    fun onPopupCreated(popup: IconEditPopup)
    fun onItemClick(holder: LocalHeaderViewHolder, group: IconEditItem.IconEditGroup)
    fun onIconItemClick(uri: String?, holder: GalleryItemViewHolder, group: IconEditItem.IconEditGroup)
}
