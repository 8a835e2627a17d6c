/*
 * Holds a crop image URI wrapped in SingleUseValue; code writes through mutableUri, and observers
 * read it through the read-only uri view.
 */
package app.crop

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import oneshot.SingleUseValue

class CropViewModel : ViewModel() {
    @JvmField val mutableUri: MutableLiveData<SingleUseValue<Uri>> = MutableLiveData()
    val uri: LiveData<SingleUseValue<Uri>>
        get() = mutableUri
}
