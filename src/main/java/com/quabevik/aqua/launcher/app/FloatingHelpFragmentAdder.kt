/*
 * Adds a fragment, tagged floatingHelpFragment, in a committed transaction.
 */
package com.quabevik.aqua.launcher.app

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

internal class FloatingHelpFragmentAdder(val fragmentManager: FragmentManager) : (Fragment?) -> Unit {
    override fun invoke(fragment: Fragment?) {
        // Container id 0 places the fragment in no view; a null fragment throws
        // NullPointerException.
        fragmentManager.beginTransaction().add(0, fragment!!, "floatingHelpFragment").commit()
    }
}
