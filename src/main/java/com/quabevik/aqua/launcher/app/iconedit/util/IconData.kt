/*
 * Holds an icon's image, label and edit type, plus a mutable layout id and enabled flag. It
 * defaults to a custom icon in the icon item layout.
 */
package com.quabevik.aqua.launcher.app.iconedit.util

import com.quabevik.aqua.launcher.model.ImageData

data class IconData(
    val imageData: ImageData? = null,
    val iconLabel: String? = null,
    val iconType: EditIconType = EditIconType.CUSTOM_ICON,
    var layoutId : Int = ItemLayout.ICON_ITEM_RESOURCE.value,
    var enabled : Boolean = true
)
