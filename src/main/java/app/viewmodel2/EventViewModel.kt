package app.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.colorchooser.FilteringColorChooserItem

/**
 * Observers get read-only LiveData. Colour clicks are posted by the colour chips' click listener
 * and the widget list, so that source is open to them; refresh requests go through requestRefresh.
 */
class EventViewModel : ViewModel() {
    @JvmField
    val mutableClicks = MutableLiveData<FilteringColorChooserItem>()
    val clicks: LiveData<FilteringColorChooserItem> = mutableClicks

    private val mutableRefreshRequests = MutableLiveData<Unit>()
    val refreshRequests: LiveData<Unit> = mutableRefreshRequests

    fun requestRefresh() {
        mutableRefreshRequests.postValue(Unit)
    }
}
