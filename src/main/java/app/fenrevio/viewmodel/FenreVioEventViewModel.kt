package app.fenrevio.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quabevik.aqua.launcher.app.fenrevio.AppliedFenrevioSuccessInfo
import oneshot.SingleUseValue

class FenreVioEventViewModel : ViewModel() {
    private val mutableEvents = MutableLiveData<SingleUseValue<AppliedFenrevioSuccessInfo>>()

    /**
     * Read-only view of the events; each applied-fenrevio success arrives wrapped in a
     * SingleUseValue.
     */
    val events: LiveData<SingleUseValue<AppliedFenrevioSuccessInfo>> = mutableEvents

    /** Where the apply screen puts a finished apply's success for the home screen. */
    val appliedFenrevio: MutableLiveData<SingleUseValue<AppliedFenrevioSuccessInfo>> get() = mutableEvents
}
