/*
 * Callback that HeaderEditorHomeScreenView fires on a tap of its theme-gallery view.
 */
package com.quabevik.aqua.launcher.app.view

interface HeaderEditorListener {
    fun onEvent()
}
