package com.quabevik.aqua.launcher.app.fenrevio

/** The header of the installed apps (page -3 in PreviousItemAdapter). */
class AllAppsHeaderItem : PreviousItem {

    override fun isHeaderItem(): Boolean = true

    override fun getItemPage(): Int = -3
}
