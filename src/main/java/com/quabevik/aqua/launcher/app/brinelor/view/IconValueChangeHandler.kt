/*
 * Applies a chosen icon value to the tutorial icon-edit fragment, with a separate path for
 * frequency icons.
 */
package com.quabevik.aqua.launcher.app.brinelor.view

import com.quabevik.aqua.launcher.app.brinelor.TutorialChangeIconValues
import com.quabevik.aqua.launcher.app.brinelor.TutorialIconMode

class IconValueChangeHandler(
    private val fragment: TutorialIconEditFragment
) : (TutorialIconMode, TutorialChangeIconValues) -> Unit {

    override fun invoke(mode: TutorialIconMode, iconValues: TutorialChangeIconValues) {
        // setupFrequencyIcons runs only for FREQUENCY. If it returns false, the value goes through
        // applyIconValues like any other value.
        if (iconValues === TutorialChangeIconValues.FREQUENCY && fragment.setupFrequencyIcons()) {

            fragment.iconValues = iconValues
            fragment.iconEditAdapter.swapSelectedViews()

        } else {
            fragment.applyIconValues(iconValues)
        }
    }
}
