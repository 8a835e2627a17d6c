/*
 * Actions a popup menu item can request: remove one item or all.
 */
package com.quabevik.aqua.launcher.app.iconedit.util

enum class MenuPopupItemClickAction {
    REMOVE_ITEM,
    REMOVE_ALL
}
