package app.common.launcher.core.home.iconload

import android.content.Context
import app.customtabs.service.IconStyleSyncTask
import app.workspaceedit.listeners.EditMenuItem
import com.quabevik.aqua.launcher.app.iconloader.DispatchRunnable

/** The icon-style list load (IconStyleSyncTask) with typed callbacks: the styles, a network error, an icon fetched. */
class IconLoader(context: Context, onLoaded: (List<EditMenuItem>) -> Unit, onError: () -> Unit, onIconLoaded: () -> Unit) {
    @Suppress("UNCHECKED_CAST")
    val task = IconStyleSyncTask(context, { result: Any? -> onLoaded(result as List<EditMenuItem>) }, onError, onIconLoaded)
}

/** Runs the load: a sync with the server when [sync], else the cached styles. */
class IconLoadTask(loader: IconLoader, sync: Boolean) : Runnable by DispatchRunnable(sync, loader.task)
