/*
 * Signals refreshes: each refresh() sets Unit on the main thread, and observers such as
 * AppIconFragment redraw the icon grid.
 */
package app.material

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AppIconViewModel : ViewModel() {

    private val mutableResult: MutableLiveData<Unit> = MutableLiveData()
    val result: LiveData<Unit> get() = mutableResult

    fun refresh() {
        mutableResult.value = Unit
    }
}
