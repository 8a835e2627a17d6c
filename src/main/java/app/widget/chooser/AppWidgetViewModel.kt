package app.widget.chooser

import androidx.lifecycle.LiveData
import androidx.lifecycle.b0_2
import androidx.lifecycle.p_2
import oneshot.SingleUseValue

class AppWidgetViewModel : b0_2() {
    private val mutableRefreshRequests = p_2<Unit>()
    val refreshRequests: LiveData<Unit> = mutableRefreshRequests

    fun requestRefresh() {
        mutableRefreshRequests.j(Unit)
    }

    /**
     * Only read-only LiveData is exposed; the writable sources stay private to this class.
     */
    private val mutableMessages = p_2<SingleUseValue<String>>()
    val messages: LiveData<SingleUseValue<String>> = mutableMessages
}
