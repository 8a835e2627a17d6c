/*
 * Lets callers clear a view's children without knowing its concrete class.
 */
package com.quabevik.aqua.launcher.app.brinelor

interface ClearableView {
    fun removeAllViews()
}
