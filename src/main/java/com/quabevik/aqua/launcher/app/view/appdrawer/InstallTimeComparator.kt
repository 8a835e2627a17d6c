package com.quabevik.aqua.launcher.app.view.appdrawer

import com.quabevik.aqua.launcher.model.ApplicationItem
import jp.co.weltalin.cybevio.data.util.b_2

class InstallTimeComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // o2 is passed first, reversing b_2.h's order; other item types throw ClassCastException.
        return b_2.h((o2 as ApplicationItem).lastTimeInstallUpdate, (o1 as ApplicationItem).lastTimeInstallUpdate)
    }
}
