/*
 * Forwards download progress to a ProgressDialog on the main thread, dropping updates once the
 * owning scope is cancelled.
 */
package com.quabevik.aqua.launcher.app.fenrevio

import app.dialog.ProgressDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressListener as UpdateListener

class ProgressListener(private val scope: CoroutineScope, private val dialog: ProgressDialog) : UpdateListener {
    override fun onProgressUpdate(progress: Long, max: Long) {
        // Each update launches on a fresh Main scope, so it may be called from an IO worker; the
        // isActive check runs at delivery time, so updates queued before cancellation are still
        // dropped.
        CoroutineScope(Dispatchers.Main).launch {
            if(scope.isActive){
                dialog.updateProgress(progress, max)
            }
        }
    }
}
