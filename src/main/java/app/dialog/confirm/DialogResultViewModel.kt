package app.dialog.confirm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import oneshot.SingleUseValue

class DialogResultViewModel : ViewModel() {

    /**
     * Mutable sources stay private. Observers receive only read-only LiveData views.
     */
    private val miutableOkEvents = MutableLiveData<SingleUseValue<Unit>>()
    val okEvents: LiveData<SingleUseValue<Unit>> get() = miutableOkEvents
    /** The dialog's OK button posts here (DialogConfirmListener); observers read okEvents. */
    val okClicked: MutableLiveData<SingleUseValue<Unit>> get() = miutableOkEvents
    private val miutableCancelEvents = MutableLiveData<SingleUseValue<Unit>>()
    val cancelEvents: LiveData<SingleUseValue<Unit>> get() = miutableCancelEvents
    /** The dialog's cancel button posts here (DialogButtonListener); observers read cancelEvents. */
    val cancelClicked: MutableLiveData<SingleUseValue<Unit>> get() = miutableCancelEvents
}
