/*
 * Loads one screenshot bitmap on the network executor and posts it to a DefaultFenrevioView.
 * execute adds the loader to the caller's queue, stores its FutureTask and then submits that task,
 * and run removes the loader again in a finally block. A result is applied only if the task was
 * not cancelled and the view still holds the same url, so a view given a new url never shows an
 * old image.
 */
package com.quabevik.aqua.launcher.app.brinelor

import com.quabevik.aqua.launcher.app.service.FenrevioScreenshotLoader
import com.quabevik.aqua.launcher.util.LauncherUtils

import android.graphics.Bitmap

import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.common.util.ThreadPoolManager

import java.util.concurrent.Future
import java.util.concurrent.FutureTask

class ScreenshotLoader(val url: String, val fenrevioView: DefaultFenrevioView,
                       val previewWidth: Int, val waitingQueue: MutableCollection<ScreenshotLoader>) : Runnable {
    private val context = fenrevioView.context
    private var screenshot: Bitmap? = null
    private var loadError: Throwable? = null
    private var loadTask: Future<*>? = null

    fun cancelLoad() {
        loadTask?.run { cancel(true) }
    }

    private fun loadScreenshot() {
        if (loadTask?.isCancelled == true || fenrevioView.url != url) return
        try {
            screenshot = FenrevioScreenshotLoader(url, context, previewWidth).screenshotBitmap
        } catch (t: Throwable) {
            loadError = t
        }

        fenrevioView.post(Runnable {
            if (loadTask?.isCancelled != true && fenrevioView.url == url) {
                fenrevioView.setScreenShot(screenshot)
                // A null bitmap, whether from an exception or an empty result, shows the error
                // view, and running out of memory also shows a toast.
                if (screenshot == null) {
                    fenrevioView.showErrorView()
                    if (loadError is OutOfMemoryError) {
                        LauncherUtils.showToast(context.applicationContext, R.string.error_msg_outofmemory)
                    }
                }
            }
        })
    }

    fun execute() {
        waitingQueue.add(this)
        val task = FutureTask(this, null)
        loadTask = task
        ThreadPoolManager.getNetworkExecutor().execute(task)
    }

    override fun run() {
        try {
            loadScreenshot()
        } finally {
            waitingQueue.remove(this)
        }
    }
}
