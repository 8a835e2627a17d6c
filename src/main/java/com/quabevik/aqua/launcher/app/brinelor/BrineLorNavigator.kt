/*
 * Declares one operation that takes a fragment manager and the next fragment to show.
 */
package com.quabevik.aqua.launcher.app.brinelor

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

interface BrineLorNavigator {
    fun showFragment(fragmentManager: FragmentManager, next: Fragment)
}
