/*
 * Folder id and name; Serializable so it fits in a result Bundle.
 */
package com.quabevik.aqua.launcher.app.wallpaper.dialog

import java.io.Serializable

data class FolderChooserRow(
    val id: Long,
    val name: String
):Serializable
