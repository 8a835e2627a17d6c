/*
 * Draws a horizontal hue strip and reports the fully saturated, full-brightness hue under the
 * user's finger. onFinishInflate builds a gradient bitmap one pixel high, stretches it over the
 * strip, and places a marker once layout gives real widths; setColor moves the marker to an
 * outside color's hue. Touches clamp x to the strip, map it to a hue and move the marker. The
 * listener is then told the color is changing while down or moving, and changed on release.
 */
package com.quabevik.appwidget.colorpicker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import com.quabevik.aqua.launcher.buzzhome.R

public class ColorPickerBarView : FrameLayout, View.OnTouchListener {
    var colorBarImage: ImageView? = null
    var gradientBitmap: Bitmap? = null
    /**
     * Holds whatever setColor was given, or the last hue picked by touch.
     */
    private var color = defaultColor
    var focusView: View? = null
    var focusLayoutParams: FrameLayout.LayoutParams? = null

    private var listener: OnColorChangeListener? = null

    public constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    /**
     * Only the left margin changes, and requestLayout makes the marker move on the next layout
     * pass.
     */
    private fun setFocusLeft(left: Int) {
        val layoutParams = focusLayoutParams
        if (layoutParams != null)
            layoutParams.leftMargin = left
        val focusView = focusView
        if (focusView != null)
            focusView.requestLayout()
    }

    /**
     * Maps hue 0-360 onto the strip width minus the marker width, which keeps the marker inside:
     * hue 180 on a 360 px strip with a 20 px marker gives 180*340/360 = 170. Before layout both
     * widths are 0, so the marker lands at 0.
     */
    fun setFocusToColor(color: Int) {
        val colorBar = colorBarImage ?: return
        val focus = focusView ?: return

        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)

        setFocusLeft((hsv[0] * (colorBar.width - focus.width) / 360).toInt())
    }

    public override fun onFinishInflate() {
        super.onFinishInflate()

        colorBarImage = findViewById(R.id.colorBar) as ImageView?
        gradientBitmap = Bitmap.createBitmap(255, 1, Bitmap.Config.ARGB_8888)

        val hsv = FloatArray(3)
        hsv[1] = 1.0f
        hsv[2] = 1.0f

        for (i in 0..255 - 1)
        {
            // Integer math spreads hue over 255 pixels so pixel 0 is 0 and pixel 254 is 360; pixel
            // 127 gives 127*360/254 = 180.
            hsv[0] = (i * 360 / 254).toFloat()
            gradientBitmap?.setPixel(i, 0, Color.HSVToColor(hsv))
        }

        colorBarImage?.setImageBitmap(gradientBitmap)
        colorBarImage?.scaleType = ImageView.ScaleType.FIT_XY

        focusView = findViewById(R.id.colorFocus)
        focusLayoutParams = focusView?.layoutParams as? FrameLayout.LayoutParams

        this.setOnTouchListener(this)

        // Widths are 0 until layout, so the marker is placed once on the first global layout and
        // the listener is then removed.
        colorBarImage?.viewTreeObserver?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                colorBarImage?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                setFocusToColor(color)
            }
        })
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val colorBar = colorBarImage ?: return true

        val x = event.x
        val colorBarWidth = colorBar.width

        var validX = x.toInt()
        if (validX < 0)
            validX = 0
        else if (validX > colorBarWidth)
            validX = colorBarWidth

        val hsv = FloatArray(3)
        // Integer division: on a 300 px bar, x 150 gives hue 180.
        hsv[0] = (validX * 360 / colorBarWidth).toFloat()
        hsv[1] = 1.0f
        hsv[2] = 1.0f

        color = Color.HSVToColor(hsv)

        setFocusLeft(validX)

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
        // Other actions, such as cancel, still update the color and marker but notify no one, and
        // always returning true keeps the gesture coming to this view.
        return true
    }

    public fun getColor(): Int {
        return color
    }

    public fun setColor(color: Int) {
        this.color = color
        setFocusToColor(color)
    }

    public fun setListener(listener: OnColorChangeListener) {
        this.listener = listener
    }

    public interface OnColorChangeListener {
        fun onColorChanging(color: Int)
        fun onColorChanged(color: Int)
    }

    companion object {
        val defaultColor =  -0x1000000
    }
}
