/*
 * Wraps a list of PanelMargins with equality checked element by element in order. Two lists match
 * only when they have the same size and equal margins at each index. The hash is the list's own
 * hash, which agrees with this equality.
 */
package app.workspaceedit.listeners

class ItemList(@JvmField val items: List<PanelMargins>) {
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is ItemList) return false

        val size = items.size
        if (other.items.size != size) return false
        for (i in 0 until size) {
            val a = items[i]
            val b = other.items[i]
            if (a != b) return false
        }
        return true
    }

    override fun hashCode(): Int {
        return items.hashCode()
    }
}
