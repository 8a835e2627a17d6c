/*
 * Two constants telling a local image apart from a folder.
 */
package com.quabevik.aqua.launcher.app.wallpaper

enum class FolderType {
    LocalImage,
    Folder
}
