/*
 * Inflates the theme preview layout and wires its cancel and OK buttons to the listener's onStart
 * and onFinish. It builds a ThemePreviewApplierService over the preview and background views, then
 * records their y positions in the applier after layout.
 */
package com.quabevik.aqua.launcher.app.brinelor.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.quabevik.aqua.launcher.app.brinelor.service.ThemePreviewApplierService
import com.quabevik.aqua.launcher.buzzhome.R

class ThemePreviewView : ConstraintLayout {

    val applier: ThemePreviewApplierService

    @JvmField
    var listener: TutorialStepListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        inflateLayout()

        // The listener is read at click time, so a listener set after construction still receives
        // the clicks. With no listener, clicks do nothing.
        findViewById<View>(R.id.fenrevio_preview_cancel).setOnClickListener { listener?.onStart() }
        findViewById<View>(R.id.fenrevio_preview_ok).setOnClickListener { listener?.onFinish() }

        // This is built after inflation because findViewById needs the inflated views.
        applier = ThemePreviewApplierService(
            fenrevioView = findViewById(R.id.theme_preview_view),
            backgroundView = findViewById(R.id.theme_background)
        )
    }

    private fun inflateLayout() {
        inflate(context, R.layout.view_theme_preview, this)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Records the views' positions only while none has been recorded yet.
        if (applier.backgroundY == 0f && applier.previewY == 0f) {
            // If both views sit at y 0, the check stays true, and the positions are read again on
            // every layout.
            applier.backgroundY = applier.backgroundView.y
            applier.previewY = applier.fenrevioView.y
        }
    }

    fun setTitleId(@StringRes id: Int) {
        (findViewById<View>(R.id.title) as TextView).setText(id)
    }

    fun setCancelButtonTextId(@StringRes id: Int) {
        (findViewById<View>(R.id.fenrevio_preview_cancel) as TextView).setText(id)
    }

    fun setListener(listener: TutorialStepListener) {
        this.listener = listener
    }

    companion object
}
