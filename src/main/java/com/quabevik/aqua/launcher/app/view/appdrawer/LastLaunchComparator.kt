package com.quabevik.aqua.launcher.app.view.appdrawer

import com.quabevik.aqua.launcher.model.ApplicationItem

class LastLaunchComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // o2 is passed first, reversing compareValues' order; other item types throw ClassCastException.
        return compareValues((o2 as ApplicationItem).lastLaunchTime, (o1 as ApplicationItem).lastLaunchTime)
    }
}
