/*
 * A card item for an app widget that draws its preview either from a thumbnail URL or from a local
 * drawable, using Glide. loadImage returns a Bitmap synchronously, while attachImage loads into an
 * ImageView asynchronously. Both use the URL whenever it is non-null and non-empty, and otherwise
 * use the drawable.
 */
package jp.co.weltalin.android.kisekae.appwidget.model

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quabevik.appwidget.LauncherAppWidgetProviderInfo
import com.quabevik.appwidget.`object`.WidgetData

class AppWidgetInCard(
    val title: String,
    val widgetUri: String? = null,
    val widgetData: WidgetData? = null,
    val thumbnailUrl: String?,
    val drawable: Drawable?,
    val provider: LauncherAppWidgetProviderInfo
) : CardItem {

    /**
     * An empty string counts as no URL, so "" falls back to the drawable.
     */
    private fun enableToLoadImageFromUrl(): Boolean =
        thumbnailUrl != null && thumbnailUrl.isNotEmpty()

    override fun label(): String = title

    /**
     * submit().get() blocks the calling thread until the load finishes. A failed load comes out of
     * get() as an exception. With no usable URL and a null drawable, the result is null.
     */
    override fun loadImage(requestManager: RequestManager): Bitmap? =
        if (enableToLoadImageFromUrl()) {
            requestManager.asBitmap()
                .load(thumbnailUrl)
                .submit()
                .get()
        } else {
            drawable?.toBitmap()
        }

    override fun attachImage(imageView: ImageView, skipCache: Boolean) {
        // run returns whichever request builder the branch builds, so into is applied once, to
        // either one.
        run {
            if (enableToLoadImageFromUrl()) {
                Glide.with(imageView)
                    .load(thumbnailUrl)
                    .skipMemoryCache(skipCache)
                    .diskCacheStrategy(if (skipCache) DiskCacheStrategy.NONE else DiskCacheStrategy.AUTOMATIC)
            } else {
                Glide.with(imageView)
                    .load(drawable)
                    .skipMemoryCache(skipCache)
                    .diskCacheStrategy(if (skipCache) DiskCacheStrategy.NONE else DiskCacheStrategy.AUTOMATIC)
            }
        }.into(imageView)
    }
}
