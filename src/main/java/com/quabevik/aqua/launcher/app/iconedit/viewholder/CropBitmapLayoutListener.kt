/*
 * Center-crops a bitmap to the aspect ratio of a holder's iconView after that view has been laid
 * out, then shows the result in it.
 */
package com.quabevik.aqua.launcher.app.iconedit.viewholder

import android.graphics.Bitmap
import android.view.View

class CropBitmapLayoutListener(
        private val fenrevioHolder: FenrevioImageViewHolder,
        private val bitmap: Bitmap
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
            view: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
    ) {
        // Detaching on the first layout change means the crop runs only once, even if the view is
        // laid out again later.
        view.removeOnLayoutChangeListener(this)
        var croppedBitmap: Bitmap = bitmap
        val viewRatio = fenrevioHolder.iconView.width.toFloat() / fenrevioHolder.iconView.height
        val bitmapRatio = bitmap.width.toFloat() / bitmap.height

        // A wider bitmap keeps its full height and a centered strip of width
        // height*viewWidth/viewHeight in integer math: a 400x200 bitmap in a 100x100 view gives
        // width 200 at x=100. A taller bitmap is cut vertically the same way. Equal ratios keep
        // the original bitmap.
        if (bitmapRatio > viewRatio) {
            croppedBitmap = Bitmap.createBitmap(bitmap, (bitmap.width - (bitmap.height * fenrevioHolder.iconView.width) / fenrevioHolder.iconView.height) / 2,
                    0, (bitmap.height * fenrevioHolder.iconView.width) / fenrevioHolder.iconView.height, bitmap.height)
        } else if (bitmapRatio < viewRatio) {
            croppedBitmap = Bitmap.createBitmap(bitmap, 0,
                    (bitmap.height - (bitmap.width * fenrevioHolder.iconView.height) / fenrevioHolder.iconView.width) / 2,
                    bitmap.width, (bitmap.width * fenrevioHolder.iconView.height) / fenrevioHolder.iconView.width)
        }

        fenrevioHolder.iconView.setImageBitmap(croppedBitmap)
    }
}
