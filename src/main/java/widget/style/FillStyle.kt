/*
 * Contract for a fill held as both an integer color and a bitmap.
 */
package widget.style

import android.graphics.Bitmap

interface FillStyle {
    var color: Int
    var bitmap: Bitmap
}
