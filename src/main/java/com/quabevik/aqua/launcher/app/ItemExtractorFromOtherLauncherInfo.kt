/*
 * Gathers the items other launchers have placed on their home screens and turns them into a list
 * of previous items for this launcher to offer. For each given launcher, loadItems reads the rows
 * of its favorites provider and sorts them into desktop, dock and folder groups. constructTree
 * rebuilds a workspace of panels, dock and folders from those groups, and extractContentItems
 * keeps only the top-level items. Items from later launchers are merged in only when no earlier
 * item has the same content, and extractLauncherItems then sorts them and appends every installed
 * application under its own header. The maxScreen field is shared state: extraction raises it and
 * constructTree reads it, so extraction must run first.
 */
package com.quabevik.aqua.launcher.app

import app.cache.TitleComparator
import app.fenrevio.icons.IconUtils
import com.quabevik.aqua.launcher.app.fenrevio.AllAppsHeaderItem
import com.quabevik.aqua.launcher.app.fenrevio.ContentComparable
import com.quabevik.aqua.launcher.app.fenrevio.ExtractedHeaderItem
import com.quabevik.aqua.launcher.app.fenrevio.PreviousItem
import com.quabevik.aqua.launcher.app.fenrevio.PreviousItemSource
import com.quabevik.aqua.launcher.util.LauncherUtils

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Parcelable

import com.quabevik.aqua.launcher.app.otherlauncher.AbsLauncherKindImpl
import com.quabevik.aqua.launcher.app.otherlauncher.OtherLauncherSelectView.LauncherInfo
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AllApps
import com.quabevik.aqua.launcher.model.ApplicationItem
import com.quabevik.aqua.launcher.model.Desktop
import com.quabevik.aqua.launcher.model.Dock
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.ModelTreeUtil
import com.quabevik.aqua.launcher.model.OtherLauncherFolderItem
import com.quabevik.aqua.launcher.model.OtherLauncherShortcutItem
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.model.PreviousApplicationShortcutItem
import com.quabevik.aqua.launcher.model.Workspace
import com.quabevik.aqua.launcher.model.dao.mapper.types.BitmapMapper

import kotlin.math.max

/**
 * Implements PreviousItemSource over a possibly null list of launcher infos and the installed-apps
 * model whose applications end every result.
 */
