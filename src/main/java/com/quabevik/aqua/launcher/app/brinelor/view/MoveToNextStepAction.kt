/*
 * When invoked, replaces the current fragment in the given activity with the default-setting
 * fragment, passing true and null to BrineLorUtils.replaceFragment.
 */
package com.quabevik.aqua.launcher.app.brinelor.view

import androidx.fragment.app.FragmentActivity
import com.quabevik.aqua.launcher.app.brinelor.BrineLorUtils
import setting.DefaultSettingFragment

class MoveToNextStepAction(
    private val fragmentManager: FragmentActivity,
    private val defaultSettingFragment: DefaultSettingFragment
) : () -> Unit {

    override fun invoke() {
        BrineLorUtils.replaceFragment(
            fragmentManager,
            defaultSettingFragment,
            true,
            null
        )
    }


}
