/*
 * Connects a ColorSelectorView to any ColorSelectable. A preview opens the ImageHelper color
 * picker, seeded with the view's current color and opacity plus the previewed color. A pick from
 * that picker sets both color and opacity, while a direct change sets only the color. When the
 * fragment's activity is not a WidgetPicker, a preview does nothing.
 */
package com.quabevik.appwidget

import app.widget.WidgetPicker
import com.quabevik.appwidget.view.ColorSelectable
import com.quabevik.appwidget.view.ColorSelectorView

class ViewColorListener(private val colorView: ColorSelectable, private val fragment: EditFragment) : ColorSelectorView.OnColorChangeListener {

    override fun onColorPreview(color: Int) {
        val widgetPicker = fragment.activity as? WidgetPicker ?: return
        ImageHelper.pickColor(
            fragment.activity, widgetPicker,
            colorView.color, colorView.opacity, color,
            ViewOpacityCallback(colorView)
        )
    }

    override fun onColorChanged(view: ColorSelectorView, color: Int) {
        colorView.setColor(color)
    }

    private class ViewOpacityCallback(private val colorView: ColorSelectable): ImageHelper.ColorCallback {
        override fun onColorPicked(color: Int, opacity: Int) {
            colorView.setColor(color)
            colorView.opacity = opacity
        }
    }
}
