/*
 * Carries seven one-shot UI event streams, each a LiveData of SingleUseValue, through read-only
 * getters. Result, notice, dialog and refresh are also public as mutable fields that callers post
 * to directly. Navigation, finish and loading change only through the methods below, and each call
 * wraps its value in a new SingleUseValue.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.common.model.LabelColorItem
import oneshot.SingleUseValue

class ProgressViewModel : ViewModel() {
    val mutableResult: MutableLiveData<SingleUseValue<LabelColorItem>> = MutableLiveData()
    val mutableNotice: MutableLiveData<SingleUseValue<Unit>> = MutableLiveData()
    val mutableDialog: MutableLiveData<SingleUseValue<Unit>> = MutableLiveData()
    private val mutableNavigation: MutableLiveData<SingleUseValue<Unit>> = MutableLiveData()
    val mutableRefresh: MutableLiveData<SingleUseValue<Unit>> = MutableLiveData()
    private val mutableFinish: MutableLiveData<SingleUseValue<Unit>> = MutableLiveData()
    private val mutableLoading: MutableLiveData<SingleUseValue<Boolean>> = MutableLiveData()

    val result: LiveData<SingleUseValue<LabelColorItem>> get() = mutableResult
    val notice: LiveData<SingleUseValue<Unit>> get() = mutableNotice
    val dialog: LiveData<SingleUseValue<Unit>> get() = mutableDialog
    val navigation: LiveData<SingleUseValue<Unit>> get() = mutableNavigation
    val finish: LiveData<SingleUseValue<Unit>> get() = mutableFinish
    val refresh: LiveData<SingleUseValue<Unit>> get() = mutableRefresh
    val loading: LiveData<SingleUseValue<Boolean>> get() = mutableLoading

    fun setLoading(value: Boolean) {
        // LiveData.setValue must be called on the main thread, so this applies to setLoading,
        // requestNavigation and requestFinish as well.
        mutableLoading.value = SingleUseValue(value)
    }

    fun requestNavigation() {
        mutableNavigation.value = SingleUseValue(Unit)
    }

    fun requestFinish() {
        mutableFinish.value = SingleUseValue(Unit)
    }
}
