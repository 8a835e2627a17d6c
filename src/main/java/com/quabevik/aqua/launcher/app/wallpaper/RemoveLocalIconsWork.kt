/*
 * A sequential work item that deletes candidate icons not found in usedIcons. For each one it
 * deletes the DAO record, then the data, thumbnail and animated files of preset or user icons,
 * then the crop entry and the candidate's thumbnail file. A failure is set on the work state and
 * the loop moves on to the next icon. A stop request cancels the work between icons, and the
 * removed count goes into pendingResults.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import android.net.Uri
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.model.ImageData
import app.data.CookieStore
import app.wallpaper.folder.FolderDeleter
import app.fenrevio.icons.IconManager
import app.fenrevio.icons.ImageUris
import logging.ErrorLogger
import app.util.LauncherUtils
import app.cache.SequentialWorkExecuter
import java.io.File
import java.io.IOException

class RemoveLocalIconsWork(
    private val iconManager: IconManager,
    private val usedIcons: List<String>,
    private val removeIcons: List<ImageData>,
    private val cropInformationRepository: FolderDeleter = CookieStore(LauncherApplication.requireInstance())
) : SequentialWorkExecuter.Work {

    override fun run(executeContext: SequentialWorkExecuter.WorkState) {
        var numberOfRemovedIcons = 0

        for (imageData in removeIcons) {
            if (executeContext.stopped) {
                executeContext.cancel()
                break
            }

            // The normalized URI is the key for the DAO and crop repository, but usedIcons is
            // checked against the raw uri and thumb.
            val iconUri = iconManager.normalizeUri(imageData.uri)

            // Icons that are still in use are skipped.
            if (usedIcons.contains(imageData.uri) || usedIcons.contains(imageData.thumb)) {
                continue
            }

            var deleted = false

            val iconData = iconManager.dao.findByUri(iconUri)
            if (iconData != null) {
                val iconType = iconData.type

                // Files are cleaned up only after the record delete succeeds, so a failed delete
                // leaves its files on disk.
                deleted = iconManager.dao.delete(iconUri)
                if (deleted) {
                    if (iconType == ImageUris.presetType || iconType == ImageUris.userType) {
                        if (iconData.data != null) {
                            File(iconData.data).delete()
                        }
                        if (iconData.thumb != null) {
                            File(iconData.thumb).delete()
                        }
                        if (iconData.animatedData != null) {
                            val dir = File(iconData.animatedData)
                            LauncherUtils.removeFile(iconData.animatedData)
                            // dir.delete runs last, because File.delete cannot remove a directory
                            // that still has entries.
                            dir.delete()
                        }
                    }
                }
            }

            // Covers both a missing record and a failed delete. The error is recorded and the
            // remaining icons are still processed.
            if (!deleted) {
                val error = RemoveIconFailedException(iconUri)
                executeContext.setError(error)
                continue
            }

            cropInformationRepository.delete(iconUri)

            if (imageData.thumb != null) {
                val thumbUri = imageData.thumb

                val uri = Uri.parse(thumbUri)
                try {
                    val path = uri.path
                    if (path != null) {
                        val file = File(path)
                        if (file.exists()) {
                            file.delete()
                        }
                    }
                } catch (e: IOException) {
                    ErrorLogger.logError(e)
                }
            }

            numberOfRemovedIcons++
        }

        // Example: if all three candidates are in use, nothing is removed and this error is set,
        // although no single delete failed.
        if (numberOfRemovedIcons == 0) {
            val error = RemoveTargetIconHasReferException()
            executeContext.setError(error)
        }

        executeContext.pendingResults.put("number_of_removedIcons", numberOfRemovedIcons)
    }

    inner class RemoveIconFailedException(iconUri: String?) :
        RuntimeException("Failed icon : " + iconUri)

    inner class RemoveTargetIconHasReferException : RuntimeException()
}
