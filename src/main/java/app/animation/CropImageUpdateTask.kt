/*
 * Puts a decoded frame bitmap on a CropView and reposts the view's frame task while the same
 * playback request is still running.
 */
package app.animation

import android.graphics.Bitmap
import com.quabevik.aqua.launcher.app.animicon.CropView
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable

internal class CropImageUpdateTask(
    val view: CropView,
    val bitmap: Bitmap,
    val requestId: Int,
    val delayMillis: Int,
    val startTime: Long,
) : Runnable {
    override fun run() {
        val drawable = view.image

        if (drawable is ScaledBitmapDrawable) {
            drawable.setBitmap(bitmap)
            view.setImage(view.image)
        } else {
            view.setImage(
                ScaledBitmapDrawable(bitmap),
            )
        }
        // Stops when playback has stopped or a frame task with another index has replaced this
        // request.
        if (!view.frameRunning || view.frameTask == null || view.frameTask!!.index != requestId) return

        // Waits only for the rest of the frame time, e.g. 100 ms minus 35 ms elapsed gives 65; 10
        // ms or less, overruns included, posts at once.
        var delay = delayMillis - (System.currentTimeMillis() - startTime).toInt()
        if (delay <= 10) delay = 0
        view.frameTask?.let { view.postDelayed(it, delay.toLong()) }
    }
}
