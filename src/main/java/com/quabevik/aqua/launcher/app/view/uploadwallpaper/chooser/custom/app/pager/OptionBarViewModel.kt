package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.app.pager

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.p_2
import oneshot.SingleUseValue

/**
 * Fetched from the activity, so every fragment there shares these events.
 */
class OptionBarViewModel : ViewModel() {
    val mutableEvent = p_2<SingleUseValue<Boolean>>()
    val event: LiveData<SingleUseValue<Boolean>> = mutableEvent
}
