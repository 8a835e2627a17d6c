/*
 * Writes the exported home into the previous_fenrevio directory. run takes the export results from
 * the shared WorkState and records any failure on that state as a cancellation with its error.
 * saveCurrentFenrevio then builds files.zip while it collects icon download URLs, marshals
 * fenrevio.xml, and writes fenrevio_id only once. Last, it copies each collected icon or image
 * into a subdirectory chosen by its URI scheme.
 */
package com.quabevik.aqua.launcher.app.fenrevio.previous

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.quabevik.aqua.homepackxml.XFenrevio
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.error.homepackexport.FenrevioXmlFileWriteException
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioZipBuilder
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.model.AppWidgetItem
import com.quabevik.aqua.launcher.model.FakePackageData
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.Workspace
import com.quabevik.common.util.file.FileUtils
import jp.co.weltalin.android.saloon.util.LatestFenrevioIdGetter
import app.util3.CommonUtils2
import app.cache.SequentialWorkExecuter
import java.io.File
import java.io.FileOutputStream

class SavePreviousFenrevioWork(
        private val context: Context,
        private val workspaceView: WorkspaceView
) : SequentialWorkExecuter.Work {

    override fun run(executeContext: SequentialWorkExecuter.WorkState) {
        try {
            val results = executeContext.results
            // A missing key gives null and the cast throws, which the catch below records. The Map
            // cast checks only that the value is a Map, not its key and value types.
            val panelScreenshots = results?.get("panelScreenshots") as List<*>
            val workspace = results?.get("selectedWorkspace") as Workspace
            val appWidgetConfigDataMap = results?.get("appwidget_configdatats") as Map<AppWidgetItem, ByteArray>

            // A fresh XFenrevio is passed in. Entries of panelScreenshots that are not File are
            // dropped rather than failing the work.
            saveCurrentFenrevio(
                    XFenrevio(),
                    workspace,
                    panelScreenshots.mapNotNull { it as? File },
                    appWidgetConfigDataMap)
        } catch (e: Exception) {
            // Errors are recorded on the state instead of being thrown out of run.
            executeContext.cancelled = true
            executeContext.error = e
        }
    }

    fun saveCurrentFenrevio(
            xhomepack: XFenrevio,
            workspace: Workspace,
            panelScreenshots: List<File>,
            appWidgetConfigDataMap: Map<AppWidgetItem, ByteArray>
    ) {
        val previousFenrevioDir = File(context.filesDir, "previous_fenrevio")
        if (!previousFenrevioDir.exists()) {
            previousFenrevioDir.mkdirs()
        }

        // This is a set, so an icon URL reported by several items is copied only once.
        val requestIconDownloadUrls = mutableSetOf<String>()
        val fenrevioFile = File(previousFenrevioDir, "files.zip")
        FenrevioZipBuilder(
                fenrevioFile, context, Handler(Looper.getMainLooper()), workspaceView,
                workspace, xhomepack, panelScreenshots, appWidgetConfigDataMap
        ).also {
            it.callback = object : FenrevioZipBuilder.ExportCallback {
                // Only the download URL is kept and localIconsUploaded is ignored. The matching
                // files are copied after the zip and XML are written.
                override fun putIcons(downloadUrl: String, localIconsUploaded: MutableMap<Icon.MyIcon, String>) {
                    requestIconDownloadUrls.add(downloadUrl)
                }

                // No fake packages are supplied, and the builder's requests to add or remove files
                // are ignored.
                override fun getFakePackages(): Collection<FakePackageData>? = null

                override fun removeFile(packageName: String) {
                    // do nothing
                }

                override fun addFile(uri: String, file: File) {
                    // do nothing
                }
            }
        }.export()

        // The stream is closed even if marshalling fails. Marshal errors are rethrown as
        // FenrevioXmlFileWriteException.
        File(previousFenrevioDir, "fenrevio.xml").also { file ->
            val stream = FileOutputStream(file)
            try {
                // Marshalling happens after export(), which was given the same XFenrevio.
                xhomepack.marshal(stream)
            } catch (e: Exception) {
                throw FenrevioXmlFileWriteException(e)
            } finally {
                stream.close()
            }
        }

        with(File(previousFenrevioDir, "fenrevio_id")) {
            // The id is fetched only when the file is newly created, so an existing fenrevio_id is
            // kept across saves.
            if (createNewFile()) {
                LatestFenrevioIdGetter.fetchLatestFenrevioId {
                    writeText(it.toString())
                }
            }
        }

        // All four subdirectories are created up front, even when no URL of that scheme was
        // collected.
        val myIconsDir = File(previousFenrevioDir, "myicon").also { it.mkdirs() }
        val animatedMyIconsDir = File(previousFenrevioDir, "animatedmyicon").also { it.mkdirs() }
        val imagesDir = File(previousFenrevioDir, "image").also { it.mkdirs() }
        val animatedImagesDir = File(previousFenrevioDir, "animatedimage").also { it.mkdirs() }

        val iconManager = LauncherApplication.AppRuntime.getInstance().getIconManager()
        for (uri in requestIconDownloadUrls) {
            // The scheme picks both the lookup and the target. myicon and image use
            // findImageByUri, and the animated schemes use findImageByAnimatedUri. Files get
            // .myicon for myicon and .animyicon for animatedmyicon, while the image schemes add no
            // extension. Any other scheme, such as http, gives a null pair and is skipped.
            val (source, target) = when (Uri.parse(uri).scheme) {
                "myicon" -> {
                    Pair(iconManager.findImageByUri(uri), File(myIconsDir, CommonUtils2.getFirstPathSegment(uri) + ".myicon"))
                }

                "animatedmyicon" -> {
                    Pair(iconManager.findImageByAnimatedUri(uri), File(animatedMyIconsDir, CommonUtils2.getFirstPathSegment(uri) + ".animyicon"))
                }

                "image" -> {
                    Pair(iconManager.findImageByUri(uri), File(imagesDir, CommonUtils2.getFirstPathSegment(uri)))
                }

                "animatedimage" -> {
                    Pair(iconManager.findImageByAnimatedUri(uri), File(animatedImagesDir, CommonUtils2.getFirstPathSegment(uri)))
                }

                else -> {
                    Pair(null, null)
                }
            }

            if (source != null && target != null) {
                // source.data is used as the path of the file to copy. A URI the icon manager
                // cannot find gives a null source and is not copied.
                FileUtils.copyFile(File(source.data), target)
            }
        }
    }
}
