/*
 * Maps each temporary theme file to its fixed name and resolves it inside a given folder.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.theme.model

import java.io.File

enum class ThemeFile(val fileName: String) {
    ZIP("temp.zip"), XML("temp.xml");

    fun get(folder: File): File {
        return File(folder, fileName)
    }
}
