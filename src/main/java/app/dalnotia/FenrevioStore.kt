package app.dalnotia

import android.os.Handler
import android.os.Looper
import com.quabevik.aqua.homepackxml.XFenrevio
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioZipBuilder
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.theme.model.ThemeFile
import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi
import com.quabevik.aqua.launcher.model.Workspace
import java.io.File
import java.io.FileOutputStream

/**
 * The default API is read from LauncherApplication.instance at construction time.
 */
class FenrevioStore(val file: File, val api: HomepackbuzzClientApi = LauncherApplication.instance.homepackbuzzClient.api) {

    /**
     * Writes the workspace as temp.zip (its images, through the tree's exporter, which reads the
     * display options and live widget views from the home screen's WorkspaceView) and temp.xml
     * (the fenrevio tree the export filled) into this store's folder, for the upload to send.
     */
    fun save(workspace: Workspace) {
        val app = LauncherApplication.instance
        val fenrevio = XFenrevio()
        FenrevioZipBuilder(ThemeFile.ZIP.get(file), app, Handler(Looper.getMainLooper()), app.workspaceView,
                workspace, fenrevio, emptyList(), emptyMap()).export()
        FileOutputStream(ThemeFile.XML.get(file)).use { fenrevio.marshal(it) }
    }
}
