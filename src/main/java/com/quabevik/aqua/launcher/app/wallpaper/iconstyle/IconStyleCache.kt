/*
 * Keeps an in-memory map from style id to IconStyleInfo, filled from the "icon-style.json" files
 * under files/icon_style/<styleId>. Both getters fill the map on first use when it is empty, and
 * reloadIconStyles clears it and scans the disk again. A single public lock guards the map, so
 * other code can hold it to keep its work in step with cache reads and reloads.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle

import android.content.Context
import com.quabevik.aqua.homepackbuzz.client.api.response.IconStyleInfo
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.common.util.TimberLog
import java.io.File
import java.io.FileInputStream
import java.util.HashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object IconStyleCache {

    /**
     * Filled only through loadIconStyles, and read or cleared only while lock is held by the
     * methods here.
     */
    private val iconStyles = HashMap<String, IconStyleInfo>()

    /**
     * Reentrant, so reloadIconStyles can hold it while loadIconStyles calls getRootDir, which
     * takes it again on the same thread.
     */
    @JvmField val lock = ReentrantLock()

    fun getRootDir(context: Context): File =
        lock.withLock {
            File(context.filesDir, "icon_style").apply {
                if (!exists()) {
                    mkdirs()
                }
            }
        }

    fun getStyleDir(context: Context, styleId: String): File =
        File(getRootDir(context), styleId)

    /**
     * If no style directory holds a readable file, the map stays empty and every call scans the
     * disk again.
     */
    fun getIconStyle(styleId: String?): IconStyleInfo? =
        lock.withLock {
            if (iconStyles.isEmpty()) {
                reloadIconStyles()
            }

            iconStyles[styleId]
        }

    fun getIconStyles(): List<IconStyleInfo> =
        lock.withLock {
            if (iconStyles.isEmpty()) {
                reloadIconStyles()
            }

            // The sort runs on a new list, so callers can reorder or change it without touching
            // the cache.
            iconStyles.values.toMutableList().apply {
                sortWith(IconStyleComparator.BY_ID_DESC)
            }
        }

    // Reads the "icon-style.json" of every style directory into the cache
    fun loadIconStyles() {
        val context = LauncherApplication.AppRuntime.requireInstance()
        val iconStyles = getRootDir(context).listFiles()?: return

        iconStyles.forEach { file ->
            when {
                // Loose files in the root are skipped, and so are directories that have no
                // icon-style.json.
                !file.isDirectory -> return@forEach
            }

            val iconInfoFile = File(file, "icon-style.json")
            when {
                !iconInfoFile.exists() -> return@forEach
            }

            try {
                FileInputStream(iconInfoFile).use { fis ->
                    IconStyleInfo.createFromJson(fis)?.let {
                        // If two directories report the same id, the one listed later replaces the
                        // earlier one, and listFiles gives no fixed order.
                        this.iconStyles[it.id] = it
                    }
                }
            } catch (e: Exception) {
                // An error in one file is logged, and the loop goes on with the remaining
                // directories.
                TimberLog.e(this.javaClass.simpleName, e.localizedMessage)
            }
        }
    }

    @JvmStatic
    fun reloadIconStyles() {
        lock.withLock {
            try {
                // Clearing first means styles whose directories were removed drop out of the
                // cache.
                iconStyles.clear()
                loadIconStyles()
            } catch (e: Exception) {
                TimberLog.e(this.javaClass.simpleName, e.localizedMessage)
            }
        }
    }
}
