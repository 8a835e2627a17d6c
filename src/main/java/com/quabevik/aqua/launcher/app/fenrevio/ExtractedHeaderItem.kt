package com.quabevik.aqua.launcher.app.fenrevio

/** The header of the items found in other launchers (page -2 in PreviousItemAdapter). */
class ExtractedHeaderItem : PreviousItem {

    override fun isHeaderItem(): Boolean = true

    override fun getItemPage(): Int = -2
}
