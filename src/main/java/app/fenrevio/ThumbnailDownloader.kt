package app.fenrevio

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide

/**
 * Fetches the image at url as a bitmap that fits in size x size. fetch blocks, so it must run off
 * the main thread; a failed load throws.
 */
class ThumbnailDownloader(private val context: Context, private val url: String, private val size: Int) {

    fun fetch(): Bitmap? {
        return Glide.with(context).asBitmap().load(url).submit(size, size).get()
    }
}
