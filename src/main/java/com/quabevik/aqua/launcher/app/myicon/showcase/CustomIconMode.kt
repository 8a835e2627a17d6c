/*
 * Lists the two custom icon modes: editing an icon and my icon.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase

enum class CustomIconMode {
    EDIT_ICON,
    MY_ICON
}
