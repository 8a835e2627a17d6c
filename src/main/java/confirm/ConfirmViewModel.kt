package confirm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import oneshot.SingleUseValue

/** Holds the one-shot event sent when the user dismisses a confirm dialog. */
class ConfirmViewModel : ViewModel() {
    val dismissEvent = MutableLiveData<SingleUseValue<Unit>>()
}
