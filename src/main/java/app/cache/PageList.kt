/*
 * Holds a list of previous items together with the index to start from.
 */
package app.cache

import com.quabevik.aqua.launcher.app.fenrevio.PreviousItem

class PageList (
    val items: List<PreviousItem>,
    val startIndex: Int
)
