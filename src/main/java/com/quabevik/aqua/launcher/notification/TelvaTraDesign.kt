/*
 * Each constant passes ten arguments by position, in constructor order. None passes layoutRes, so
 * all seven use notification_quick_tool. Every argument is an Int resource id, so two swapped
 * arguments still compile and show up only as wrong colors. In each constant, thumbnail and
 * background name the same color resource.
 */
package com.quabevik.aqua.launcher.notification

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import com.quabevik.aqua.launcher.buzzhome.R

/**
 * The designs of the quick-tool (TelvaTra) notification. [id] is what QUICK_TOOL_DESIGN stores.
 * BASIC shows the layout's own colors; the others recolor its views (TelvaTraHelper). Backgrounds
 * and thumbnails are color resources drawn as plain color drawables.
 */
enum class TelvaTraDesign(
    val id: String,
    @StringRes val label: Int,
    @DrawableRes val thumbnail: Int,
    @DrawableRes val background: Int,
    @ColorRes val searchIconColor: Int,
    @ColorRes val iconAndTextColor: Int,
    @ColorRes val searchBackgroundColor: Int,
    @ColorRes val searchBorderColor: Int,
    @ColorRes val searchPlaceholderColor: Int,
    @DrawableRes val settingBackgroundColor: Int,
    @LayoutRes val layoutRes: Int = R.layout.notification_quick_tool,
) {
    /**
     * Reading the arguments by position for BLUE_SKY: searchIconColor is blue_1f79ff,
     * iconAndTextColor and searchBackgroundColor are white, searchBorderColor is white_ccffffff,
     * searchPlaceholderColor is gray_8a8a8a, and settingBackgroundColor is blue_418cc7.
     */
    BLUE_SKY("blue_sky", R.string.quick_tool_design_blue_sky, R.color.blue_8ac6ed, R.color.blue_8ac6ed,
        R.color.blue_1f79ff, R.color.white, R.color.white, R.color.white_ccffffff, R.color.gray_8a8a8a, R.color.blue_418cc7),
    /**
     * The only design whose search background is a black resource (black_7f000000). It pairs that
     * background with white icons and text and a white_26ffffff border.
     */
    NIGHT_SKY("night_sky", R.string.quick_tool_design_night_sky, R.color.gray_3d3d3d, R.color.gray_3d3d3d,
        R.color.purple_bba9d8, R.color.white, R.color.black_7f000000, R.color.white_26ffffff, R.color.gray_ababab, R.color.purple_bba9d8),
    /**
     * The only design whose iconAndTextColor and searchBorderColor are both black, shown on the
     * label_yellow background.
     */
    POP_ART("pop_art", R.string.quick_tool_design_pop_art, R.color.label_yellow, R.color.label_yellow,
        R.color.red_ff5112, R.color.black, R.color.white, R.color.black, R.color.gray_8a8a8a, R.color.label_pink),
    COLORFUL_DONUT("colorful_donut", R.string.quick_tool_design_colorful_donut, R.color.label_pink, R.color.label_pink,
        R.color.orange_ff7200, R.color.white, R.color.white, R.color.white_ccffffff, R.color.gray_8a8a8a, R.color.orange_f3784d),
    GRASS("grass", R.string.quick_tool_design_grass, R.color.label_green, R.color.label_green,
        R.color.mint_6ed8c1, R.color.white, R.color.white, R.color.white_ccffffff, R.color.gray_8a8a8a, R.color.label_emerald),
    FIREWORK("firework", R.string.quick_tool_design_firework, R.color.black, R.color.black,
        R.color.orange_ff5112, R.color.white, R.color.gray_3d3d3d, R.color.orange_ef9574, R.color.gray_999999, R.color.red_e87474),
    BASIC("basic", R.string.quick_tool_design_basic, R.color.white, R.color.white,
        R.color.gray_8a8a8a, R.color.gray_3d3d3d, R.color.white, R.color.gray_d7d7d7, R.color.gray_8a8a8a, R.color.gray_efefef),
}
