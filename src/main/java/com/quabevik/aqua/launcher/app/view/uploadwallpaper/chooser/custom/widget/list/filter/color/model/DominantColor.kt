/*
 * Sorts a bitmap into seven colour buckets by asking the AndroidX Palette library for swatches and
 * testing their HSL values. Each entry holds a colour resource id and a string resource id. White
 * and black are judged by the saturation and lightness of light or dark swatches, and the other
 * five by the hue of the vibrant swatch. contains builds a fresh palette on every call, so testing
 * one bitmap against all entries builds seven palettes. One bitmap can match several entries.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.filter.color.model

import android.graphics.Bitmap
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target
import com.quabevik.aqua.launcher.buzzhome.R

enum class DominantColor(val color: Int, val colorNameId: Int) {
    RED(
        color = R.color.widget_filter_red,
        colorNameId = R.string.color_red
    ),
    YELLOW(
        color = R.color.widget_filter_yellow,
        colorNameId = R.string.color_yellow
    ),
    GREEN(
        color = R.color.widget_filter_green,
        colorNameId = R.string.color_green
    ),
    BLUE(
        color = R.color.widget_filter_blue,
        colorNameId = R.string.color_blue
    ),
    PURPLE(
        color = R.color.widget_filter_purple,
        colorNameId = R.string.color_purple
    ),
    WHITE(
        color = R.color.white,
        colorNameId = R.string.color_white
    ),
    BLACK(
        color = R.color.widget_filter_black,
        colorNameId = R.string.color_black
    );

    /**
     * A null bitmap gives false, but a recycled bitmap makes createPalette throw
     * IllegalArgumentException out of this call.
     */
    fun contains(bitmap: Bitmap?): Boolean {
        if (bitmap == null) return false
        if (this == WHITE) {
            val palette = createPalette(bitmap)
            val hsl: FloatArray? =
                (palette.getSwatchForTarget(Target.LIGHT_VIBRANT)
                    ?: palette.getSwatchForTarget(Target.LIGHT_MUTED))?.hsl

            // White needs saturation below 0.18 and lightness above 0.80. For example, HSL (210,
            // 0.10, 0.92) passes. With neither light swatch, the 0 fallback fails the lightness
            // test.
            return (hsl?.get(1) ?: DEFAULT_FOR_WHITE_RANGE_CHECK) < SATURATION_WHITE_UPPER_LIMIT && (hsl?.get(
                2
            ) ?: DEFAULT_FOR_WHITE_RANGE_CHECK) > LIGHTNESS_WHITE_LOWER_LIMIT
        }
        if (this == BLACK) {
            val palette = createPalette(bitmap)
            val hsl: FloatArray? =
                (palette.getSwatchForTarget(Target.DARK_MUTED)
                    ?: palette.getSwatchForTarget(Target.MUTED))?.hsl

            // Black needs lightness below 0.15. With no dark-muted or muted swatch, the fallback 1
            // fails the test.
            return (hsl?.get(2) ?: DEFAULT_FOR_BLACK_RANGE_CHECK) < LIGHTNESS_BLACK_UPPER_LIMIT
        }

        // Chromatic colours are picked from the hue of the vibrant swatch
        val hsl: Palette.Swatch? = createPalette(bitmap).getSwatchForTarget(Target.VIBRANT)
        val foundColor: DominantColor = if (hsl != null && hsl.hsl != null) {
            val hue = hsl.hsl[0]
            // Hue is in degrees and tested from the top down: above 339 is RED, above 265 PURPLE,
            // above 150 BLUE, above 70 GREEN, above 20 YELLOW, and anything lower is RED again.
            // For example, hue 200 gives BLUE and hue 15 gives the final RED.
            when {
                hue > 339 -> {
                    RED
                }

                hue > 265 -> {
                    PURPLE
                }

                hue > 150 -> {
                    BLUE
                }

                hue > 70 -> {
                    GREEN
                }

                hue > 20 -> {
                    YELLOW
                }

                else -> {
                    RED
                }
            }
        } else {
            // This branch runs only for the five hue entries, because WHITE and BLACK returned
            // above, so BLACK never equals this and a missing vibrant swatch makes contains return
            // false.
            BLACK
        }

        return this == foundColor
    }

    companion object {
        private const val SATURATION_WHITE_UPPER_LIMIT = 0.18f
        private const val LIGHTNESS_WHITE_LOWER_LIMIT = 0.80f
        private const val LIGHTNESS_BLACK_UPPER_LIMIT = 0.15f

        /**
         * These fallbacks apply when no swatch is found: 0 fails the white lightness test and 1
         * fails the black test.
         */
        private const val DEFAULT_FOR_WHITE_RANGE_CHECK = 0f
        private const val DEFAULT_FOR_BLACK_RANGE_CHECK = 1f


        // Builds a palette from the bitmap, scaled down to at most 12544 pixels
        fun createPalette(bitmap: Bitmap?): Palette {
            if (bitmap == null || bitmap.isRecycled) {
                throw IllegalArgumentException("Bitmap is not valid")
            }
            // The builder's defaults: 16 colours, the default filter, the six vibrant/muted
            // targets, and a scaled copy of at most 12544 pixels (the caller's bitmap is left alone).
            return Palette.Builder(bitmap).maximumColorCount(16).resizeBitmapArea(12544).generate()
        }
    }
}
