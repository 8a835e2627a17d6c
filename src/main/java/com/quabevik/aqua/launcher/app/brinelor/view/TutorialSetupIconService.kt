/*
 * Fills desktop panel views with view-only preview items for a chosen TutorialChangeIconValues
 * layout. Construction gathers every panel's children and starts an IO coroutine that loads a
 * package-to-category TSV asset and turns each installed application into a ShortcutItem.
 * setupIcons snapshots that state into a new DefaultShortcutResolver, clears the panel views and
 * either shows copies of the current items or keeps widgets and adds generated items into free
 * cells. Within one setupIcons call, placeOriginalItems must run before placeFrequencyItems,
 * because it sets the flag that decides whether a search shortcut is still appended.
 */
package com.quabevik.aqua.launcher.app.brinelor.view

import android.content.Context
import androidx.core.graphics.drawable.toBitmap
import app.launcher.appicon.AppLogoCache
import com.quabevik.aqua.launcher.app.AppDrawerPresenter
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.fenrevio.function.DefaultShortcuts
import com.quabevik.aqua.launcher.app.fenrevio.function.FolderDefault
import com.quabevik.aqua.launcher.app.brinelor.TutorialChangeIconValues
import com.quabevik.aqua.launcher.app.view.DesktopPanelView
import com.quabevik.aqua.launcher.app.view.DesktopView
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AppWidgetItem
import com.quabevik.aqua.launcher.model.ApplicationItem
import com.quabevik.aqua.launcher.model.CellItem
import com.quabevik.aqua.launcher.model.CellRect
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.view.IconLabelView
import app.cache.FakeAppUtil
import app.fenrevio.icons.IconUtils
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.ErrorLogger
import app.support.CommonUtils2

