package com.quabevik.aqua.launcher.app.brinelor

/**
 * What BrineLorFenrevioView reports to its host besides the pager events: the skip button.
 */
interface FenrevioSelectionCallback {
    fun skipFenrevioSelection()
}
