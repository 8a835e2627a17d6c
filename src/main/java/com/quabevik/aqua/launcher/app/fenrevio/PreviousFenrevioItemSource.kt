package com.quabevik.aqua.launcher.app.fenrevio

import android.content.Context
import app.fenrevio.ItemConverter
import app.fenrevio.resource.ImageLoader
import com.quabevik.aqua.homepackbuzz.client.legacy.XItemTreeUtils
import com.quabevik.aqua.homepackxml.XItem
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.fenrevio.works.LoadNewFenrevioWork
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.Desktop
import com.quabevik.aqua.launcher.model.Dock
import com.quabevik.aqua.launcher.model.ItemContainer
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.model.Workspace
import java.io.File

/**
 * The items of the home screen saved before the last theme was applied
 * (files/previous_fenrevio/fenrevio.xml with its files.zip), built into their item tree so each
 * keeps its parent; the PreviousItem ones are returned in tree order. No saved home screen gives
 * an empty list.
 */
class PreviousFenrevioItemSource : PreviousItemSource {

    override fun loadItems(context: Context): Collection<PreviousItem> {
        val dir = File(context.filesDir, "previous_fenrevio")
        val xmlFile = File(dir, "fenrevio.xml")
        val items = ArrayList<PreviousItem>()
        if (!xmlFile.exists()) return items
        val xFenrevio = LoadNewFenrevioWork.readFenrevio(xmlFile)
        val converter = ItemConverter(context, LauncherApplication.getInstance2().iconManager)
        val imageLoader = ImageLoader(xFenrevio, File(dir, "files.zip"))
        try {
            val xWorkspace = xFenrevio.workspace
            val itemsByXItem = HashMap<XItem, AbsItem>()
            itemsByXItem[xWorkspace] = Workspace()
            XItemTreeUtils.traverse(xWorkspace) { _, xItem ->
                val item = converter.toAbsItem(xItem, imageLoader) ?: return@traverse
                // A shortcut whose placeholder data names no app (a command, a plain intent) is no placeholder, as a theme's load has it.
                if (item is ShortcutItem && item.fakeData?.appComponentName == null) item.fakeData = null
                itemsByXItem[xItem] = item
                when (val parent = itemsByXItem[xItem.parent] as ItemContainer?) {
                    is Workspace -> if (item is Dock) parent.setDock(item) else if (item is Desktop) parent.setDesktop(item)
                    null -> {}
                    else -> parent.addChild(item)
                }
                if (item is PreviousItem) items.add(item)
            }
        } finally {
            imageLoader.close()
        }
        return items
    }
}
