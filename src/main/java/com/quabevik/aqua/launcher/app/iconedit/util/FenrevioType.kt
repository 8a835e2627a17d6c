package com.quabevik.aqua.launcher.app.iconedit.util

/**
 * Picks the list FenrevioPageLoader requests. Any value other than BOOKMARK gets the downloaded
 * list.
 */
enum class FenrevioType {
    BOOKMARK,
    DOWNLOADED
}
