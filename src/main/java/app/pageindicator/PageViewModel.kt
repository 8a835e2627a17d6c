package app.pageindicator

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.p_2

/**
 * index has no setter here; only flag and page are set through methods.
 */
class PageViewModel : ViewModel() {
    val page = p_2<Int>()
    val pageData: LiveData<Int> = page

    val index = p_2<Int>()
    val indexData: LiveData<Int> = index

    val flag = p_2<Boolean>()
    val flagData: LiveData<Boolean> = flag

    fun setFlag(f: Boolean) {
        flag.j(f)
    }

    fun setPage(f: Int) {
        page.j(f)
    }
}
