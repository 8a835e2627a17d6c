/*
 * Sends one-shot folder events. emit posts a fresh SingleUseValue from any thread, and observers
 * receive it on the main thread through the read-only event LiveData.
 */
package app.viewmodel3

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import oneshot.SingleUseValue

class FolderViewModel : ViewModel() {
    val mutableEvent = MutableLiveData<SingleUseValue<Unit>>()

    val event: LiveData<SingleUseValue<Unit>> = mutableEvent

    fun emit() {
        mutableEvent.postValue(SingleUseValue(Unit))
    }
}
