/*
 * Carries out the actions of the gallery's folder header rows for GalleryWallpaperFragment. Expand
 * and collapse splice a header's child rows into or out of the WallpaperListAdapter's item list
 * directly after the header's adapter position. Deletion selection lives in the shared
 * SearchKeyword instance, whose keyword names the folder being selected from and whose keywords
 * hold the chosen image URIs. Creating, renaming and filling folders opens dialogs or pickers
 * whose results go to the small action classes, and FolderNameListener checks entered names
 * against the existing gallery folders.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import android.content.Intent
import android.content.DialogInterface
import android.content.Context
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.common.ui.dialog.BuzzAlertDialog
import com.quabevik.aqua.launcher.app.settings.SystemWallpaperSettingsActivity
import com.quabevik.aqua.launcher.app.wallpaper.GalleryWallpaperFragment.FolderHeaderItem
import com.quabevik.aqua.launcher.app.wallpaper.dialog.FolderChooserDialogFragment
import com.quabevik.aqua.launcher.app.wallpaper.dialog.FolderChooserRow
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import ui.addmenu.AddMenuPopup
import app.ui.listeners.RenameDialog
import app.fenrevio.icons.ImageUris
import app.common.model.SearchKeyword
import app.cache.DialogUtils
import app.quasalio.UltTracker
import app.viewmodel.FlagViewModel

class FolderItemCallbackImpl(private val fragment: GalleryWallpaperFragment) : FolderHeaderItem.FolderItemCallback {

    /**
     * Kept on the fragment so hideDesktopPanelsPreview can dismiss a popup that is still open.
     */
    override fun onPopupShown(addMenuPopup: AddMenuPopup) {
        fragment.addMenuPopup = addMenuPopup
    }

    /**
     * A header with no images does nothing; otherwise a confirmation dialog opens, titled by
     * whether this is a named folder, and its delete button's listener receives a
     * RemoveFolderAction for all of the header's images.
     */
    override fun onRemoveFolder(view: View, item: FolderHeaderItem, isFolderItem: Boolean) {
        val images = item.getImages()
        if (images.isEmpty()) return
        val removeAction = RemoveFolderAction(fragment, item)
        val builder = BuzzAlertDialog.Builder(fragment.context)
        val titleResId = when (isFolderItem) {
            true -> R.string.title_dialog_confirm_remove_folder_wallpaper_folder_type
            false -> R.string.title_dialog_confirm_remove_folder_wallpaper_all
        }
        builder.setTitle(titleResId)
        builder.setMessage(R.string.description_dialog_confirm_remove_folder_wallpaper)
        builder.setPositiveButton(R.string.do_delete, DeleteConfirmListener(fragment, isFolderItem, removeAction))
            .setNegativeButton(R.string.cancel, DeleteCancelListener(fragment, isFolderItem))
            .create().show()
    }

    /**
     * Removes the child rows that sit right after the header. Example: header at adapter position
     * 4 with 3 children clears items 5, 6 and 7 (subList 5 until 8); with no children nothing is
     * cleared.
     */
    override fun onCollapse(view: View, item: FolderHeaderItem, children: List<WallpaperListItem>) {
        val listAdapter = fragment.getRecyclerView()?.adapter as? WallpaperListAdapter ?: return
        val start = findPosition(view) + 1
        val size = children.size
        val end = start + size
        if (end > start) {
            listAdapter.items.subList(start, end).clear()
        }
        listAdapter.notifyItemRangeRemoved(start, size)
    }

    /**
     * An existing selection with no URIs only asks the user to choose images; with no
     * SearchKeyword instance at all, an empty image list goes to removeFolderItems.
     */
    override fun onCommitDeletion(isFolderItem: Boolean) {
        val searchKeyword = SearchKeyword.instance
        if (searchKeyword != null && searchKeyword.keywords.isEmpty()) {
            fragment.showSnackbar(R.string.message_should_choose_image)
            return
        }
        val images = SearchKeyword.instance?.let { keyword ->
            val iconManager = fragment.getIconManager()
            // URIs that findImageByUri cannot resolve are dropped, so the logged size counts only
            // the images found.
            keyword.keywords.mapNotNull { iconManager.findImageByUri(it) } } ?: emptyList()
        val size = images.size.toString()
        fragment.removeFolderItems(images, CommitDeletionAction(fragment, isFolderItem, size))
    }

    override fun onCancelSelection() {
        fragment.resetSearchHistory()
    }

    /**
     * Only named folders can be renamed; the local-image header returns before anything is logged.
     */
    override fun onNameClicked(view: View, item: FolderHeaderItem, isFolderItem: Boolean) {
        if (!isFolderItem) {
            return
        }
        UltTracker.logClickWithDefaults(fragment.context, PageType.WALLPAPER, Sec.FOLDER, Slk.RENAME)
        // Passing the current name makes submitting it unchanged a no-op.
        val okListener = FolderNameListener(view.context, fragment, item.folderName, NameClickedAction(fragment, item))
        val renameDialog = RenameDialog(view.context)
        renameDialog.setTitle(R.string.itemicon_add_enter_folder_name)
        renameDialog.okListener = okListener
        renameDialog.initialText = item.folderName
        DialogUtils.showDialog(renameDialog)
    }

    /**
     * Opens the system wallpaper settings screen through the activity's widget picker, and
     * ActivityResultHandler refreshes the section on return. Without a wallpaper section nothing
     * opens, although the click is already logged.
     */
    override fun onAddSystemWallpaper(view: View, item: FolderHeaderItem, isFolderItem: Boolean) {
        UltTracker.logClickWithDefaults(view.context, PageType.WALLPAPER, Sec.IMG, Slk.ADD_SYSTEM)
        val wallpaperSection = fragment.wallpaperSection ?: return
        fragment.widgetPicker?.startWidgetPicker(Intent(view.context, SystemWallpaperSettingsActivity::class.java),
            REQUEST_SYSTEM_WALLPAPER_SETTINGS, ActivityResultHandler(wallpaperSection))
    }

    /**
     * Puts this folder into deletion mode: the selection is emptied, enabled and pointed at the
     * folder name, so the next bind of its header shows the commit button. A header without images
     * cannot enter this mode.
     */
    override fun onSelectForDeletion(view: View, item: FolderHeaderItem, isFolderItem: Boolean) {
        if (item.getImages().isEmpty()) {
            return
        }
        val folderName = item.folderName
        SearchKeyword.instance?.let { selection ->
            selection.keywords.clear()
            selection.enabled = true
            selection.keyword = folderName
        }
        // Set to false here; resetSearchHistory sets it back to true.
        ViewModelProvider(fragment).get(FlagViewModel::class.java).flag.value = false
        fragment.notifyAdapterDataChanged()
    }

    /**
     * Once the media-image permission is granted, shows FolderChooserDialogFragment and waits for
     * its result under the "folder_chooser" key; a FolderChooserRow in the result goes on to the
     * naming dialog, and anything else counts as cancel.
     */
    override fun onAddFolder(view: View, item: FolderHeaderItem, isFolderItem: Boolean) {
        val context = view.context
        fragment.permissionHelper.request(context, "permission_of_media_images") { granted: Boolean ->
            if (granted) {
                UltTracker.logClickWithDefaults(view.context, PageType.WALLPAPER, Sec.IMG, Slk.ADD_FOLDER)
                val fragmentContext = fragment.context
                if (fragmentContext != null) {
                    val manager = fragment.childFragmentManager
                    val lifecycleOwner = fragment.viewLifecycleOwner
                    val onSelected = BucketItemSelectedAction(fragment, fragmentContext)
                    val onCanceled = BucketCancelAction(fragment, fragmentContext)
                    manager.setFragmentResultListener("folder_chooser", lifecycleOwner) { key, result ->
                        manager.clearFragmentResultListener(key)
                        val row = result.get(key) as? FolderChooserRow
                        if (row != null) onSelected(row) else onCanceled()
                    }
                    FolderChooserDialogFragment().show(manager, "folder_chooser")
                }
            }
        }
    }

    /**
     * Imports images into this header's folder once permission is granted; showFolderChooser maps
     * the local-image header's label to no folder.
     */
    override fun onAddImages(view: View, item: FolderHeaderItem, isFolderItem: Boolean) {
        fragment.permissionHelper.request(view.context, "permission_of_media_images") { granted: Boolean ->
            if (granted) {
                fragment.showFolderChooser(item.folderName)
            }
        }
    }

    /**
     * Inserts the children directly after the header row, undoing onCollapse.
     */
    override fun onExpand(view: View, item: FolderHeaderItem, children: List<WallpaperListItem>) {
        val listAdapter = fragment.getRecyclerView()?.adapter as? WallpaperListAdapter ?: return
        val start = findPosition(view) + 1
        listAdapter.items.addAll(start, children)
        listAdapter.notifyItemRangeInserted(start, children.size)
    }

    private fun findPosition(view: View): Int {
        val recyclerView = fragment.getRecyclerView()
        return if (recyclerView != null) {
            recyclerView.getChildAdapterPosition(view)
        } else 0
    }

    companion object {
        /**
         * Request code given to startWidgetPicker for the system wallpaper settings screen.
         */
        private const val REQUEST_SYSTEM_WALLPAPER_SETTINGS = 3107
    }
}

/**
 * OK button of the gallery's folder-name dialog. The entered name goes to onNameEntered unless it
 * is the folder's current name (nothing to do) or another gallery folder already has it.
 */
class FolderNameListener(
    private val context: Context,
    private val fragment: GalleryWallpaperFragment,
    private val currentName: String?,
    private val onNameEntered: (String) -> Unit
) : DialogInterface.OnClickListener {

    /**
     * The cast assumes the dialog is a RenameDialog. Names are compared exactly as typed, with no
     * trimming, so "Trips " and "Trips" count as different folders.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        val name = (dialog as RenameDialog).editText.text.toString()
        if (name == currentName) return
        val folderNames = fragment.getIconManager().dao.getAllFolderNameByContentType(ImageUris.userType, "image")
        if (folderNames.contains(name)) {
            fragment.showSnackbar(R.string.itemicon_add_exist_folder_name)
            return
        }
        onNameEntered(name)
    }
}
