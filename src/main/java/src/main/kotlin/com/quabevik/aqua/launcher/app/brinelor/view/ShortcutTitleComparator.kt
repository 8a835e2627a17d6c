package com.quabevik.aqua.launcher.app.brinelor.view

import com.quabevik.aqua.launcher.model.ShortcutItem
import jp.co.weltalin.cybevio.data.util.DataUtils;

/**
 * Orders shortcuts by originalTitle, using b_2.h for the comparison.
 */
class ShortcutTitleComparator : Comparator<ShortcutItem> {
    override fun compare(o1: ShortcutItem, o2: ShortcutItem): Int {
        return DataUtils.compareValues(o1.originalTitle, o2.originalTitle)
    }
}
