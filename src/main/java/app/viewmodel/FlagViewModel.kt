/*
 * Holds one Boolean flag in LiveData. The getter returns the mutable object, so any caller can set
 * it.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FlagViewModel : ViewModel() {
    private val mutableFlag: MutableLiveData<Boolean> = MutableLiveData()
    val flag: MutableLiveData<Boolean> get() = mutableFlag
}
