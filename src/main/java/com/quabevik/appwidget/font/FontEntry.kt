/*
 * Pairs a display name with a Typeface; toString returns just the name.
 */
package com.quabevik.appwidget.font

import android.graphics.Typeface

class FontEntry(@JvmField val name: String, @JvmField val typeface: Typeface) {
    override fun toString(): String = name
}
