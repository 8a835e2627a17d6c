package app.widget.chooser

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import oneshot.SingleUseValue

class AppWidgetViewModel : ViewModel() {
    private val mutableRefreshRequests = MutableLiveData<Unit>()
    val refreshRequests: LiveData<Unit> = mutableRefreshRequests

    fun requestRefresh() {
        mutableRefreshRequests.postValue(Unit)
    }

    /**
     * Only read-only LiveData is exposed; the writable sources stay private to this class.
     */
    private val mutableMessages = MutableLiveData<SingleUseValue<String>>()
    val messages: LiveData<SingleUseValue<String>> = mutableMessages
}
