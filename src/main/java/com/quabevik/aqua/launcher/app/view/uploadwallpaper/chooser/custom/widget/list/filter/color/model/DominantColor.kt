package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.filter.color.model

import android.graphics.Bitmap
import com.quabevik.aqua.launcher.buzzhome.R
import f1.a_2
import f1.b_2
import f1.c_2

/**
 * Each entry pairs a colour resource with its name string; contains() decides whether a bitmap
 * matches the entry.
 */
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
     * A null bitmap never matches. WHITE and BLACK are judged by saturation and lightness; the
     * other entries are judged by a hue bucket. Each call builds a fresh palette.
     */
    fun contains(bitmap: Bitmap?): Boolean {
        if (bitmap == null) return false
        if (this == WHITE) {
            val palette = createPalette(bitmap)
            val hsl: FloatArray? =
                (palette.a(c_2.d)
                    ?: palette.a(c_2.g))?.b()

            // When neither swatch is found, the default of 0 fails the lightness test, so WHITE is
            // false. Example: saturation 0.10 and lightness 0.90 pass both limits.
            return (hsl?.get(1) ?: DEFAULT_FOR_WHITE_RANGE_CHECK) < SATURATION_WHITE_UPPER_LIMIT && (hsl?.get(
                2
            ) ?: DEFAULT_FOR_WHITE_RANGE_CHECK) > LIGHTNESS_WHITE_LOWER_LIMIT
        }
        if (this == BLACK) {
            val palette = createPalette(bitmap)
            val hsl: FloatArray? =
                (palette.a(c_2.i)
                    ?: palette.a(c_2.h))?.b()

            // When neither swatch is found, the default of 1 fails the test, so BLACK is false.
            return (hsl?.get(2) ?: DEFAULT_FOR_BLACK_RANGE_CHECK) < LIGHTNESS_BLACK_UPPER_LIMIT
        }

        // Chromatic colours are picked from the hue of the vibrant swatch
        val hsl: b_2.c_2? = createPalette(bitmap).a(c_2.e)
        // With no swatch, foundColor is BLACK, so every chromatic entry returns false.
        val foundColor: DominantColor = if (hsl != null && hsl.b() != null) {
            val hue = hsl.b()[0]
            // Hue is in degrees and the branches run from high to low, so each bucket relies on
            // the ones above having failed. Above 339 and up to 20 both wrap to RED, and above 20
            // up to 70 is YELLOW. Example: hue 100 gives GREEN.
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
            BLACK
        }

        return this == foundColor
    }

    companion object {
        private const val SATURATION_WHITE_UPPER_LIMIT = 0.18f
        private const val LIGHTNESS_WHITE_LOWER_LIMIT = 0.80f
        private const val LIGHTNESS_BLACK_UPPER_LIMIT = 0.15f

        private const val DEFAULT_FOR_WHITE_RANGE_CHECK = 0f
        private const val DEFAULT_FOR_BLACK_RANGE_CHECK = 1f


        // Builds a palette from the bitmap, scaled down to at most 12544 pixels
        fun createPalette(bitmap: Bitmap?): b_2 {
            // Throws instead of returning an empty palette when the bitmap cannot be read.
            if (bitmap == null || bitmap.isRecycled) {
                throw IllegalArgumentException("Bitmap is not valid")
            }
            val filters: MutableList<b_2.b_3> = ArrayList()
            filters.add(b_2.f)
            val targets: MutableList<c_2> = ArrayList<c_2>()
            targets.add(c_2.d)
            targets.add(c_2.e)
            targets.add(c_2.f)
            targets.add(c_2.g)
            targets.add(c_2.h)
            targets.add(c_2.i)

            var scaledBitmap = bitmap
            // A negative value means no scaling.
            var scaleRatio = -1.0
            val area = bitmap.width * bitmap.height
            if (area > 12544) {
                val maximumArea = 12544.toDouble()
                // Example: 224x224 has an area of 50176, which gives a ratio of 0.5 and a 112x112
                // result. Rounding up can overshoot the limit slightly.
                scaleRatio = Math.sqrt(maximumArea / area.toDouble())
            }

            var swatches: MutableList<b_2.c_2>
            if (scaleRatio > 0) {
                scaledBitmap = Bitmap.createScaledBitmap(
                    bitmap, Math.ceil(bitmap.width * scaleRatio).toInt(),
                    Math.ceil(bitmap.height * scaleRatio).toInt(), false
                )
            }
            val width = scaledBitmap.width
            val height = scaledBitmap.height
            val pixels = IntArray(width * height)
            scaledBitmap.getPixels(pixels, 0, width, 0, 0, width, height)
            val mFilters = if (filters.isEmpty()) null else filters.toTypedArray()
            val quantizer = a_2(pixels, 16, mFilters)
            // Runs only after getPixels has copied the pixels, and only the scaled copy is
            // recycled. The caller's bitmap is left alone.
            if (scaledBitmap != bitmap) {
                scaledBitmap.recycle()
            }
            swatches = quantizer.c
            val palette = b_2(swatches, targets)
            var i = 0
            val count = targets.size
            while (i < count) {
                val target = palette.b[i]
                // Normalize the positive weights of the target
                var weight = 0.0f
                // Positive weights are rescaled to sum to 1, so 1, 2 and 1 become 0.25, 0.5 and
                // 0.25. Non-positive weights stay as they are, and a zero sum skips the division.
                for (i3 in target.c.indices) {
                    if (target.c[i3] > 0.0f) {
                        weight += target.c[i3].toFloat()
                    }
                }
                if (weight != 0.0f) {
                    for (i4 in target.c.indices) {
                        if (target.c[i4] > 0.0f) {
                            var value: Float = target.c[i4] / weight
                            target.c[i4] = value
                        }
                    }
                }
                var max: b_2.c_2? = null
                var maxScore = 0.0f
                val swatchesSize = palette.a.size
                for (i5 in 0 until swatchesSize) {
                    val swatch = palette.a[i5]
                    val swatchHsl = swatch.b()
                    // A swatch qualifies only if its saturation and lightness fall within the
                    // target's bounds and its key is not yet marked in palette.d.
                    if (swatchHsl[1] >= target.a[0] && swatchHsl[1] <= target.a[2] && swatchHsl[2] >= target.b[0] && swatchHsl[2] <= target.b[2] && !palette.d[swatch.d]) {
                        // Falls back to 1 so the population ratio never divides by zero.
                        val populationTarget =
                            if (palette.e != null) palette.e.e
                            else 1

                        var saturationScore = 0f
                        var luminanceScore = 0f
                        var populationScore = 0f

                        if (target.c[0] > 0f) {
                            saturationScore =
                                target.c[0] * (1f - Math.abs(swatchHsl[1] - target.a[1]))
                        }
                        if (target.c[1] > 0f) {
                            luminanceScore =
                                target.c[1] * (1f - Math.abs(swatchHsl[2] - target.b[1]))
                        }
                        if (target.c[2] > 0f) {
                            populationScore =
                                target.c[2] * (swatch.e.toFloat() / populationTarget.toFloat())
                        }
                        // Example: weights of 0.5, 0.5 and 0, with saturation 0.8 against 0.7 and
                        // lightness 0.5 against 0.5, score 0.45 + 0.5 = 0.95.
                        val score = saturationScore + luminanceScore + populationScore
                        // The first qualifying swatch wins even with a score of 0. On a tie, the
                        // earlier swatch is kept.
                        if (max == null || score > maxScore) {
                            max = swatch
                            maxScore = score
                        }
                    }
                }
                // Marking the winner stops later targets from choosing it, so the order of the
                // targets list sets priority.
                if (max != null) {
                    palette.d.append(max.d, true)
                }
                // null is stored when no swatch qualified.
                palette.c[target] = max

                i++
            }
            // Marks are cleared only after every target has been assigned.
            palette.d.clear()

            return palette
        }
    }
}