class TutorialSetupIconService(
    private val context: Context,
    private val listDesktopItem: List<AbsItem>,
) {

    /**
     * Children of every Panel in listDesktopItem, flattened across all screens in list order;
     * filled once in init and passed to each new resolver.
     */
    var panelChildItems = arrayListOf<AbsItem>()
    /**
     * Replaced as a whole by the background load in init. A setupIcons call made before that load
     * finishes hands the resolver the initial empty list.
     */
    @Volatile
    private var shortcutItems = arrayListOf<ShortcutItem>()
    private var iconHelper : DefaultShortcutResolver? = null

    /**
     * Set by the caller before a FREQUENCY setup: first goes to screen 0 together with the
     * generated items, second is placed as it stands on screen 1.
     */
    var frequencyLists: Pair<List<AbsItem>, List<AbsItem>> = Pair(emptyList(), emptyList())
    private var categoryMap: Map<String, String> = LinkedHashMap()
    /**
     * Negation of the FREE_COPYRIGHT_THEME preference; read in init and read again at the start of
     * every setupIcons call.
     */
    private var iconPackDisabled = false
    /**
     * Reset to false by setupIcons and set by placeOriginalItems when a search shortcut or search
     * widget is already on a panel.
     */
    private var searchShortcutAdded = false

    init {
        CommonUtils2.createScope(Dispatchers.IO).launch {
            // Load category mapping asset
            categoryMap = try {
                // Each line is expected as key, tab, value. A line without a tab makes bits[1]
                // throw, and the catch then leaves the whole map empty rather than partly filled.
                val ins = context.assets.open("category_pattern/input-app-category.tsv")
                val map = mutableMapOf<String, String>()
                BufferedReader(InputStreamReader(ins, "UTF-8")).forEachLine { line ->
                    val bits = line.split("\t")
                    map.put(bits[0], bits[1])
                }
                ins.close()
                map
            } catch (e: Exception) {
                ErrorLogger.log(e)
                LinkedHashMap()
            }

            // Only ApplicationItem entries are converted, so the list stays empty when allApps or
            // its item list is null.
            val allApps = LauncherApplication.AppRuntime.getInstance().allApps
            val loadedItems = arrayListOf<ShortcutItem>()
            allApps?.allApplicationItems?.filterIsInstance<ApplicationItem>()?.forEach {
                loadedItems.add(ShortcutItem().apply {
                    applicationData = it.applicationData
                    originalIcon = Icon.BitmapIcon(it.icon.toBitmap())
                    originalTitle = it.title
                    originalIntent = it.intent
                })
            }
            shortcutItems = loadedItems
        }
        iconPackDisabled = !LauncherPrefsKeys.FREE_COPYRIGHT_THEME.getValue(context)

        //목록 구하기
        listDesktopItem.forEach {
            if(it is Panel) {
                val allChild = it.children<AbsItem>()
                allChild?.forEach {
                    panelChildItems.add(it)
                }
            }
        }
    }

    /**
     * 아이템 복사
     */
    private fun copyForView(child: AbsItem): AbsItem {
        val copy = child.newCopy()
        // Sets id, containerId and order to -1 and flags the copy view-only, so the preview copy
        // carries none of the original's identity or position.
        copy.id = -1L
        copy.isViewOnly = true
        copy.containerId = -1L
        copy.order = -1
        // Replaces icon references on the copy with IconUtils.copyIcon results. If that throws
        // IllegalArgumentException, the error is logged and any fields not yet replaced keep the
        // original's icons.
        try {
            if(copy is ShortcutItem) {
                copy.originalIcon = IconUtils.copyIcon(copy.originalIcon)
                copy.customIcon = IconUtils.copyIcon(copy.customIcon)
                copy.customAnimatedIcon = IconUtils.copyIcon(copy.customAnimatedIcon)
            } else if(copy is Folder) {
                copy.bgIcon = IconUtils.copyIcon(copy.bgIcon)
                copy.bgAnimatedIcon = IconUtils.copyIcon(copy.bgAnimatedIcon)
            }
        } catch (e: IllegalArgumentException) {
            ErrorLogger.log(e)
        }
        return copy
    }

    private fun measureCellSize(panelView: DesktopPanelView): IntArray {
        val cellSize = IntArray(2)
        // Converts the platform app icon size in pixels into a cell span, so cellSize[0] and
        // cellSize[1] give how many columns and rows one icon takes.
        val iconSize = context.resources.getDimensionPixelSize(android.R.dimen.app_icon_size)
        panelView.pointToNearestCell(iconSize, iconSize, 0f, cellSize)
        return cellSize
    }

    /**
     * Entry point for each layout change. Every call rebuilds the resolver from the current
     * shortcut list, panel children and category map.
     */
    fun setupIcons(desktopView: DesktopView, type: TutorialChangeIconValues) : Unit {
        iconPackDisabled = !LauncherPrefsKeys.FREE_COPYRIGHT_THEME.getValue(context)
        searchShortcutAdded = false
        iconHelper = DefaultShortcutResolver(context, shortcutItems, panelChildItems, categoryMap, iconPackDisabled)

        when (type) {
            // Place original items only
            TutorialChangeIconValues.WIDGETS_ONLY -> {
                placeOriginalItems(desktopView)
            }

            // Place copies of all panel items; DEFAULT also resets their custom icons
            TutorialChangeIconValues.DEFAULT,
            TutorialChangeIconValues.ORIGINAL,
            TutorialChangeIconValues.HOME_PACK -> {
                // The list index is used as the screen id. A missing panel view returns from
                // setupIcons as a whole, so later screens are left untouched.
                listDesktopItem.forEachIndexed { screenId, item ->
                    val panelView = desktopView.getPanelViewAt(screenId) ?: return
                    panelView.removeAllViews()

                    (item as? Panel)?.children<AbsItem>()?.forEach { child ->
                        val copy = copyForView(child)
                        copy.isViewOnly = true
                        var shown: AbsItem? = copy
                        // For DEFAULT, custom icons are cleared except on VIEW-action shortcuts
                        // while the icon pack is disabled. A fake item takes its logo from
                        // AppLogoCache by package, and it is not shown at all when no bitmap is
                        // cached.
                        if (type == TutorialChangeIconValues.DEFAULT) {
                            if (copy is ShortcutItem) {
                                val isViewAction = copy.originalIntent?.action == "android.intent.action.VIEW"
                                if (!(isViewAction && iconPackDisabled)) {
                                    if (FakeAppUtil.isFakeItem(copy)) {
                                        val bitmap = AppLogoCache.iconBitmaps[copy.componentName.packageName]
                                        if (bitmap == null) {
                                            shown = null
                                        } else {
                                            copy.fakeData?.let {
                                                it.icon = bitmap
                                                copy.customIcon = null
                                            }
                                        }
                                    } else {
                                        copy.customIcon = null
                                    }
                                }
                            } else if (copy is Folder) {
                                // Folder children follow the same rule, but a fake child with no
                                // cached bitmap is only skipped and stays in the folder unchanged.
                                copy.allChild.filterIsInstance<ShortcutItem>().forEach { shortcut ->
                                    val isViewAction = shortcut.originalIntent?.action == "android.intent.action.VIEW"
                                    if (isViewAction && iconPackDisabled) return@forEach
                                    if (FakeAppUtil.isFakeItem(shortcut)) {
                                        val bitmap = AppLogoCache.iconBitmaps[shortcut.componentName.packageName]
                                            ?: return@forEach
                                        shortcut.fakeData?.let {
                                            it.icon = bitmap
                                            shortcut.customIcon = null
                                        }
                                    } else {
                                        shortcut.customIcon = null
                                    }
                                }
                                // The folder background is reset unless the icon pack is disabled
                                // and the folder has a non-default title.
                                val isCustomFolder = !FolderDefault.matchesDefaultTitle(copy.title)
                                if (!(iconPackDisabled && isCustomFolder)) {
                                    copy.bgIcon = IconUtils.defaultFolderBgIcon()
                                }
                            }
                        }
                        if (shown != null) {
                            panelView.addView(desktopView.createItemView(shown))
                        }
                    }
                }
            }

            // Place original items and frequency items
            TutorialChangeIconValues.FREQUENCY -> {
                // Widgets stay on their screens; the generated items go to screen 0 and
                // frequencyLists.second goes to screen 1.
                placeOriginalItems(desktopView)
                placeFrequencyItems(desktopView, type, frequencyLists.first, 0)
                placeFrequencyItems(desktopView, type, frequencyLists.second, 1)
            }

            // Place original items and frequency items
            else -> {
                // Every other type places only on screen 0 with an empty frequency list;
                // placeFrequencyItems picks the base items from the type itself.
                placeOriginalItems(desktopView)
                placeFrequencyItems(desktopView, type, emptyList(),0)
            }
        }
    }

    /**
     * Builds one ordered item list for a screen and places each item in a free cell, skipping any
     * item that does not fit. Returns early when the panel view is missing or setupIcons has not
     * yet created the resolver.
     */
    private fun placeFrequencyItems(desktopView: DesktopView, firstValue: TutorialChangeIconValues,
                                    frequencyItems: List<AbsItem>, screenId: Int) {
        val panelView = desktopView.getPanelViewAt(screenId) ?: return
        val iconHelper = iconHelper ?: return
        val isFirstScreen = screenId == 0
        // Read once before any item is placed, after placeOriginalItems has set the flag for this
        // setup.
        val searchAdded = searchShortcutAdded

        // Only screen 1 of a FREQUENCY setup uses the given list alone. Every other screen gets
        // base items, kept items and the default shortcuts.
        val pagedItems = if (firstValue == TutorialChangeIconValues.FREQUENCY && !isFirstScreen) {
            frequencyItems
        } else {
            val baseItems: List<AbsItem> = when (firstValue) {
                TutorialChangeIconValues.BASIC -> {
                    iconHelper.buildDefaultItems(DefaultShortcutResolver.defaultShortcuts)
                }
                TutorialChangeIconValues.NO_APP -> emptyList()
                TutorialChangeIconValues.CATEGORY -> {
                    // Build category folders
                    val outList = mutableListOf<AbsItem>()
                    // One folder per default category, added even when no shortcut matches it. A
                    // shortcut joins a folder when categoryDefaultMap maps its package exactly to
                    // the folder title.
                    DefaultShortcutResolver.defaultCategoryFolders.forEach { category ->
                        val categoryName = category.title
                        val folder = Folder().apply {
                            this.bgIcon = IconUtils.defaultFolderBgIcon()
                            this.scaleMode = IconLabelView.IconScaleMode.CENTER_INSIDE.name
                            this.title = categoryName
                        }

                        // Every shortcut is scanned again for each category, in title order. A
                        // shortcut without a component name or package is skipped, and a kisekae
                        // item with the same package is used in place of the plain copy.
                        iconHelper.allShortcuts.toList().sortedWith(ShortcutTitleComparator()).forEach { shortcut ->
                            var addedShortcut = shortcut.newCopy()
                            val cn = addedShortcut.componentNameWithExtendedCase
                            if (cn != null) {
                                val pkg = cn.packageName ?: return@forEach
                                val kisekae = iconHelper.kisekaeItems.filterIsInstance<ShortcutItem>().firstOrNull { it.componentNameWithExtendedCase?.packageName == pkg }
                                if (kisekae != null) addedShortcut = kisekae.newCopy()
                                val mappedCategory = iconHelper.categoryDefaultMap[pkg]
                                if (mappedCategory != null && mappedCategory == categoryName) {
                                    folder.addChild(addedShortcut)
                                }
                            }
                        }
                        outList.add(folder)
                    }
                    outList
                }
                TutorialChangeIconValues.FREQUENCY -> frequencyItems

                else -> emptyList()
            }

            // Keep link and pinned shortcuts and custom folders of the current home
            val keptItems = mutableListOf<AbsItem>()
            // Only when the resolver is enabled: VIEW-action or pinned shortcuts and folders with
            // non-default titles from the current home are kept after the base items.
            iconHelper.kisekaeItems.forEach { item ->
                if (item is ShortcutItem) {
                    val isViewAction = item.originalIntent?.action == "android.intent.action.VIEW"
                    val isPinned = item.originalIntent?.categories
                        ?.contains("com.quabevik.aqua.launcher.home.intent.category.PINNED_SHORTCUT") ?: false
                    if (iconHelper.enabled && (isViewAction || isPinned)) {
                        keptItems.add(item)
                    }
                } else if (item is Folder) {
                    val isCustomFolder = !FolderDefault.matchesDefaultTitle(item.title)
                    if (iconHelper.enabled && isCustomFolder) {
                        keptItems.add(item)
                    }
                }
            }

            // Order decides placement: only the last element uses the right-to-left scan.
            // SEARCH_APP is requested only when no search shortcut or widget was found on the
            // panels.
            baseItems + keptItems + iconHelper.buildDefaultItems(
                if (searchAdded) listOf(DefaultShortcuts.FIND_A_THEME)
                else listOf(DefaultShortcuts.SEARCH_APP, DefaultShortcuts.FIND_A_THEME)
            )
        }

        // Initialize variables for the loop
        val allItems = pagedItems
        // For an empty list this is -1, so the loop below does nothing.
        val lastAllHomeItemIndex = allItems.lastIndex

        // Process items for placement
        allItems.forEachIndexed { index, item ->
            val sortType = if (index == lastAllHomeItemIndex) {
                PanelViewSortType.FROM_RIGHT_TO_LEFT
            } else {
                PanelViewSortType.FORM_LEFT_TO_RIGHT
            }
            // Deep copy node
            val newAdd = copyForView(item)

            // Create AppDrawerPresenter
            val appDrawerPresenter = AppDrawerPresenter(context)

            // The space check runs on a copy of the panel's occupied grid, so markCells never
            // changes the real panel. newHomeAdded always holds exactly one item, so the loop runs
            // once.
            var noSpace = false
            val newHomeAdded = mutableListOf<AbsItem>()
            newHomeAdded.clear()
            newHomeAdded.add(newAdd)

            // Find appropriate cells for all items
            if (newHomeAdded.isNotEmpty()) {
                var allAvail = true
                val occupied: Array<out BooleanArray?> = panelView.createOccupiedGrid()
                panelView.copyOccupiedTo(occupied)
                // Check if there are enough empty cells for all items
                val foundCell = IntArray(2)
                val cellXY = IntArray(2)

                for (homeItem in newHomeAdded) {
                    cellXY[0] = appDrawerPresenter.iconSize
                    cellXY[1] = appDrawerPresenter.iconSize

                    panelView.pointToNearestCell(cellXY[0], cellXY[1], 0f, foundCell)
                    // If no empty cell fits an icon-sized area, noSpace becomes true and the item
                    // is skipped without being placed.
                    if (panelView.findEmptyCell(foundCell[0], foundCell[1], cellXY, occupied)) {
                        panelView.markCells(cellXY[0], cellXY[1], foundCell[0], foundCell[1], occupied, true)
                    } else {
                        allAvail = false
                        break
                    }
                }

                noSpace = !allAvail
            }

            // Place the item when there is space for it
            if (!noSpace) {
                val shortcutItem = newAdd as? ShortcutItem
                // On a static workspace, shortcuts are drawn with CENTER_INSIDE scaling.
                if (shortcutItem != null && desktopView.isStaticWorkspace) {
                    shortcutItem.scaleMode = IconLabelView.IconScaleMode.CENTER_INSIDE.name
                }

                // Only CellItem instances are placed. Any other item passes the space check but
                // never gets a view.
                if (newAdd is CellItem) {
                    // Get cell size
                    val spanXY = measureCellSize(panelView)

                    // Create a result array to hold the found cell
                    val nearestXYCell = intArrayOf(-1, -1)

                    // Enum constants are singletons, so comparing by identity here works the same
                    // as comparing by equality.
                    if (sortType === PanelViewSortType.FORM_LEFT_TO_RIGHT) {
                        // Find a vacant cell for the span
                        panelView.findVacantCellFromBottom(spanXY[0], spanXY[1], nearestXYCell)
                    } else if (sortType === PanelViewSortType.FROM_RIGHT_TO_LEFT) {
                        // Scan from the bottom-right cell towards the top-left
                        panelView.let {
                            // Rows and columns are scanned from the highest start that still fits
                            // the span. For a 5x5 grid and a 1x1 span this checks (4,4), (3,4) …
                            // (0,4), then row 3, and stops at the first free cell.
                            for (y in it.numRows - spanXY[1] downTo 0) {
                                for (x in it.numColumns - spanXY[0] downTo 0) {
                                    if (!it.isRegionOccupied(x, y, spanXY[0], spanXY[1])) {
                                        nearestXYCell[0] = x
                                        nearestXYCell[1] = y
                                        break
                                    }
                                }
                                // The inner break leaves only the column loop, so this check ends
                                // the row loop once a cell is found.
                                if (nearestXYCell[0] != -1) {
                                    break
                                }
                            }
                        }
                    }

                    // If a cell was found, place the item
                    if (nearestXYCell[0] != -1) {
                        // The placed item takes the found cell and the icon span, not its original
                        // size. A new CellRect is built, and the item's cellRect is then replaced
                        // with it.
                        val cellRect = CellRect(newAdd.cellRect)
                        cellRect.moveTo(nearestXYCell[0], nearestXYCell[1])
                        cellRect.resize(spanXY[0], spanXY[1])
                        newAdd.cellRect = cellRect

                        val itemView = desktopView.createItemView(newAdd)
                        panelView.addView(itemView)
                    }
                }
            }
        }
    }

    /**
     * Clears each panel and keeps only widgets, other non-folder items and oversized search
     * shortcuts, so the generated items can fill the remaining space. Returns from the whole
     * method at the first missing panel view.
     */
    private fun placeOriginalItems(desktopView: DesktopView) {
        // setup icons
        listDesktopItem.forEachIndexed { screenId, item ->
            val panelView = desktopView.getPanelViewAt(screenId) ?: return
            val spanXY = measureCellSize(panelView)

            // Remove all previous views
            panelView.removeAllViews()

            val allChild = (item as? Panel)?.children<AbsItem>()

            allChild?.forEach {
                // This marks the original items view-only, not copies.
                it.isViewOnly = true
                var copy: AbsItem? = null
                if(it is ShortcutItem) {
                    val enabled = DefaultShortcuts.SEARCH_APP.contains(it)
                    val cellRect = it.cellRect
                    // A search shortcut is shown only when it does NOT fit the one-icon shape,
                    // judged by integer division. Example with a 1x1 icon span: a 4x1 shortcut has
                    // spanX 4 > 1 and is shown, while a 1x1 one is hidden and a search shortcut is
                    // appended later.
                    if(enabled && !(cellRect.spanX <= spanXY[0] && cellRect.spanY <= spanXY[1]
                        && (cellRect.spanY == 0 || (cellRect.spanX / cellRect.spanY) <= 2)
                        && (cellRect.spanX == 0 || (cellRect.spanY / cellRect.spanX) <= 1))) {
                        searchShortcutAdded = true
                        copy = copyForView(it)
                    }
                } else if(it is Folder) {
                    // Folders are not shown
                } else {
                    // Widgets and other items are shown as they are
                    if ((it as? AppWidgetItem)?.providerName?.className?.endsWith("SearchAppWidgetProvider") == true) {
                        searchShortcutAdded = true
                    }
                    // Non-shortcut, non-folder items are added as the original object; only a
                    // search widget sets searchShortcutAdded.
                    copy = it
                }
                if(copy != null) {
                    panelView.addView(desktopView.createItemView(copy))
                }
            }
        }
    }
}
