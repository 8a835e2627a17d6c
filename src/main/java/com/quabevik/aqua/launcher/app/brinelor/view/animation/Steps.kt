/*
 * Maps each wizard step number to the view id and asset path of its highlight animation;
 * StepperAnimator finds entries by stepNumber, not by ordinal.
 */
package com.quabevik.aqua.launcher.app.brinelor.view.animation

import androidx.annotation.IdRes
import androidx.annotation.Keep
import com.quabevik.aqua.launcher.buzzhome.R

enum class Steps(
    val stepNumber: Int,
    @IdRes
    val highlightAnimationId: Int,
    val highlightAnimationFilePath: String
) {
    /**
     * All five steps use the same view id, so each step replaces the animation in one view.
     */
    @Keep
    FIRST(1, R.id.animator, "install_wizard/indicator01.json"),
    @Keep
    SECOND(2, R.id.animator, "install_wizard/indicator02.json"),
    @Keep
    THIRD(3, R.id.animator, "install_wizard/indicator03.json"),
    @Keep
    FOURTH(4, R.id.animator, "install_wizard/indicator04.json"),
    @Keep
    FIFTH(5, R.id.animator, "install_wizard/indicator05.json");

    companion object
}
