/*
 * Turns an OkHttp response into a bitmap for an ImageView and posts every view change through the
 * dispatcher. A missing body, undecodable data or a failed call hides the view.
 */
package jp.co.weltalin.android.kisekae.referral

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import logging.ErrorLogger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class BitmapCallback(
    private val dispatcher: MainThreadDispatcher,
    private val imageView: ImageView
) : Callback {

    override fun onResponse(call: Call, response: Response) {
        // Decodes on the calling thread and closes the stream afterwards; a null body or data that
        // BitmapFactory cannot decode yields null.
        val bitmap = response.body?.source()?.inputStream()?.use { stream ->
            BitmapFactory.decodeStream(stream)
        }

        if (bitmap == null) {
            dispatcher.poster(Runnable { imageView.visibility = View.GONE })
            return
        }

        dispatcher.poster(Runnable { imageView.setImageBitmap(bitmap) })
    }

    override fun onFailure(call: Call, e: IOException) {
        dispatcher.poster(Runnable { imageView.visibility = View.GONE })
        ErrorLogger.logError(e)
    }

}
