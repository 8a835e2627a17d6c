/*
 * Holds the system double-tap timeout, read once, and a shared, mutable last-tap time.
 */
package com.quabevik.aqua.launcher.widget

import android.view.ViewConfiguration

object TouchTimingConfig {
    val DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout()
    var lastTapTime = 0L
}
