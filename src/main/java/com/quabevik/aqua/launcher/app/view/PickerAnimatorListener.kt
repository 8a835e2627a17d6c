/*
 * Steps a CustomNumberPicker by one each time an animation ends, unless that run was cancelled
 * while the AnimatorSet was still running.
 */
package com.quabevik.aqua.launcher.app.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet

class PickerAnimatorListener(private val picker: CustomNumberPicker, private val set: AnimatorSet) : AnimatorListenerAdapter() {

    private var cancelled = false

    override fun onAnimationEnd(animation: Animator) {
        if (!cancelled)
            picker.changeValueBy(1)
        // Reset so the next run counts again; Android follows a cancel with an end, which uses up
        // the flag.
        cancelled = false
    }

    override fun onAnimationCancel(animation: Animator) {
        if (set.isRunning)
            cancelled = true
    }

}
