/*
 * Downloads icon style images into per-style cache directories and checks whether a style's images
 * are on disk. fetchStyle looks up one style's info by name and downloads it inline. updateStyles
 * compares two style lists, deletes stale directories and puts the rest in styleInfos, which
 * downloadBatch hands out in pages, optionally to an executor. Each style goes through
 * downloadStyle, which rebuilds its directory, gives every image to an ImageDownloadTask and
 * writes icon-style.json. Tasks never throw: they add failures to the shared errors list, and the
 * waiting callers rethrow the first one.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle

import android.content.Context
import android.net.Uri
import app.fenrevio.icons.IconUtils
import com.quabevik.aqua.homepackbuzz.client.api.response.IconStyleInfo
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.common.util.file.FileStorageTrimmer
import com.quabevik.common.util.file.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import logging.ErrorLogger

class IconStyleDownloader() {

    /**
     * Failures collected from ImageDownloadTask runs, which may be on executor threads; adds and
     * checks happen inside synchronized(errors).
     */
    val errors = ArrayList<Exception>()
    /**
     * Download queue filled by updateStyles; downloadBatch hands it out page by page, starting
     * from downloadIndex, the first entry not yet handed out.
     */
    var styleInfos = ArrayList<IconStyleInfo>()
    var downloadIndex = 0

    fun fetchStyle(context: Context, iconStyleUri: String) {
        // The same class-wide lock as isStyleDownloaded, so that check never sees a directory that
        // fetchStyle is halfway through rebuilding.
        synchronized(IconStyleDownloader::class.java) {
            val name = IconUtils.getIconStyleName(iconStyleUri)
            // trimStorage reports and swallows its own errors, so a trim failure never stops the
            // fetch.
            trimStorage(context)

            val info = LauncherApplication.AppRuntime.requireInstance()
                .getHomepackbuzzClient().api.getIconStyleById(name)
            errors.clear()
            // With no executor every ImageDownloadTask runs inline, so all downloads are finished
            // and errors is complete when this returns.
            downloadStyle(context, info, executorService = null)
            synchronized(errors) {
                if (errors.isNotEmpty()) {
                    // Only the first failure is rethrown and the cache reload is skipped, although
                    // the style directory and its json are already written.
                    throw errors.first()
                }
            }
            IconStyleCache.reloadIconStyles()
        }
    }

    fun updateStyles(
        context: Context,
        newStyleInfos: List<IconStyleInfo>,
        oldStyleInfos: List<IconStyleInfo>,
        executorService: ExecutorService?,
    ) {
        val newStyles = ArrayList<IconStyleInfo>()
        val styleFiles = ArrayList<IconStyleInfo>()
        for (info in newStyleInfos) {
            // An id missing from oldStyleInfos goes only to newStyles, whose directories are
            // deleted below, and is not downloaded.
            val oldInfo = findStyleById(oldStyleInfos, info.id)
            if (oldInfo == null) {
                newStyles.add(info)
                continue
            }
            val iconStyleUri = Uri.Builder().scheme("iconstyle").appendPath(info.id).build()
            // The same dateUpdated with every recorded image on disk leaves the id alone;
            // otherwise its directory is deleted and the oldStyleInfos entry is queued for
            // download.
            if (info.dateUpdated == oldInfo.dateUpdated &&
                isStyleDownloaded(context, iconStyleUri.toString())
            ) {
                continue
            }
            newStyles.add(info)
            styleFiles.add(oldInfo)
        }
        // Entries found only in oldStyleInfos are queued for download as well.
        for (info in oldStyleInfos) {
            if (findStyleById(newStyleInfos, info.id) == null) {
                styleFiles.add(info)
            }
        }
        // The caller passes the cached styles as newStyleInfos and the server's list as
        // oldStyleInfos, so newStyles holds the removed or outdated cached entries and styleFiles the
        // server's new and updated styles to download.
        for (info in newStyles) {
            val dir = IconStyleCache.getStyleDir(context, info.id)
            FileUtils.deleteFile(dir)
        }
        // Replacing the queue and resetting downloadIndex restarts paging, so page 1 begins at
        // entry 0.
        styleInfos.clear()
        styleInfos.addAll(styleFiles)

        downloadIndex = 0
        // Page 1 covers at most the first 15 styles; more need another downloadBatch call with a
        // larger pageSize.
        downloadBatch(context, 1, executorService)
        executorService ?: return
        executorService.shutdown()
        try {
            // shutdown lets the queued tasks finish; the loop wakes each second and cancels the
            // rest with shutdownNow as soon as any task has failed.
            while (!executorService.awaitTermination(1, TimeUnit.SECONDS)) {
                synchronized(errors) {
                    if (errors.isNotEmpty()) {
                        throw errors.first().also { executorService.shutdownNow() }
                    }
                }
            }
        } catch (e: InterruptedException) {
            // On interruption the remaining tasks are cancelled before the exception is passed on.
            executorService.shutdownNow()
            throw e
        }
    }

    fun downloadStyle(
        context: Context,
        info: IconStyleInfo,
        executorService: ExecutorService?,
    ) {
        val dir = IconStyleCache.getStyleDir(context, info.id)
        // Deleting first keeps files from an earlier download of this style from lingering beside
        // the new ones.
        if (dir.exists()) {
            FileUtils.deleteFile(dir)
        }
        dir.mkdirs()
        val titleImage = info.titleImage
        if (!titleImage.isNullOrEmpty()) {
            val fileName = "title.png"
            // The filename is set on info before the json is written, even if the download later
            // fails; isStyleDownloaded checks the cached style's filenames against the files on
            // disk.
            info.titleImageFilename = fileName
            downloadImage(dir, titleImage, fileName, executorService)
        }
        val baseImage = info.baseImage
        if (!baseImage.isNullOrEmpty()) {
            val fileName = "base.png"
            info.baseImageFilename = fileName
            downloadImage(dir, baseImage, fileName, executorService)
        }
        val overlayImage = info.overlayImage
        if (!overlayImage.isNullOrEmpty()) {
            val fileName = "overlay.png"
            info.overlayImageFilename = fileName
            downloadImage(dir, overlayImage, fileName, executorService)
        }
        val maskImage = info.maskImage
        if (!maskImage.isNullOrEmpty()) {
            val fileName = "mask.png"
            info.maskImageFilename = fileName
            downloadImage(dir, maskImage, fileName, executorService)
        }
        val json = File(dir, "icon-style.json")
        // With an executor, the json is written while the image tasks may still be running.
        FileOutputStream(json).use { info.writeToJson(it) }
    }

    fun downloadImage(
        targetDir: File,
        url: String,
        fileName: String,
        executorService: ExecutorService?,
    ) {
        val task = ImageDownloadTask(targetDir, url, fileName)
        // execute returns Unit, so the elvis branch runs the task inline only when executorService
        // is null.
        executorService?.execute(task) ?: task.run()
    }

    fun isImageAvailable(dir: File, filename: String?): Boolean {
        // A null or empty filename means the style has no such image, which counts as available.
        return filename.isNullOrEmpty() || File(dir, filename).exists()
    }

    fun downloadBatch(
        context: Context,
        pageSize: Int,
        executorService: ExecutorService?,
    ) {
        // Returns when every queued style has already been handed out.
        if (downloadIndex == styleInfos.size) {
            return
        }
        val from = downloadIndex
        // Each page extends the downloaded range to page * 15 styles.
        val to = (pageSize * 15).coerceAtMost(styleInfos.size)
        // A page that does not reach past the current index adds nothing: at index 30, page 1
        // gives to = 15 and returns here, and page 2 gives an empty range.
        if (to < from) {
            return
        }
        // With 40 queued styles, page 1 covers 0 until 15, page 2 covers 15 until 30, and page 3
        // coerces 45 down to 40.
        downloadIndex = to
        val infos = styleInfos.subList(from, downloadIndex)
        for (info in infos) {
            downloadStyle(context, info, executorService)
        }
    }

    fun downloadBatchAndWait(
        context: Context,
        pageSize: Int,
        executorService: ExecutorService?,
    ) {
        // Cleared first so that only this batch's failures are thrown.
        errors.clear()
        downloadBatch(context, pageSize, executorService)
        executorService ?: return
        executorService.shutdown()
        try {
            while (!executorService.awaitTermination(1, TimeUnit.SECONDS)) {
                synchronized(errors) {
                    if (errors.isNotEmpty()) {
                        throw errors.first().also { executorService.shutdownNow() }
                    }
                }
            }
            // A task that failed after the last poll is caught here, once the executor has
            // terminated.
            synchronized(errors) {
                if (errors.isNotEmpty()) {
                    throw errors.first()
                }
            }
        } catch (e: InterruptedException) {
            executorService.shutdownNow()
            throw e
        }
    }

    /**
     * Linear scan that returns the first entry with the id, or null.
     */
    fun findStyleById(list: List<IconStyleInfo>, id: String): IconStyleInfo? {
        for (info in list) {
            if (info.id == id) {
                return info
            }
        }
        return null
    }

    /**
     * Returns false when the cache has no style for the name or when any recorded image file is
     * missing.
     */
    fun isStyleDownloaded(context: Context, iconStyleUri: String): Boolean {
        synchronized(IconStyleDownloader::class.java) {
            val name = IconUtils.getIconStyleName(iconStyleUri)
            val info = IconStyleCache.getIconStyle(name) ?: return false
            val styleDir = IconStyleCache.getStyleDir(context, info.id)
            if (!isImageAvailable(styleDir, info.titleImageFilename)) {
                return false
            }
            if (!isImageAvailable(styleDir, info.baseImageFilename)) {
                return false
            }
            if (!isImageAvailable(styleDir, info.maskImageFilename)) {
                return false
            }
            if (!isImageAvailable(styleDir, info.overlayImageFilename)) {
                return false
            }
            return true
        }
    }

    fun trimStorage(context: Context) {
        try {
            val dir = IconStyleCache.getRootDir(context)
            // The storage policy gets the currently selected icon style URI together with the
            // cache root directory.
            val currentUri = LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_ICONSTYLE.getValue(context)
            FileStorageTrimmer(dir, IconStyleFileStoragePolicy(context, currentUri))
        } catch (e: Exception) {
            ErrorLogger.reportError(e)
        }
    }

    /**
     * An inner class, so that failures land in the enclosing downloader's errors list.
     */
    inner class ImageDownloadTask(
        val targetDir: File,
        val url: String,
        val fileName: String,
    ) : Runnable {
        override fun run() {
            try {
                val api = LauncherApplication.AppRuntime
                    .requireInstance()
                    .getHomepackbuzzClient().api
                val outFile = File(targetDir, fileName)
                api.downloadFile(Uri.parse(url), outFile, null)
            } catch (e: Exception) {
                synchronized(errors) {
                    errors.add(e)
                }
            }
        }
    }
}
