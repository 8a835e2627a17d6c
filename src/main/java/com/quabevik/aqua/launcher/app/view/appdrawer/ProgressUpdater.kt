/*
 * Copies the view's active index and last position into its progress bar, reposting itself every
 * ANIMATION_DURATION_MS until the index reaches the last position.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

/**
 * indicator updater
 */
class ProgressUpdater(private val view: AllAppsNewView) : Runnable {
    override fun run() {
        view.progressBar?.apply {
            progress = view.activeIndex
            max = view.lastPosition
        }
        if (view.activeIndex < view.lastPosition){
            view.postDelayed(this, AllAppsNewView.ANIMATION_DURATION_MS)
        }
    }

}
