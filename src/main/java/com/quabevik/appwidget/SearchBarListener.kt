/*
 * Callbacks for the three search bar click kinds that SearchBarClickHelper dispatches from its
 * broadcasts.
 */
package com.quabevik.appwidget

interface SearchBarListener {
    fun onSearchBarClick()

    fun onCameraSearchClick()

    fun onVoiceSearchClick()
}
