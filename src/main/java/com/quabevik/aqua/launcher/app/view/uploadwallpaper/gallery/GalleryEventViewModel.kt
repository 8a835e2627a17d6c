package com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class GalleryEventViewModel : ViewModel() {

    /**
     * Only the read-only LiveData is exposed, so observers cannot post refresh events.
     */
    private val mutableRefreshTrigger = MutableLiveData<Unit>()
    val refreshTrigger: LiveData<Unit> = mutableRefreshTrigger

    /** Asks the gallery to reload its images (the icon chooser closes). */
    fun requestRefresh() {
        mutableRefreshTrigger.value = Unit
    }

}
