/*
 * The contract for anything shown in a card: a text label, a Bitmap loaded through a Glide
 * RequestManager that may be null, and binding the image into an ImageView with a flag to skip
 * caching.
 */
package jp.co.weltalin.android.kisekae.appwidget.model

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.RequestManager
import java.io.Serializable

interface CardItem : Serializable {

    fun label(): String

    fun loadImage(requestManager: RequestManager): Bitmap?

    fun attachImage(imageView: ImageView, skipCache: Boolean)
}
