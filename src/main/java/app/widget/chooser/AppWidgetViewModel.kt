/*
 * Widget-chooser state that an activity can share: a refresh signal raised through requestRefresh
 * and a message stream whose mutable source is public for direct posting.
 */
package app.widget.chooser

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import oneshot.SingleUseValue

class AppWidgetViewModel : ViewModel() {
    private val mutableRefreshRequests = MutableLiveData<Unit>()
    val refreshRequests: LiveData<Unit> = mutableRefreshRequests

    /**
     * postValue may be called from any thread, and several posts before the main thread runs are
     * delivered once.
     */
    fun requestRefresh() {
        mutableRefreshRequests.postValue(Unit)
    }

    /**
     * Screens observe messages; the widget list posts into mutableMessages directly.
     */
    val mutableMessages = MutableLiveData<SingleUseValue<String>>()
    val messages: LiveData<SingleUseValue<String>> = mutableMessages
}
