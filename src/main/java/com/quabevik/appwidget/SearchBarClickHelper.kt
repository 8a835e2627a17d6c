/*
 * Routes three click broadcast actions to the matching SearchBarListener method. The listener is
 * held through a WeakReference, so this helper does not keep it alive. Clicks that arrive with no
 * listener set, or after the listener has been collected, are ignored, as are any other actions.
 */
package com.quabevik.appwidget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.lang.ref.WeakReference

class SearchBarClickHelper {

    var callbackRef = WeakReference<SearchBarListener?>(null)

    val searchReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            when(intent?.action) {
                "com.quabevik.appwidget.ON_CLICK_CAMERA_SEARCH" ->
                    callbackRef.get()?.onCameraSearchClick()
                "com.quabevik.appwidget.ON_CLICK_VOICE_SEARCH" ->
                    callbackRef.get()?.onVoiceSearchClick()
                "com.quabevik.appwidget.ON_CLICK_SEARCH_BAR" ->
                    callbackRef.get()?.onSearchBarClick()
            }
        }
    }
}
