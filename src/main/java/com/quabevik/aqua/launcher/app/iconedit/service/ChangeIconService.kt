/*
 * Replaces the icon of a shortcut or folder with its original icon, a transparent icon, or a
 * user-chosen image. A chosen image is downloaded first when no cached local file exists for it.
 * Both changeIcon overloads get the workspace view from the app runtime, build a non-cancelable
 * progress dialog and end in applyIconToItem. applyIconToItem writes the icon through IconReplacer
 * and then refreshes the matching on-screen view. checkAndDownloadMyIcon chooses between cache and
 * download, reports the result through its callback, and shows the dialog only while a download
 * runs.
 */
package com.quabevik.aqua.launcher.app.iconedit.service

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.widget.FrameLayout
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.iconedit.util.EditIconType
import com.quabevik.aqua.launcher.app.iconedit.util.IconData
import com.quabevik.aqua.launcher.app.iconedit.util.IconReplacer
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.ImageData
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.view.IconLabelView
import app.cache.DialogUtils
import download.ImageDownloadTask
import app.fenrevio.icons.IconUtils
import app.dialog.ProgressDialog
import java.io.File

object ChangeIconService {
    /**
     * Returns without calling onSuccess when there is no workspace view, no default icon for the
     * item, or no image data for a custom choice.
     */
    fun changeIcon(selectedIcon: IconData, item: AbsItem, onSuccess: (Boolean) -> Unit) {
        val workspaceView =
            LauncherApplication.AppRuntime.getInstance().workspaceView ?: return
        val context: Context = workspaceView.context
        val dialog = ProgressDialog(context)
        dialog.setMessage(R.string.itemicon_progress_download_icon)
        dialog.setCancelable(false)
        when (selectedIcon.iconType) {
            EditIconType.ORIGIN_ICON -> {
                // Items other than shortcuts and folders have no default, so nothing changes.
                val defaultIcon = getDefaultIcon(item) ?: return
                applyIconToItem(workspaceView, context, item, defaultIcon)
                onSuccess.invoke(true)
            }
            EditIconType.TRANSPARENT_ICON -> {
                applyIconToItem(workspaceView, context, item, Icon.TransparentIcon())
                onSuccess.invoke(true)
            }
            else -> {
                val imageData: ImageData = selectedIcon.imageData ?: return
                // onSuccess runs before the icon is applied. It receives false when the download
                // fails, and in that case the icon is left as it was.
                checkAndDownloadMyIcon(dialog, imageData) { b ->
                    onSuccess.invoke(b)
                    if (b) applyIconToItem(
                        workspaceView, context, item, Icon.MyIcon(Uri.parse(imageData.uri))
                    )
                }
            }
        }
    }

    /**
     * Unlike the first overload, onSuccess is called only after a successful apply, and a failed
     * download reports nothing.
     */
    fun changeIcon(selectedIcon: ImageData, item: AbsItem, onSuccess: () -> Unit) {
        val workspaceView =
            LauncherApplication.AppRuntime.getInstance().workspaceView ?: return
        val context: Context = workspaceView.context
        val dialog = ProgressDialog(context)
        dialog.setMessage(R.string.itemicon_progress_download_icon)
        dialog.setCancelable(false)
        checkAndDownloadMyIcon(dialog, selectedIcon) { b ->
            if (b) {
                applyIconToItem(
                    workspaceView, context, item, Icon.MyIcon(Uri.parse(selectedIcon.uri))
                )
                onSuccess.invoke()
            }
        }
    }


