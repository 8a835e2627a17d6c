package com.quabevik.aqua.launcher.app.view.appdrawer

interface AppDrawerCallback {

    fun onChanged()

    /**
     * setScrollType receives VERTICAL from the app drawer menu.
     */
    fun setScrollType(currentAppDrawerScrollType: AppDrawerScrollType)
}
