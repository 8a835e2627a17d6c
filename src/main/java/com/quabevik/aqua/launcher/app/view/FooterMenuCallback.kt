/*
 * Four footer menu actions; advanced customization also receives the page currently shown.
 */
package com.quabevik.aqua.launcher.app.view

interface FooterMenuCallback {
    fun onAddScreen()
    fun onAdvancedCustom(currentPage: Int)
    fun onIconStyle()
    fun onWallpaper()
}
