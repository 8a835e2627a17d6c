/*
 * Holds one LiveData of single-use Unit events: actionEvent is the writable handle and result is
 * the same object typed read-only.
 */
package app.fenrevio.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import oneshot.SingleUseValue

class PackActionViewModel : ViewModel() {
    // Posted to by FenrevioDialogButtonListener.
    @JvmField
    val actionEvent = MutableLiveData<SingleUseValue<Unit>>()
    val result: LiveData<SingleUseValue<Unit>> = actionEvent
}
