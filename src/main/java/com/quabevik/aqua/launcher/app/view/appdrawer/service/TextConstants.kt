/*
 * Holds the platform line separator used to split the pair dictionary asset.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer.service

class TextConstants {
    companion object {
        @JvmField
        val LINE_SEPARATOR: String = System.lineSeparator()
    }
}
