/*
 * Carries one-time option-bar events between screens: writers post through mutableEvent, and
 * observers read the same LiveData through the read-only event.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.app.pager

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import oneshot.SingleUseValue

class OptionBarViewModel : ViewModel() {
    val mutableEvent = MutableLiveData<SingleUseValue<Boolean>>()
    val event: LiveData<SingleUseValue<Boolean>> = mutableEvent
}
