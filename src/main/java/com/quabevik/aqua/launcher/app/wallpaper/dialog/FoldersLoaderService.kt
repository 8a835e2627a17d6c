/*
 * Loads folder rows on the IO dispatcher and submits them to the RecyclerView's
 * FolderChooserAdapter on the main dispatcher. Each call gets its own scope, and that scope is
 * cancelled when the view detaches from its window, so a closed dialog gets no late update. The
 * detach listener is removed once the job finishes or is cancelled. A null or empty result leaves
 * the list as it was.
 */
package com.quabevik.aqua.launcher.app.wallpaper.dialog

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.wallpaper.folder.FolderChooserSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FoldersLoaderService(
    private val repository: FolderChooserSource,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    operator fun invoke(recyclerView: RecyclerView) {
        val scope = CoroutineScope(mainDispatcher)
        val detachListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = Unit
            override fun onViewDetachedFromWindow(v: View) = scope.cancel()
        }
        recyclerView.addOnAttachStateChangeListener(detachListener)
        scope.launch {
            val items = withContext(ioDispatcher) {
                repository.getFolderRows()
            }
            if (!items.isNullOrEmpty()) {
                (recyclerView.adapter as? FolderChooserAdapter)?.submitList(items.filterNotNull())
                recyclerView.invalidate()
            }
        }.invokeOnCompletion { recyclerView.removeOnAttachStateChangeListener(detachListener) }
    }
}
