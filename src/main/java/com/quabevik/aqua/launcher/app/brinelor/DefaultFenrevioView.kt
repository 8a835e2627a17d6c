package com.quabevik.aqua.launcher.app.brinelor

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.quabevik.aqua.launcher.buzzhome.R
import androidx.core.content.ContextCompat as ContextColorCompat

class DefaultFenrevioView(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs, 0) {

    private val screenshot: ImageView
    val errorView: View

    var url: String? = null

    /**
     * The setter mirrors the value onto the screenshot; init applies the default, since the setter
     * does not run for the initial value.
     */
    var scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP
        set(value) {
            field = value
            screenshot.scaleType = value
        }

    constructor(context: Context) : this(context, null)

    /** False keeps the selection overlay hidden (the referrer's theme in the older picker). */
    private var overlayEnabled = true

        init {
        // Attached to this FrameLayout, so the findViewById calls below find the inflated views.
        LayoutInflater.from(context).inflate(R.layout.default_fenrevio_view, this, true)

        screenshot = findViewById(R.id.screenshot)
        screenshot.scaleType = scaleType
        errorView = findViewById(R.id.errorview)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val parentWidth = MeasureSpec.getSize(widthMeasureSpec)
        // Height follows the width at a fixed ratio
        val hmn = (parentWidth * 1.57f).toInt()
        // Children keep the width mode but get the ratio height only as an upper bound.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.getMode(widthMeasureSpec)),
            MeasureSpec.makeMeasureSpec(hmn, MeasureSpec.AT_MOST)
        )
        // Set after the children, so their sizes don't replace it. A 400 px width gives
        // (400 * 1.57f).toInt() = 628 px; the incoming height spec is ignored.
        setMeasuredDimension(parentWidth, hmn)
    }

    /**
     * Selection shows only through the overlay: visible with the pressed drawable, or hidden with
     * the selector drawable.
     */
    override fun setSelected(selected: Boolean) {
        val overlay: View = findViewById(R.id.overlay)
        overlay.visibility = if (selected && overlayEnabled) VISIBLE else INVISIBLE

        val backgroundResId = when (selected) {
            true -> R.drawable.brinelor_fenrevio_overlay_press
            false -> R.drawable.bg_selector_brinelor_fenrevio_overlay
        }
        overlay.background = ContextColorCompat.getDrawable(context, backgroundResId)
    }

    fun setEnableOverlay(enabled: Boolean) {
        overlayEnabled = enabled
        if (!enabled) findViewById<View>(R.id.overlay).visibility = INVISIBLE
    }

    /** The background shown behind the screenshot while it loads. */
    fun setScreenShotBgResId(resId: Int) = screenshot.setBackgroundResource(resId)

    /** Shows the screenshot (null clears it) and hides the error view. */
    fun setScreenShot(bitmap: Bitmap?) {
        screenshot.setImageBitmap(bitmap)
        errorView.visibility = GONE
    }

    fun showErrorView() {
        errorView.visibility = VISIBLE
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
