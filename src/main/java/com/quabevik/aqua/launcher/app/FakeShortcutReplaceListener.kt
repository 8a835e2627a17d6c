/*
 * Replaces a fake shortcut with whatever item the user picks in the add/edit dialog. If the pick
 * is a shortcut, its data overwrites the fake one in place, the shortcut is saved and redrawn, and
 * its folder's icon is refreshed when it sits in a folder. If the pick is a folder, a new folder
 * takes the fake shortcut's place and order in the same parent, is filled with shortcuts built
 * from the chosen folder's children, and gets a new view at the old view's position. Both paths
 * tell the badge registry about the old shortcut before changing anything and register the new
 * item afterwards.
 */
package com.quabevik.aqua.launcher.app

import android.view.View
import android.view.ViewGroup
import com.quabevik.aqua.launcher.app.infobadge.ContainerType
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditDialog
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.ApplicationItem
import com.quabevik.aqua.launcher.model.Desktop
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.view.IconLabelView
import app.folder.FolderIconDrawable
import app.fenrevio.icons.IconUtils

class FakeShortcutReplaceListener(private val itemView: View,
 private val activity: HomeActivity, private val shortcut: ShortcutItem) : AddEditDialog.ItemCallback {

    /**
     * Set on the first choice and never reset, so later onItemChosen calls do nothing.
     */
    private var replaced = false

    private fun replaceFakeVisualFooter(selectedItem: AbsItem) {
        if (replaced) return

        replaced = true

        if (selectedItem is ShortcutItem) {
            val shortcutToAdd = selectedItem

            val badgeTracker = LauncherApplication.getInstance().containerBadgeRegistry
            // The container type is read before any field changes, so the registry is told about
            // the shortcut as it was.
            val type = ContainerType.getItemContainerType(shortcut)
            badgeTracker.onItemUpdated(type, shortcut)

            shortcut.originalIcon = shortcutToAdd.originalIcon
            shortcut.originalTitle = shortcutToAdd.originalTitle
            shortcut.originalIntent = shortcutToAdd.originalIntent
            shortcut.applicationData = shortcutToAdd.applicationData
            // Clearing fakeData marks the shortcut as real, and the save writes only these five
            // changed fields.
            shortcut.fakeData = null

            val itemDao = LauncherApplication.getInstance().itemDao
            itemDao.save(shortcut, "originalIcon", "originalTitle", "originalIntent", "applicationData", "fakeData")

            // The item view is cast to IconLabelView here, so any other view type throws.
            val iconLabelView = itemView as IconLabelView
            iconLabelView.setIcon(shortcut.icon)
            iconLabelView.setText(shortcut.title)

            // A shortcut in a folder also changes the folder's icon. The folder's view is found on
            // the workspace by its tag and redrawn only when the icon drawable is rebound.
            if (shortcut.parent is Folder) {
                val resultFolder = shortcut.parent as Folder
                var folderView: IconLabelView? = null
                val workspace = activity.workspaceView
                if (workspace != null) {
                    folderView = workspace.findViewWithTag<IconLabelView>(resultFolder)
                }
                if (folderView != null && FolderIconDrawable.bindIfFolderIcon(folderView.iconDrawable, resultFolder)) {
                    folderView.invalidate()
                }
            }

            // The badge count is reset to zero before the shortcut is registered again and a
            // refresh is scheduled.
            shortcut.setBadgeCount(0)
            badgeTracker.addItem(ContainerType.getItemContainerType(shortcut), shortcut)
            badgeTracker.scheduleRefresh()
        } else if (selectedItem is Folder) {
            val folderToAdd = selectedItem

            val badgeTracker = LauncherApplication.getInstance().containerBadgeRegistry
            val type = ContainerType.getItemContainerType(shortcut)
            badgeTracker.onItemUpdated(type, shortcut)

            val resultFolder = Folder()
            // The fake shortcut's custom icon becomes the folder background, with the default
            // folder background used otherwise. The title comes from the chosen folder. Cell,
            // scale mode and label flag come from the shortcut, so the folder takes the same spot.
            if (shortcut.hasCustomIcon()) {
                resultFolder.bgIcon = shortcut.customIcon
            } else {
                resultFolder.bgIcon = IconUtils.defaultFolderBgIcon()
            }
            resultFolder.title = folderToAdd.title
            resultFolder.cellRect = shortcut.cellRect
            resultFolder.scaleMode = shortcut.scaleMode
            resultFolder.isLabelShown = shortcut.isLabelShown

            val itemDao = LauncherApplication.getInstance().itemDao
            val shortcutParent = shortcut.parent
            // The order is read before the shortcut is removed, so the folder goes in at the same
            // index; for example, a shortcut at order 3 is replaced by a folder at index 3.
            val shortcutIndex = shortcut.order
            shortcutParent.removeChild(shortcut)
            itemDao.delete(shortcut)
            shortcutParent.addChildAt(resultFolder, shortcutIndex)
            itemDao.save(resultFolder)

            val childCount = folderToAdd.childCount
            // Each child of the chosen folder is cast to ApplicationItem and turned into a new
            // ShortcutItem that is saved under the new folder. A chosen folder with zero children
            // gives an empty range.
            for (idx in 0..childCount - 1) {
                val itemToCopy = folderToAdd.getChildAt(idx) as ApplicationItem
                val copiedShortcutItem = ShortcutItem(itemToCopy)
                resultFolder.addChild(copiedShortcutItem)
                itemDao.save(copiedShortcutItem)
            }

            val shortcutIconLabelView = itemView as IconLabelView
            // The old view's parent is kept so the folder view can be added at the same child
            // index after the old view is removed.
            val parent = shortcutIconLabelView.parent as ViewGroup
            parent.removeView(shortcutIconLabelView)

            var folderView: IconLabelView? = null

            // If the shortcut's parent belongs to a Desktop, the desktop view builds the new view;
            // otherwise the dock view does. A missing workspace or a non-IconLabelView result
            // leaves folderView null.
            if (shortcutParent.parent is Desktop) {
                val workspace = activity.workspaceView
                val desktopView = workspace?.desktopView
                val itemView = desktopView?.createItemView(resultFolder)
                if (itemView is IconLabelView) {
                    folderView = itemView
                }
            } else {
                val workspace = activity.workspaceView
                val dockView = workspace?.dockView
                val itemView = dockView?.createItemView(resultFolder)
                if (itemView is IconLabelView) {
                    folderView = itemView
                }
            }

            // With no view built, the old view stays removed and the children aren't registered
            // for badges.
            if (folderView != null) {
                parent.addView(folderView, shortcutIndex)
                folderView.tag = resultFolder
                folderView.setIcon(resultFolder.bgIconDrawable)
                folderView.setText(resultFolder.title)
                WorkspaceView.refreshIcon(activity, folderView)
                resultFolder.badgeCount = 0
                badgeTracker.addItems(ContainerType.getItemContainerType(resultFolder), resultFolder.children())
            }
        }
    }

    override fun onItemChosen(selectedItem: AbsItem) {
        replaceFakeVisualFooter(selectedItem)
    }
}
