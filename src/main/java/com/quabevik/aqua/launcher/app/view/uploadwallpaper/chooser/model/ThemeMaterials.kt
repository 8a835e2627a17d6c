/*
 * Holds the pieces of a theme being put together: app icons, widgets keyed by type, an ordered
 * list of backgrounds and a preset. The companion keeps one shared holder that the chooser screens
 * edit, plus one snapshot slot: captureSnapshot copies the holder and restoreSnapshot later puts
 * that copy back, so changes can be rolled back. saveHolderToFile writes the holder through the
 * store's mapper.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model

import android.content.res.Resources
import androidx.annotation.Keep
import app.dispatch.DefaultApps
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.model.SingleImage
import theme.storage.WorkingBenchStore
import java.io.File
import java.io.Serializable

@Keep
data class ThemeMaterials(
    val appIcons: MutableList<AppIcon> = mutableListOf(),
    val appWidgets: MutableMap<String, AppWidget> = linkedMapOf(),
    val backgrounds: MutableList<ChosenImage> = mutableListOf(),
    var presetResources: PresetResources = PresetResources.THEME_1,
    val appVersionCode: Int = 3023100,
) : Serializable {

    /**
     * Every background is renumbered after the add, so positions stay 1-based and consecutive;
     * adding to a list of two gives indexes 1, 2, 3.
     */
    fun addBackground(image: ChosenImage) {
        backgrounds.add(image)
        backgrounds.forEachIndexed { index, item -> item.index = index + 1 }
    }

    fun clear() {
        appIcons.clear()
        appWidgets.clear()
        backgrounds.clear()
        presetResources = PresetResources.THEME_1
    }

    /**
     * Matches by id only and returns -1 when no background has that id.
     */
    fun indexOfBackground(image: SingleImage): Int {
        return backgrounds.indexOfFirst { item -> item.id == image.id }
    }

    /**
     * An index outside the list makes removeAt throw; after a removal, the backgrounds that were
     * numbered 2 and 3 become 1 and 2.
     */
    fun removeBackgroundAt(index: Int) {
        backgrounds.removeAt(index)
        backgrounds.forEachIndexed { i, item -> item.index = i + 1 }
    }

    /**
     * Silently does nothing when no icon has this id or DefaultApps.EMPTY has no entry for it.
     */
    fun reset(resources: Resources, id: Int) {
        val findIndex = appIcons.indexOfFirst { item -> item.id == id }
        if (findIndex == NOT_FOUND) return

        val item = DefaultApps.EMPTY.items[id] ?: return
        val find = appIcons[findIndex]
        find.custom = AppIconCustomize.NONE
        find.customIconBitmap = item.customIconBitmap
        find.applicationId = item.applicationId
        find.packageName = item.packageName
        find.activityName = item.activityName
        find.label = item.label
        find.action = item.action

        // Runs after the default fields are copied, so the preset is applied to the reset icon.
        presetResources.applyTo(LauncherApplication.AppRuntime.getInstance().iconManager, resources, find)
    }

    /**
     * Does nothing when no widget is stored under this type.
     */
    fun resetAppWidget(type: String) {
        appWidgets.remove(key = type)
    }

    companion object {
        private const val NOT_FOUND = -1
        val themeMaterialFileService = WorkingBenchStore()
        val holder = ThemeMaterials()
        /**
         * Stays null until the first capture, so a restore before any capture leaves the holder
         * untouched.
         */
        private var snapshot: ThemeMaterials? = null

        // Puts the last captured snapshot back into the shared holder.
        fun restoreSnapshot() {
            val value = snapshot
            if (value == null) return
            holder.clear()
            // Icons and backgrounds are copied item by item; widget values are the snapshot's own
            // objects, so editing them after a restore also changes the snapshot.
            holder.appIcons.addAll(value.appIcons.map { it.copy() })
            holder.appWidgets.putAll(value.appWidgets)
            holder.backgrounds.addAll(value.backgrounds.map { it.clone() })
            holder.presetResources = value.presetResources
        }

        // Stores a copy of the holder; icons and backgrounds are copied item by item.
        fun captureSnapshot() {
            // The version code is passed on; otherwise the copy would take the constructor
            // default.
            val value = ThemeMaterials(appVersionCode = holder.appVersionCode)
            value.appIcons.addAll(holder.appIcons.map { it.copy() })
            value.appWidgets.putAll(holder.appWidgets)
            value.backgrounds.addAll(holder.backgrounds.map { it.clone() })
            value.presetResources = holder.presetResources
            snapshot = value
        }

        // Writes the holder to the file only when it has backgrounds.
        fun saveHolderToFile(file: File) {
            // With no backgrounds nothing is written, and any earlier file is left as it was.
            if (holder.backgrounds.isEmpty()) return

            themeMaterialFileService.mapper.writeValue(
                themeMaterialFileService.getWorkingBenchFile(file),
                holder
            )
        }
    }
}
