/*
 * Plays the Lottie highlight for a wizard step in the view that viewProvider returns. showStep
 * cancels any pending fade, loads the step's JSON from assets, makes the view opaque and starts
 * playback. For steps 3 and 4 it also schedules a fade-out on the main thread.
 */
package com.quabevik.aqua.launcher.app.brinelor.view.animation

import android.view.View
import app.wallpaper.LiveWallpaperController
import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okio.buffer
import okio.source

class StepperAnimator(
    private val viewProvider: (Int) -> View,
    private val assetLoader: LiveWallpaperController = LiveWallpaperController()
) {
    private var job: Job? = null

    fun showStep(step: Int) {
        // An unknown step number, or a view that is not a LottieAnimationView, returns without
        // changing anything.
        val state = Steps.values().find { it.stepNumber == step } ?: return

        val lottie = viewProvider(state.highlightAnimationId) as? LottieAnimationView ?: return

        job?.also {
            if (it.isActive) {
                it.cancel()
            }
        }

        // Read the highlight animation JSON from the assets
        val animationJson = lottie.context.assets.open(state.highlightAnimationFilePath).source().buffer().use {
            it.readUtf8()
        }
        lottie.setAnimationFromJson(animationJson, "${state.name}${state.highlightAnimationFilePath}")

        // Restores opacity that an earlier step's fade may have left at 0.
        lottie.alpha = 1f

        if (step == 3 || step == 4) {
            // Fade the highlight out after a delay
            job = CoroutineScope(Dispatchers.Main).launch {
                // Fading begins about 2650 ms after the call: 2500 ms here plus the 150 ms start
                // delay.
                delay(2500)

                lottie.animate()
                    .alpha(0f)
                    .setStartDelay(150)
                    .start()
            }
        }

        lottie.playAnimation()
    }
}
