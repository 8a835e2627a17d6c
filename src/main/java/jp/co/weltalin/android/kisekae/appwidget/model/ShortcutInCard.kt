/*
 * A card item for an app shortcut that keeps the app name and ResolveInfo alongside the label and
 * image sources. Image handling follows AppWidgetInCard: a non-empty thumbnail URL is preferred
 * over the drawable.
 */
package jp.co.weltalin.android.kisekae.appwidget.model

import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * As a data class, equality compares all five properties, including the Drawable and ResolveInfo
 * through their own equals.
 */
data class ShortcutInCard(
    val appName: String,
    val title: String,
    val thumbnailUrl: String?,
    val drawable: Drawable?,
    val resolveInfo: ResolveInfo
) : CardItem {

    private fun enableToLoadImageFromUrl(): Boolean =
        thumbnailUrl != null && thumbnailUrl.isNotEmpty()

    override fun label(): String = title

    /**
     * Blocks until the URL load finishes; with no usable URL it converts the drawable, or returns
     * null if there is none.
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

    /**
     * Unlike AppWidgetInCard, skipCache only skips the memory cache; the disk cache strategy is
     * left at Glide's default.
     */
    override fun attachImage(imageView: ImageView, skipCache: Boolean) {
        run {
            if (enableToLoadImageFromUrl()) {
                Glide.with(imageView)
                    .load(thumbnailUrl)
                    .skipMemoryCache(skipCache)
            } else {
                Glide.with(imageView)
                    .load(drawable)
                    .skipMemoryCache(skipCache)
            }
        }.into(imageView)
    }
}
