package com.quabevik.aqua.launcher.app.brinelor.view

import com.quabevik.aqua.launcher.model.ShortcutItem

/**
 * Orders shortcuts by originalTitle, with kotlin's compareValues (null first).
 */
class ShortcutTitleComparator : Comparator<ShortcutItem> {
    override fun compare(o1: ShortcutItem, o2: ShortcutItem): Int {
        return compareValues(o1.originalTitle, o2.originalTitle)
    }
}
