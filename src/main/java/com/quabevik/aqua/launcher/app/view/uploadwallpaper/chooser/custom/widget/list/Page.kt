/*
 * Mutable paging state: pages loaded, total page count, and appending flag.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list

data class Page(var lastLoadedPage: Int = 0, var totalPageCount: Int = 0, var isAppendingPage: Boolean = false)
