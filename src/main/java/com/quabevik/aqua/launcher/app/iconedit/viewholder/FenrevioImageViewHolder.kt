/*
 * Shows a bitmap in iconView, center-cropped to the view's aspect ratio, or shows an error icon or
 * nothing when no bitmap is given. If iconView has no settled size yet, the crop is handed to a
 * CropBitmapLayoutListener, which repeats the same arithmetic after layout. bindImageData fills a
 * second image view through a ThumbnailLoader and toggles a marker.
 */
package com.quabevik.aqua.launcher.app.iconedit.viewholder

import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.iconedit.service.ImageFenrevioLoader
import com.quabevik.aqua.launcher.app.iconedit.util.ThumbnailLoader
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.ImageData

class FenrevioImageViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
    val iconView: ImageView = rootView.findViewById(R.id.edit_icon_fenrevio_thumb)
    /**
     * Captured at construction so a bitmap bind can undo the CENTER_INSIDE set by error mode when
     * the holder is reused.
     */
    private val defaultScaleType: ImageView.ScaleType = iconView.scaleType
    val previewTop: FrameLayout = rootView.findViewById(R.id.icon_preview_top)
    val previewBottom: FrameLayout = rootView.findViewById(R.id.icon_preview_bottom)
    var imageLoader: ImageFenrevioLoader? = null

    fun bindBitmap(bitmap: Bitmap?, errorViewMode: Boolean) {
        if (bitmap != null) {
            iconView.scaleType = defaultScaleType
            // The view's width and height are read as final only when it has been laid out and no
            // new layout is pending. Otherwise they could be zero or stale.
            if (ViewCompat.isLaidOut(iconView) && !iconView.isLayoutRequested()) {
                var croppedBitmap: Bitmap = bitmap
                val viewRatio = iconView.width.toFloat() / iconView.height
                val bitmapRatio = bitmap.width.toFloat() / bitmap.height

                // The same center-crop as CropBitmapLayoutListener: a 300x100 bitmap in a 100x100
                // view keeps a 100x100 region starting at x=100.
                if (bitmapRatio > viewRatio) {
                    croppedBitmap = Bitmap.createBitmap(bitmap, (bitmap.width - (bitmap.height * iconView.width) / iconView.height) / 2,
                            0, (bitmap.height * iconView.width) / iconView.height, bitmap.height)
                } else if (bitmapRatio < viewRatio) {
                    croppedBitmap = Bitmap.createBitmap(bitmap, 0,
                            (bitmap.height - (bitmap.width * iconView.height) / iconView.width) / 2,
                            bitmap.width, (bitmap.width * iconView.height) / iconView.width)
                }

                iconView.setImageBitmap(croppedBitmap)
            } else {
                var imageViewHolder = iconView

                // The listener crops using iconView's size at its next layout change and then
                // removes itself.
                imageViewHolder.addOnLayoutChangeListener(CropBitmapLayoutListener(this, bitmap))
            }
        } else if (errorViewMode) {
            // Error mode applies only when the bitmap is null. CENTER_INSIDE keeps the error
            // drawable unscaled-up and whole.
            iconView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            iconView.setImageResource(R.drawable.fenrevio_errorview_icon)
        } else {
            // A null bitmap outside error mode clears whatever image a reused holder was showing.
            iconView.setImageBitmap(null)
        }
    }

    /**
     * Loads into edit_icon_fenrevio_image, a different view from iconView. The marker is visible
     * only for prohibited images.
     */
    fun bindImageData(itemView: View, imageData: ImageData) {
        // A new ThumbnailLoader is built on every call. requireInstance needs the application
        // helper to exist already.
        val thumnailLoader = ThumbnailLoader(LauncherApplication.HomeSettingsHelper.requireInstance().iconManager)
        val imageView = itemView.findViewById<ImageView>(R.id.edit_icon_fenrevio_image)
        val copyrightProtectMaker: ImageView = itemView.findViewById(R.id.edit_icon_fenrevio_copyright_protect_marker)

        thumnailLoader.load(imageData, imageView)

        // Both branches set the visibility explicitly, so a reused row never keeps the previous
        // item's marker state.
        if (imageData.isProhibited) copyrightProtectMaker.visibility = View.VISIBLE else copyrightProtectMaker.visibility = View.GONE
    }
}