    fun checkAndDownloadMyIcon(
        progressDialog: ProgressDialog, data: ImageData, onCompleted: (Boolean) -> Unit
    ) {
        var iconCache: ImageData? = null
        var isIconCacheOk = false

        val iconManager = LauncherApplication.AppRuntime.getInstance().iconManager
        val remoteImagesToDownload = ArrayList<ImageData>()

        // Animated images are looked up by their animated URI and keep their file in animatedData;
        // static images use findByUri and data.
        val normalizedUri = iconManager.normalizeUri(data.uri)
        val anim = IconUtils.isAnimatedImageUri(normalizedUri)
        if (!normalizedUri.isNullOrEmpty()) {
            if (anim) {
                iconCache = iconManager.dao.findByAnimatedUri(normalizedUri)
            } else {
                iconCache = iconManager.dao.findByUri(normalizedUri)
            }
            if (iconCache != null) {
                val imagePath = if (anim) (iconCache.animatedData) else (iconCache.data)
                if (!TextUtils.isEmpty(imagePath)) {
                    try {
                        // The cache counts only if its file still exists. A blank path or any
                        // error while checking leads to a fresh download.
                        isIconCacheOk = File(imagePath).exists()
                    } catch (e: Throwable) {
                        isIconCacheOk = false
                    }
                } else {
                    isIconCacheOk = false
                }
            }
        }

        // A cache hit completes at once, without showing the dialog.
        if (isIconCacheOk) {
            onCompleted.invoke(true)
            return
        }

        DialogUtils.showDialog(progressDialog)


        // The callback dismisses the dialog only while it is showing. It reports success when the
        // result's string form is not blank.
        ImageDownloadTask(data) { bitmap ->
            if (progressDialog.isShowing) {
                DialogUtils.dismissDialog(progressDialog)
            }
            onCompleted.invoke(!bitmap.toString().isBlank())
        }.start()
    }


    /**
     * Shortcuts go back to their stored original icon and folders get a new default folder icon;
     * any other item yields null.
     */
    fun getDefaultIcon(item: AbsItem): Icon? = when (item) {
        is ShortcutItem -> {
            item.originalIcon
        }
        is Folder -> {
            IconUtils.defaultFolderTempIcon()
        }
        else -> {
            null
        }
    }


    fun applyIconToItem(
        workspaceView: WorkspaceView, context: Context, item: AbsItem, newIcon: Icon,
    ) {
        // The model is updated first; the branches below only update views and storage.
        IconReplacer().applyIcon(item, newIcon)

        // A child of a folder is refreshed through the folder's own view, found by its Folder tag;
        // a top-level item is found by its own tag.
        if (item.parent is Folder) {
            val foldersContainer: FrameLayout? =
                LauncherApplication.AppRuntime.getInstance().workspaceView

            // The Runnable runs at once on the calling thread. It copies the item's custom icon
            // onto the folder's entry with the same id, so the refreshed folder view shows it.
            val applyFolderChange: Runnable = Runnable {
                val parentFolder: Folder? =
                    if (item.parent is Folder) item.parent as Folder else null
                val fromPanel = item is ShortcutItem
                val panelCustomIcon = if (fromPanel) (item as ShortcutItem).customIcon else null

                if (parentFolder != null) {
                    val targetFolderView = foldersContainer?.findViewWithTag<IconLabelView>(parentFolder)
                    if (targetFolderView != null) {
                        val dbCpItemInfo = parentFolder.findById(item.id) as? ShortcutItem
                        if (dbCpItemInfo != null) {
                            val ipanelCustomItemInfo: ShortcutItem? =
                                if (fromPanel) item as ShortcutItem else null
                            // When the item is not a shortcut, the folder entry's custom icon is
                            // cleared to null.
                            dbCpItemInfo.customIcon =
                                if (ipanelCustomItemInfo != null) ipanelCustomItemInfo.customIcon else null

                            WorkspaceView.refreshIcon(targetFolderView.context, targetFolderView)
                        }
                    }
                }
            }
            applyFolderChange.run()
        } else {
            // findViewWithTag compares tags with equals, so the view must be tagged with this item
            // or one equal to it.
            val iconLabelView: IconLabelView? = workspaceView.findViewWithTag<IconLabelView>(item)
            if (iconLabelView != null) {
                // Only this top-level branch saves through itemDao, and only when the item's view
                // is found.
                LauncherApplication.AppRuntime.getInstance().itemDao.save(item)
                WorkspaceView.refreshIcon(context, iconLabelView)
            }
        }
    }

}
