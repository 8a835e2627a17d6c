/*
 * Keeps page, index and flag in MutableLiveData, each with a read-only LiveData view. setPage and
 * setFlag use postValue, so they work from any thread, and only the latest pending value reaches
 * observers.
 */
package app.pageindicator

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

class PageViewModel : ViewModel() {
    val page = MutableLiveData<Int>()
    val pageData: LiveData<Int> = page

    val index = MutableLiveData<Int>()
    val indexData: LiveData<Int> = index

    val flag = MutableLiveData<Boolean>()
    val flagData: LiveData<Boolean> = flag

    fun setFlag(f: Boolean) {
        flag.postValue(f)
    }

    fun setPage(f: Int) {
        page.postValue(f)
    }
}
