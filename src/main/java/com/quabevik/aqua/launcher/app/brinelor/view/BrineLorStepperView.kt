/*
 * Inflates the install-wizard stepper layout into itself and exposes a StepperAnimator that looks
 * up its views by id in this layout.
 */
package com.quabevik.aqua.launcher.app.brinelor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.quabevik.aqua.launcher.app.brinelor.view.animation.StepperAnimator
import com.quabevik.aqua.launcher.buzzhome.R

class BrineLorStepperView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs, 0) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_stepper_install_wizard, this, true)

    }

    /**
     * This is declared after init, so the layout is already inflated when this initializer runs.
     */
    val stepperAnimator = StepperAnimator(
        viewProvider = {
            findViewById(it)
        }
    )

}
