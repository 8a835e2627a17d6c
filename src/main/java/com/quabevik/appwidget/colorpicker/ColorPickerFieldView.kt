/*
 * Shows a square of saturation against brightness for one hue and reports the color under the
 * finger. The hue comes from baseColor, which setBaseColor replaces while keeping the current
 * saturation and value. Along x, saturation runs from full at the left edge to none at the right,
 * and along y, brightness runs from full at the top to black at the bottom. setColor splits an
 * outside color into that base hue and a marker position. Touches clamp to the image, build the
 * color, move the marker and tell the listener the color is changing during a drag and changed on
 * release.
 */
package com.quabevik.appwidget.colorpicker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import picker.FieldPreDrawListener
import com.quabevik.aqua.launcher.buzzhome.R

class ColorPickerFieldView : FrameLayout, View.OnTouchListener {
    private var color = 0
    @JvmField var baseColor = 0
    var selectedIndex = -1

    var fieldImage: ImageView? = null
    var fieldBitmap: Bitmap? = null
    var fieldCanvas: Canvas? = null
    var paint: Paint? = null

    var focusView: View? = null
    var focusLayoutParams: FrameLayout.LayoutParams? = null

    private var listener: OnColorChangeListener? = null

    public constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    fun setFocusPosition(x: Int, y: Int) {
        val focusLayoutParams = focusLayoutParams
        if (focusLayoutParams != null) {
            focusLayoutParams.leftMargin = x
            focusLayoutParams.topMargin = y
        }
        val focusView = focusView
        if (focusView != null)
            focusView.requestLayout()
    }

    fun setFocusToColor(color: Int) {
        val field = fieldImage ?: return

        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)

        // Inverse of onTouch: saturation 0.25 on a 200 px field gives a left margin of 200*0.75 =
        // 150, and value 1 gives a top margin of 0.
        setFocusPosition((field.width * (1.0f - hsv[1]) / 1).toInt(), (field.height * (1.0f - hsv[2]) / 1).toInt())
    }

    public override fun onFinishInflate() {
        super.onFinishInflate()

        fieldImage = findViewById(R.id.colorField) as ImageView?

        fieldImage?.viewTreeObserver?.addOnPreDrawListener(FieldPreDrawListener(this))

        // The canvas and paint target this 255 by 255 bitmap, which FIT_XY stretches over the
        // image.
        fieldBitmap = Bitmap.createBitmap(255, 255, Bitmap.Config.ARGB_8888)
        fieldCanvas = Canvas(fieldBitmap!!)
        paint = Paint()

        fieldImage?.setImageBitmap(fieldBitmap)
        fieldImage?.scaleType = ImageView.ScaleType.FIT_XY

        focusView = findViewById(R.id.colorFocus)
        focusLayoutParams = focusView?.layoutParams as? FrameLayout.LayoutParams

        setOnTouchListener(this)

        // Positions the marker once real sizes exist after the first layout, then unregisters.
        fieldImage?.viewTreeObserver?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                fieldImage?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                setFocusToColor(color)
            }
        })
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val field = fieldImage ?: return true

        val width = field.width
        val height = field.height

        var x = event.x.toInt()
        if (x < 0)
            x = 0
        else if (x > width)
            x = width

        var y = event.y.toInt()
        if (y < 0)
            y = 0
        else if (y > height)
            y = height

        val hsv = FloatArray(3)
        Color.colorToHSV(baseColor, hsv)

        // Example: width 200 and x 50 give saturation 150/200 = 0.75, and y 0 gives value 1.
        hsv[1] = (width - x) / width.toFloat()
        hsv[2] = (height - y) / height.toFloat()
        color = Color.HSVToColor(hsv)

        setFocusPosition(x, y)

        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                listener?.onColorChanging(color)
                return true
            }

            MotionEvent.ACTION_UP -> {
                listener?.onColorChanged(color)
                return true
            }
        }
        return true
    }

    public fun getColor(): Int {
        return color
    }

    /**
     * Takes only the hue from the argument, so the current color keeps its saturation and value
     * under the new hue. fieldImage!! means this must run after onFinishInflate.
     */
    public fun setBaseColor(color: Int) {
        val newHsv = FloatArray(3)
        Color.colorToHSV(this.color, newHsv)

        val curHsv = FloatArray(3)
        Color.colorToHSV(color, curHsv)

        newHsv[0] = curHsv[0]
        this.color = Color.HSVToColor(newHsv)

        baseColor = color
        fieldImage!!.invalidate()
    }

    public fun setColor(color: Int) {
        this.color = color

        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // The base is the color's hue at full saturation and value, and setBaseColor then
        // re-derives color from itself with that same hue.
        hsv[1] = 1.0f
        hsv[2] = 1.0f

        setFocusToColor(color)
        setBaseColor(Color.HSVToColor(hsv))
    }

    public fun setListener(listener: OnColorChangeListener) {
        this.listener = listener
    }

    public interface OnColorChangeListener {
        fun onColorChanging(color: Int)
        fun onColorChanged(color: Int)
    }

    companion object {
        val defaultIndex = 0
    }
}
