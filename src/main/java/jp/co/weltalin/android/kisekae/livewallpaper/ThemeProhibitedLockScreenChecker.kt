/*
 * Decides off the main thread whether the given icon uris block the lock screen, and reports the
 * answer on the main thread. An empty set, or a lookup that finds no prohibited icons, first
 * copies the first desktop panel's background and then reports false. Any prohibited icon reports
 * true. Any exception is logged and also reports true.
 */
package jp.co.weltalin.android.kisekae.livewallpaper

import app.support.CommonUtils2
import logging.ErrorLogger
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.model.Workspace
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ThemeProhibitedLockScreenChecker {

    fun checkLockScreenProhibited(
        myIconUris: Set<String>,
        onCompleted: (Boolean) -> Unit,
    ) {
        // The scope is made per call and not stored anywhere, so nothing here cancels it. The IO
        // dispatcher runs the remote lookup and the background write.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // With no uris there is nothing to check, so the remote lookup is skipped.
                if (myIconUris.isEmpty()) {
                    // Copy the first desktop panel's background for the lock screen
                    LauncherApplication.requireInstance().workspaceView?.tag.let { tag ->
                        (tag as? Workspace)?.let { workspace ->
                            workspace.desktop.children<Panel>().firstOrNull()
                        }
                    }?.let { panel ->
                        CommonUtils2.writePanelBackground(panel)
                    }
                    // The switch to the main thread lets the callback touch UI directly.
                    withContext(Dispatchers.Main) {
                        onCompleted(false)
                    }
                } else {
                    val client = LauncherApplication.requireInstance().homepackbuzzClient
                    // The lookup returns the prohibited icons among the uris.
                    val icons = client.api.getProhibitedMyIcons(myIconUris)
                    // A null result and an empty result are treated alike: nothing is prohibited.
                    if (icons.isNullOrEmpty()) {
                        // Copy the first desktop panel's background for the lock screen
                        LauncherApplication.requireInstance().workspaceView?.tag.let { tag ->
                            (tag as? Workspace)?.let { workspace ->
                                workspace.desktop.children<Panel>().firstOrNull()
                            }
                        }?.let { panel ->
                            CommonUtils2.writePanelBackground(panel)
                        }
                        withContext(Dispatchers.Main) {
                            onCompleted(false)
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            onCompleted(true)
                        }
                    }
                }
            } catch (e: Exception) {
                // A failed lookup or background write ends up here and is reported the same way as
                // a prohibited result.
                ErrorLogger.log(e)
                withContext(Dispatchers.Main) {
                    onCompleted(true)
                }
            }
        }
    }
}
