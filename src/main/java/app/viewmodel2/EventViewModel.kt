package app.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.b0_2
import androidx.lifecycle.p_2
import app.colorchooser.FilteringColorChooserItem

/**
 * Observers get read-only LiveData; only this class can post to the private sources.
 */
class EventViewModel : b0_2() {
    private val mutableClicks = p_2<FilteringColorChooserItem>()
    val clicks: LiveData<FilteringColorChooserItem> = mutableClicks

    private val mutableRefreshRequests = p_2<Unit>()
    val refreshRequests: LiveData<Unit> = mutableRefreshRequests

    fun requestRefresh() {
        mutableRefreshRequests.j(Unit)
    }
}
