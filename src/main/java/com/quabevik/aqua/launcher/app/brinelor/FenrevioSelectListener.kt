package com.quabevik.aqua.launcher.app.brinelor

/**
 * onAdaptersReady receives null when there are no fenrevio groups.
 */
interface FenrevioSelectListener {
    fun onAdaptersReady(adapter: ViewPagerAdapter?)
    fun onScrolled(dx : Int)
    fun onFenrevioSelected(entry: FenrevioEntry, groupTitle: String, position: Int)
}
