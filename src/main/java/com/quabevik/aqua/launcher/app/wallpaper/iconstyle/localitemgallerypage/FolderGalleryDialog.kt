/*
 * Confirms and removes the images of a gallery folder. The host sets childItems, usedListIcon and
 * the two callbacks before showing the dialog. The positive button collects the images of the
 * folder's rows and removes them through a RemoveLocalIconsWork run by a SequentialWorkExecuter.
 * On success or failure, onItemDeleted gets a message resource id and then onChanged runs.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle.localitemgallerypage

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.cache.SequentialWorkExecuter
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.wallpaper.RemoveLocalIconsWork
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.common.ui.dialog.BuzzAlertDialog

/**
 * Asks whether to remove the images of a gallery folder, then removes those that no item uses.
 * onItemDeleted gets the message to show, onChanged runs once the folder changed.
 */
class FolderGalleryDialog : DialogFragment() {
    var childItems: List<ItemModel> = emptyList()
    var usedListIcon: List<String> = emptyList()
    /** True when the folder is one of the used icons' gallery. */
    var fromUsedGallery = false
    var onChanged: (() -> Unit)? = null
    var onItemDeleted: ((Int) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BuzzAlertDialog(requireContext()).apply {
            setTitle(getString(R.string.local_icon_delete_all_image_title))
            setMessage(R.string.local_icon_delete_all_image_message)
            setButton(DialogInterface.BUTTON_POSITIVE, R.string.delete) { _, _ -> removeImages() }
            setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, null)
        }

    private fun removeImages() {
        // Only image rows count, and the images of all rows are flattened into one list. Other
        // items, such as headers, are skipped.
        val images = childItems.filterIsInstance<GroupRowLocalItem>().flatMap { it.images.asList() }
        // True when any image's uri or thumbnail is among the used icons. In that case the
        // completion message is the one about icons still referred to, not the one for a cleared
        // folder.
        val keptInUse = images.any { usedListIcon.contains(it.uri) || usedListIcon.contains(it.thumb) }
        // The callbacks are read once, before the work starts, so the listener calls the ones that
        // were set when the button was pressed.
        val deleted = onItemDeleted
        val changed = onChanged
        val executer = SequentialWorkExecuter()
        executer.addWork(RemoveLocalIconsWork(LauncherApplication.Companion.getInstance().getIconManager(), usedListIcon, images))
        executer.workListener = object : SequentialWorkExecuter.WorkListener {
            override fun onError(e: Throwable?) {
                // A failure still runs onChanged, so the host refreshes even when nothing was
                // removed.
                deleted?.invoke(R.string.itemicon_toast_failed_remove_icons_unknown_error_bg)
                changed?.invoke()
            }

            override fun onComplete(state: SequentialWorkExecuter.WorkState) {
                deleted?.invoke(
                    if (keptInUse) R.string.itemicon_toast_failed_remove_icon_has_refer_bg
                    else R.string.itemicon_toast_removed_folder_icons
                )
                changed?.invoke()
            }
        }
        executer.execute()
    }
}