class ItemExtractorFromOtherLauncherInfo(
    private val launcherInfos: List<LauncherInfo>?,
    private val allApps: AllApps
) : PreviousItemSource {
    /**
     * Describes one other launcher: the authority of its favorites provider, its own package,
     * which item type marks a folder, and which rows belong on the desktop. The code also casts it
     * to AbsLauncherKindImpl to read container values and the other item types.
     */
    interface LauncherKind : Parcelable {
        fun getFolderItemType(): Int
        fun acceptsItem(extractedItem: ExtractedItem): Boolean
        fun getAuthority(): String?
        fun getPackageName(): String?
    }

    /**
     * One favorites row as a model item, with its row id, screen index and container value; for a
     * folder child, the container is the id of its folder.
     */
    data class ExtractedItem(val item: AbsItem, val id: Int, val screen: Int, val container: Int)

    /**
     * Rows split by where they sit: rows that acceptsItem accepts for the desktop, rows whose
     * container is the dock value, and all others, which are treated as folder children.
     */
    class ExtractedItemGroups(
        var desktopChildren: ArrayList<ExtractedItem>,
        var dockChildren: ArrayList<ExtractedItem>,
        var folderChildren: ArrayList<ExtractedItem>
    )

    /**
     * Reads every row of the launcher's favorites table and returns the three groups. It returns
     * null when the query, a missing column or any other exception stops the read; use closes the
     * cursor even on the early return.
     */
    private fun extractAllItemGroupsFromOtherLauncherDb(
        context: Context,
        launcherKind: LauncherKind
    ): ExtractedItemGroups? {
        try {
            context.contentResolver.query(
                Uri.parse("content://${launcherKind.getAuthority()}/favorites"),
                null, null, null, null).use { cursor ->
                val desktopChildren = ArrayList<ExtractedItem>()
                val dockChildren = ArrayList<ExtractedItem>()
                val folderChildren = ArrayList<ExtractedItem>()

                // getColumnIndexOrThrow makes a provider lacking any of these columns fail the
                // whole read into the catch below.
                val idIndex = cursor!!.getColumnIndexOrThrow("_id")
                val intentIndex = cursor.getColumnIndexOrThrow("intent")
                val titleIndex = cursor.getColumnIndexOrThrow("title")
                val containerIndex = cursor.getColumnIndexOrThrow("container")
                val itemTypeIndex = cursor.getColumnIndexOrThrow("itemtype")
                val screenIndex = cursor.getColumnIndexOrThrow("screen")
                val iconIndex = cursor.getColumnIndexOrThrow("icon")
                val iconPackageIndex = cursor.getColumnIndexOrThrow("iconpackage")
                val iconResourceIndex = cursor.getColumnIndexOrThrow("iconresource")

                while (cursor.moveToNext()) {
                    val id = cursor.getInt(idIndex)
                    val strIntent = cursor.getString(intentIndex)

                    var title = cursor.getString(titleIndex)
                    val container = cursor.getInt(containerIndex)
                    val itemType = cursor.getInt(itemTypeIndex)
                    val screen = cursor.getInt(screenIndex)

                    // Only desktop rows raise maxScreen, so constructTree creates panels
                    // 0..maxScreen; a dock row with a higher screen value leaves it unchanged.
                    if (maxScreen < screen) {
                        if (container == (launcherKind as AbsLauncherKindImpl).desktopContainerValue) {
                            maxScreen = screen
                        }
                    }

                    val iconPackage = cursor.getString(iconPackageIndex)
                    val iconResource = cursor.getString(iconResourceIndex)

                    val intent: Intent
                    // A folder row, a shortcut row or an application row each becomes an item; any
                    // other item type skips the row.
                    val item = if (itemType == launcherKind.getFolderItemType()) {
                        val folderItem = OtherLauncherFolderItem().apply {
                            // A folder with no title gets the localized folder string.
                            if (title.isNullOrEmpty()) {
                                title = context.getResources().getString(R.string.folder)
                            }
                            this.title = title
                            bgIcon = IconUtils.defaultFolderBgIcon()
                        }
                        ExtractedItem(folderItem, id, screen, container)
                    } else if (itemType == (launcherKind as AbsLauncherKindImpl).getShortcutItemType()
                        || itemType == launcherKind.getItemTypeApplication()
                    ) {
                        val shortcutItem = OtherLauncherShortcutItem()
                        // A malformed or missing intent string skips only this row.
                        intent = try {
                            Intent.parseUri(strIntent, 0)
                        } catch (e: Exception) {
                            continue
                        }
                        val component = intent.component
                        // Entries whose component points into the other launcher's own package are
                        // dropped.
                        val isSameLauncher = component != null && component.packageName == launcherKind.getPackageName()
                        if (isSameLauncher) continue
                        if (itemType == launcherKind.getItemTypeApplication() || itemType == launcherKind.getShortcutItemType()) {
                            if (component != null) {
                                // When the application data cache knows the component, the item is
                                // bound to that installed app.
                                val applicationData =
                                    LauncherApplication.getInstance().applicationDataCache
                                        .get(component, 0)
                                if (applicationData != null) {
                                    shortcutItem.setApplicationData(applicationData)
                                }
                            }
                        }
                        // Items not bound to an app keep the other launcher's title, intent and
                        // icon.
                        if (!shortcutItem.isApplication) {
                            val icon: Icon
                            // Icon choice: a resource icon when both names are set and the
                            // drawable exists (otherwise the row is skipped), else the stored
                            // bitmap blob, else the error drawable.
                            if (iconPackage != null && iconResource != null) {
                                if (!LauncherUtils.hasResourceDrawable(context, iconPackage, iconResource)) {
                                    continue
                                }
                                icon = Icon.ResourceIcon(iconPackage, iconResource)
                            } else {
                                if (cursor.getBlob(iconIndex) != null) {
                                    val icon_bitmap = BitmapMapper.unmarshall(cursor.getBlob(iconIndex))
                                    icon = Icon.BitmapIcon(icon_bitmap)
                                } else {
                                    val bitmap = BitmapFactory.decodeResource(
                                        context.getResources(),
                                        R.drawable.ic_resicon_error
                                    )
                                    icon = Icon.BitmapIcon(bitmap)
                                }
                            }

                            shortcutItem.setOriginalTitle(title)
                            shortcutItem.originalIntent = intent
                            shortcutItem.originalIcon = icon
                        }
                        ExtractedItem(shortcutItem, id, screen, container)
                    } else {
                        continue
                    }

                    // Routing order matters: acceptsItem is asked first, so a row it accepts goes
                    // to the desktop even if its container is the dock value.
                    if (launcherKind.acceptsItem(item)) {
                        desktopChildren.add(item)
                    } else if (item.container == (launcherKind as AbsLauncherKindImpl).dockContainerValue) {
                        dockChildren.add(item)
                    } else {
                        folderChildren.add(item)
                    }
                }
                // Returning inside use leaves the function directly with the filled groups.
                return ExtractedItemGroups(desktopChildren, dockChildren, folderChildren)
            }
        } catch (e: Exception) {
            // A launcher whose favorites cannot be read yields no items
        }
        return null
    }

    /**
     * Builds a fresh workspace with one panel per desktop screen, places each group's items, and
     * attaches folder children to their folders.
     */
    private fun constructTree(
        allChildrenGroups: ExtractedItemGroups
    ): Workspace {
        val workspace = Workspace(Desktop(), Dock())
        val desktopChildren = allChildrenGroups.desktopChildren
        val dockChildren = allChildrenGroups.dockChildren
        val folderChildren = allChildrenGroups.folderChildren

        val desktop = workspace.desktop
        val dock = workspace.dock

        // For example, maxScreen 2 gives three panels, indices 0 to 2, which each desktop item's
        // screen value addresses directly.
        val panelCount = if (maxScreen >= 0) max(maxScreen + 1, 0) else 0
        for (i in 0 until panelCount) {
            desktop.addChild(Panel())
        }
        for (item in desktopChildren) {
            // The item's screen value is used as the panel index.
            val panel = desktop.getChildAt(item.screen) as Panel
            panel.addChild(item.item)
        }

        for (item in dockChildren) {
            // Dock items keep the order in which their rows were read.
            dock.addChild(item.item)
        }
        // A folder child's container is the id of the folder holding it
        for (item in folderChildren) {
            val childItem = item.item
            // Destructuring takes the item and id of each ExtractedItem. A child goes into every
            // desktop or dock folder whose id equals its container; nested folders are not
            // attached, and a child matching no folder is left out of the tree.
            for ((item1, id) in desktopChildren) {
                if (item1 is Folder && item.container == id && childItem !is Folder) {
                    item1.addChild(childItem)
                }
            }
            for ((item1, id) in dockChildren) {
                if (item1 is Folder && item.container == id && childItem !is Folder) {
                    item1.addChild(childItem)
                }
            }
        }
        return workspace
    }

    /**
     * Rebuilds the tree for one launcher and returns its top-level content items.
     */
    private fun extractContentItems(context: Context, extractedItemGroups: ExtractedItemGroups): Collection<ContentComparable> {
        val workspace = constructTree(extractedItemGroups)
        val collectedList = ArrayList<PreviousItem>()
        // The launcher's own items: those on the panels and in the dock, a folder as one item
        // (its children stay in it).
        ModelTreeUtil.traverse(workspace) { _, item ->
            if (item is PreviousItem && item is ContentComparable && item.parent !is Folder) collectedList.add(item)
        }
        // Only ContentComparable entries from the traversal are kept; other collected items are
        // discarded.
        return collectedList.filterIsInstance<ContentComparable>().toList()
    }

    /**
     * Produces the final list: an ExtractedHeaderItem only when there are content items, then the
     * content items sorted by title, then an AllAppsHeaderItem and every installed app, sorted by
     * title and wrapped as a PreviousApplicationShortcutItem. For example, two content items and
     * three apps give seven entries, while no content items give the apps header and the three
     * apps only.
     */
    private fun extractLauncherItems(contentItemCollection: Collection<ContentComparable>, allApps: AllApps): Collection<PreviousItem> {
        val contentItemHeader: PreviousItem? = if (contentItemCollection.isEmpty()) null else ExtractedHeaderItem()

        val titleComparator = TitleComparator()
        val contentItemList = contentItemCollection
            .filterIsInstance<PreviousItem>()
            .toMutableList().apply {
                // Entries are cast to AbsItem for the title comparison.
                sortWith { a, b -> titleComparator.compare(a as AbsItem, b as AbsItem) }
                if (contentItemHeader != null) add(0, contentItemHeader)
            }

        val allAppsHeader = AllAppsHeaderItem()
        val allApplicationItemList = allApps.allApplicationItems.toMutableList().apply {
            sortWith(titleComparator)
        }.map<ApplicationItem, PreviousItem> {
            PreviousApplicationShortcutItem(it)
        }.toMutableList().apply { add(0, allAppsHeader) }
        return contentItemList + allApplicationItemList
    }

    /**
     * Largest desktop screen index seen by this instance, starting at 0. It is not reset between
     * launchers, so a later launcher's tree gets at least as many panels as an earlier one.
     */
    private var maxScreen = 0

    /**
     * With no launcher infos, or none whose favorites can be read, the result is just the all-apps
     * section.
     */
    override fun loadItems(context: Context): Collection<PreviousItem> {
        var extractedItems: List<ContentComparable> = ArrayList()
        if (launcherInfos != null) {
            for (launcherInfo in launcherInfos) {
                // Every kind is an AbsLauncherKindImpl, which is both kinds of LauncherKind.
                val launcherKind = launcherInfo.launcherKind as LauncherKind
                extractAllItemGroupsFromOtherLauncherDb(context, launcherKind)?.also { allChildrenGroups ->
                    extractedItems = extractContentItems(context, allChildrenGroups).toList().let { collectedItems ->
                        // Items of earlier launchers come first; only contents not yet present are appended
                        if (extractedItems.isEmpty()) collectedItems
                        else {
                            // The check runs only against items from earlier launchers, so
                            // duplicates within one launcher stay. For example, earlier X, Y and
                            // new Y', Z, where Y' has the same content as Y, yield X, Y, Z.
                            extractedItems.toMutableList().also { merged ->
                                merged.addAll(collectedItems.filter { item -> extractedItems.none { it.isSameContentAs(item) } })
                            }
                        }
                    }
                }
            }
        }
        // Sorting and headers are applied once, after all launchers are merged.
        return extractLauncherItems(extractedItems, allApps)
    }
}
