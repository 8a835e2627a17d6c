/*
 * Popup menus for local icon editing, each holding its popup layout resource ID in value.
 */
package com.quabevik.aqua.launcher.app.iconedit.util

import com.quabevik.aqua.launcher.buzzhome.R

enum class MenuPopupType(val value: Int) {
    DELETE_FOLDER_MENU(R.layout.edit_icon_local_delete_folder_popup),
    DELETE_IMAGE_MENU(R.layout.edit_icon_local_delete_popup),
    ADD_MENU(R.layout.edit_icon_local_menu_popup),
}
