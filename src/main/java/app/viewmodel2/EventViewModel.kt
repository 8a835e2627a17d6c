package app.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.colorchooser.FilteringColorChooserItem

/**
 * Observers get read-only LiveData; only this class can post to the private sources.
 */
class EventViewModel : ViewModel() {
    private val mutableClicks = MutableLiveData<FilteringColorChooserItem>()
    val clicks: LiveData<FilteringColorChooserItem> = mutableClicks

    private val mutableRefreshRequests = MutableLiveData<Unit>()
    val refreshRequests: LiveData<Unit> = mutableRefreshRequests

    fun requestRefresh() {
        mutableRefreshRequests.postValue(Unit)
    }
}
