package picker

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.ViewTreeObserver
import com.quabevik.appwidget.colorpicker.ColorPickerFieldView

/**
 * Paints the saturation/brightness field of [view] for its base hue before each draw: saturation
 * falls from left to right and brightness from top to bottom, matching ColorPickerFieldView's
 * touch math.
 */
class FieldPreDrawListener(private val view: ColorPickerFieldView) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        val canvas = view.fieldCanvas ?: return true
        val paint = view.paint ?: return true
        val bitmap = view.fieldBitmap ?: return true
        val width = bitmap.width.toFloat()
        val height = bitmap.height.toFloat()

        val hsv = FloatArray(3)
        Color.colorToHSV(view.baseColor, hsv)
        hsv[1] = 1.0f
        hsv[2] = 1.0f
        val hue = Color.HSVToColor(hsv)

        paint.shader = LinearGradient(0f, 0f, width, 0f, hue, Color.WHITE, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, width, height, paint)
        paint.shader = LinearGradient(0f, 0f, 0f, height, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, width, height, paint)
        paint.shader = null
        return true
    }
}
