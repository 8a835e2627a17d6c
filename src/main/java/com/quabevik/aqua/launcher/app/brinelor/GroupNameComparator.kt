/*
 * Sorts Group items named groupName ahead of all others. All other items compare equal, so a
 * stable sort keeps their order, and a non-Group item throws ClassCastException.
 */
package com.quabevik.aqua.launcher.app.brinelor

import jp.co.weltalin.android.kisekae.data.api.board.model.Group

class GroupNameComparator<T>(private val groupName: String) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val r1 = (o1 as Group).name == groupName
        val r2 = (o2 as Group).name == groupName
        return compareValues(if (r1) -1 else 0, if (r2) -1 else 0)
    }
}
