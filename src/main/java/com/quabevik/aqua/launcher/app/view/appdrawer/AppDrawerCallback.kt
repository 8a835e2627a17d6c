package com.quabevik.aqua.launcher.app.view.appdrawer

interface AppDrawerCallback {

    fun closeDrawer()

    /**
     * setScrollType receives VERTICAL from the app drawer menu and HORIZONTAL from the vertical
     * drawer's switch.
     */
    fun setScrollType(currentAppDrawerScrollType: AppDrawerScrollType)
}
