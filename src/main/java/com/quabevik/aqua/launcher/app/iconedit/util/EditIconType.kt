/*
 * The three icon choices for an edited item: custom, original or transparent.
 */
package com.quabevik.aqua.launcher.app.iconedit.util

enum class EditIconType {
    CUSTOM_ICON,
    ORIGIN_ICON,
    TRANSPARENT_ICON
}
