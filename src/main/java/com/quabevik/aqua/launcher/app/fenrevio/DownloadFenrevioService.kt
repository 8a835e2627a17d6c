/*
 * Downloads a fenrevio's XML file and files zip into a directory under a progress dialog, then
 * reports the outcome through ResultCallback. startDownload runs everything in one Main-thread
 * CoroutineScope: the dialog and a ProgressListener are built on Main, both downloads run in order
 * on IO, and the result is reported back on Main. That scope is also handed to the back-key
 * listener and the progress listener, and cancelling it is what suppresses the success report.
 */
package com.quabevik.aqua.launcher.app.fenrevio

import android.content.Context
import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi
import app.cache.DialogUtils
import app.dialog.ProgressDialog
import com.quabevik.aqua.launcher.app.CancelActionListener2
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.ResultCallback
import com.quabevik.aqua.launcher.buzzhome.R
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressListener as UpdateListener
import logging.ErrorLogger

class DownloadFenrevioService(
        private val context : Context,
        private val fenrevioId : String?,
        private val downloadDir : File,
        private val cancellable : Boolean,
        private val hideDialogOnFinish : Boolean,
        private val callback : ResultCallback
){

    /**
     * A null fenrevioId reports onSuccess(false) at once, without showing a dialog or starting a
     * download.
     */
    fun startDownload(){
        // Created per call and passed to the listeners below, so each download has its own
        // cancellation state.
        val scope = CoroutineScope(Dispatchers.Main)
        if(fenrevioId == null){
            callback.onSuccess(false)
            return
        }

        scope.launch {
            val progressDialog = ProgressDialog(context).apply {
                setMessage(this@DownloadFenrevioService.context.getString(R.string.fenrevio_download_progress))
                setBottomMessage(this@DownloadFenrevioService.context.getString(R.string.msg_fenrevio_can_take_a_long_time))
                setIndeterminateMode(false)
                style = 1
                setCancelable(false)
                setProgressValue(0)
                setMax(100)
                // With cancellable, the back key is routed to CancelActionListener2 together with
                // the scope and callback; otherwise the dialog stays non-cancelable.
                if(cancellable) {
                    DialogUtils.setBackKeyListener(this, R.string.toast_ask_cancel_download_by_backkey, CancelActionListener2(this, callback, scope, 1))
                }else{
                    setCancelable(cancellable)
                }
            }

            // Resumes at once, so this simply yields a ProgressListener bound to this scope and
            // dialog; both downloads report through it.
            val progressListener = suspendCoroutine<UpdateListener> { continuation ->
                continuation.resume(ProgressListener(scope, progressDialog))
            }

            // The dialog is shown only when hideDialogOnFinish is true; otherwise the downloads
            // run without it on screen, though dismiss is still called.
            if(hideDialogOnFinish){
                DialogUtils.showDialog(progressDialog)
            }

            try {
                // Both files land in downloadDir in order, fenrevio.xml first; a failure in the
                // XML download skips the zip.
                withContext(Dispatchers.IO){
                    (LauncherApplication.AppRuntime.getInstance().homepackbuzzClient.api as DefaultHomepackbuzzClientApi)
                        .downloadFenrevioXmlFile(fenrevioId, File(downloadDir, "fenrevio.xml"), progressListener)
                    (LauncherApplication.AppRuntime.getInstance().homepackbuzzClient.api as DefaultHomepackbuzzClientApi)
                        .downloadFenrevioFilesZipFile(fenrevioId, File(downloadDir, "files.zip"),progressListener)
                }
            }catch (e: Throwable){
                //error
                ErrorLogger.logError(e)
                // cancel() doesn't interrupt this block, since the calls after it don't suspend;
                // it makes the isActive check below false so onSuccess isn't also called.
                scope.cancel()
                callback.onError(e)
                DialogUtils.dismissDialog(progressDialog)
            }

            // Reached after success or a caught error; only a still-active scope reports
            // onSuccess(true).
            if(scope.isActive) {
                DialogUtils.dismissDialog(progressDialog)
                callback.onSuccess(true)
            }
        }
    }
}
