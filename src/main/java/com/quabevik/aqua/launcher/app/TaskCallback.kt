/*
 * Signals that a task finished, with no result or error attached.
 */
package com.quabevik.aqua.launcher.app

interface TaskCallback {
    fun onComplete()
}
