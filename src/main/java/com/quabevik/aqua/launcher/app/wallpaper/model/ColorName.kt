/*
 * Twelve label color constants, each carrying a lowercase string value that
 * LabelColorPickerAdapter pairs with a swatch.
 */
package com.quabevik.aqua.launcher.app.wallpaper.model

enum class ColorName(val value: String) {
    RED("red"),
    ORANGE("orange"),
    YELLOW("yellow"),
    YELLOW_GREEN("yellowgreen"),
    GREEN("green"),
    EMERALD("emerald"),
    LIGHT_BLUE("lightblue"),
    BLUE("blue"),
    PURPLE("purple"),
    PINK("pink"),
    BLACK("black"),
    WHITE("white")
}
