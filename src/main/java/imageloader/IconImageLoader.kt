package imageloader

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.quabevik.aqua.launcher.model.ImageData
import java.io.File

/**
 * Shows stored icon images (their thumbnail file, else the image file) in image views, through
 * Glide's shared cache.
 */
class IconImageLoader {
    fun load(imageData: ImageData, imageView: ImageView) {
        val path = imageData.thumb ?: imageData.data
        if (path == null) {
            imageView.setImageDrawable(null)
            return
        }
        Glide.with(imageView).load(File(path)).into(imageView)
    }

    /** Frees the images kept in memory. */
    fun clearCache(context: Context) {
        Glide.get(context).clearMemory()
    }
}
