package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.PresetResources
import oneshot.SingleUseValue

/**
 * The mutable sources stay private, so only this ViewModel can post values; observers get
 * read-only LiveData.
 */
class ChooserViewModel: ViewModel() {
    private val presets = MutableLiveData<PresetResources>()
    internal val presetsLive : LiveData<PresetResources> = presets

    fun setPresets(presetResources: PresetResources) {
        presets.value = presetResources
    }

    /**
     * Wrapped in SingleUseValue so the done event can be consumed once and is not handled again
     * when an observer re-subscribes.
     */
    private val doneEvent = MutableLiveData<SingleUseValue<Unit>>()
    val doneEventLive : LiveData<SingleUseValue<Unit>> = doneEvent
}
