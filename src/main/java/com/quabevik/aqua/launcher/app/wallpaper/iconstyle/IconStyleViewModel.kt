/*
 * Holds the LiveData channels shared by the icon style and icon edit screens. Producers write to
 * the mutable fields and screens observe the LiveData views of the same objects. Results arrive as
 * a pair of a nullable list and a nullable Throwable wrapped in SingleUseValue, and most of the
 * events are wrapped the same way.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quabevik.aqua.launcher.app.iconedit.util.FenrevioItem
import com.quabevik.aqua.launcher.app.iconedit.util.IconData
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditItem
import oneshot.SingleUseValue

class IconStyleViewModel : ViewModel() {

    /** An item whose icon was edited, with what it was sent as (e.g. "receive_item"). */
    val itemLiveData = MutableLiveData<Pair<String, com.quabevik.aqua.launcher.model.AbsItem?>>()

    /**
     * A reload request with no payload; reloadEvent exposes the same object typed as LiveData.
     */
    val mutableReloadEvent = MutableLiveData<SingleUseValue<Unit>>()
    val reloadEvent: LiveData<SingleUseValue<Unit>> = mutableReloadEvent

    val mutableIconStyleResult =
        MutableLiveData<SingleUseValue<Pair<List<IconData>?, Throwable?>>>()
    val iconStyleResultLive: LiveData<SingleUseValue<Pair<List<IconData>?, Throwable?>>> =
        mutableIconStyleResult

    val mutableIconEditResult =
        MutableLiveData<SingleUseValue<Pair<List<FenrevioItem>?, Throwable?>>>()
    val iconEditResultLive: LiveData<SingleUseValue<Pair<List<FenrevioItem>?, Throwable?>>> =
        mutableIconEditResult

    val mutableIconEditSaveResult =
        MutableLiveData<SingleUseValue<Pair<List<FenrevioItem>?, Throwable?>>>()
    val iconEditSaveResultLive: LiveData<SingleUseValue<Pair<List<FenrevioItem>?, Throwable?>>> =
        mutableIconEditSaveResult

    val mutableIconEditDeleteResult =
        MutableLiveData<SingleUseValue<Pair<List<IconEditItem>?, Throwable?>>>()
    val iconEditDeleteResultLive: LiveData<SingleUseValue<Pair<List<IconEditItem>?, Throwable?>>> =
        mutableIconEditDeleteResult

    val mutableApplyEvent = MutableLiveData<SingleUseValue<Unit>>()
    val applyEventLive: LiveData<SingleUseValue<Unit>> = mutableApplyEvent

    /**
     * A refresh signal without a SingleUseValue wrapper or a read-only view.
     */
    val mutableRefreshEvent = MutableLiveData<Unit>()

    /** Carries the string id of the message to show. */
    val mutableToastEvent = MutableLiveData<SingleUseValue<Int>>()
    /**
     * Typed as MutableLiveData, so holders of this view can also write to it.
     */
    val toastEventLive: MutableLiveData<SingleUseValue<Int>> = mutableToastEvent

    /**
     * Assigning value is the synchronous LiveData setter, so postToast and postApply must be
     * called on the main thread.
     */
    fun postToast(value: SingleUseValue<Int>) {
        mutableToastEvent.value = value
    }

    fun postApply(value: SingleUseValue<Unit>) {
        mutableApplyEvent.value = value
    }
}
