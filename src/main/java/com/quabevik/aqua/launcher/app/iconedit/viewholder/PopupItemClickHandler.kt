/*
 * Handles a chosen header popup action for one gallery group. Removing an item puts the group into
 * selection mode and notifies the callback. Any other action opens a dialog to delete all of the
 * group's images. Each branch logs a click first.
 */
package com.quabevik.aqua.launcher.app.iconedit.viewholder

import android.content.Context
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.iconedit.util.DeleteAllIconsDialogFragment
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditCallback
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditItem
import com.quabevik.aqua.launcher.app.iconedit.util.MenuPopupItemClickAction
import jp.co.weltalin.android.ult.UltConst
import app.quasalio.UltTracker

internal class PopupItemClickHandler(private val context: Context,
                            private val headerItem: IconEditItem.IconEditGroup,
                            private val holder: LocalHeaderViewHolder,
                            private val itemActionListener: IconEditCallback) :
    (MenuPopupItemClickAction) -> Unit {

    override fun invoke(action: MenuPopupItemClickAction) {
        when (action) {
            MenuPopupItemClickAction.REMOVE_ITEM -> {
                UltTracker.logClickWithDefaults(context, UltConst.PageType.ICON_EDIT, UltConst.Sec.GALLERY, UltConst.Slk.IMG_DELETE)
                // Selected is set before applyHeaderItem so the children inherit it, and both
                // happen before the callback so its handler sees the updated items.
                headerItem.selected = true
                holder.applyHeaderItem(headerItem)
                itemActionListener.onItemClick(holder, headerItem)
            }
            else -> {
                UltTracker.logClickWithDefaults(context, UltConst.PageType.ICON_EDIT, UltConst.Sec.GALLERY, UltConst.Slk.ALLIMAGE_DELETE)
                val items = headerItem.childItems
                val dialog = DeleteAllIconsDialogFragment()

                dialog.items = items

                // The dialog is shown only if the home activity and its fragment manager are
                // available. Otherwise nothing happens beyond the logged click.
                LauncherApplication.HomeSettingsHelper.requireInstance()
                    .homeActivity?.supportFragmentManager?.beginTransaction()
                    ?.add(dialog, "FolderGalleryDialog")
                    ?.commit()
            }
        }
    }
}
