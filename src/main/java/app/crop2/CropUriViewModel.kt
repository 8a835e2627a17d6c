package app.crop2

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import oneshot.SingleUseValue

class CropUriViewModel : ViewModel() {

    /**
     * This stays private so outside code can only observe it through uri.
     */
    private val mutableUri = MutableLiveData<SingleUseValue<Uri>>()
    val uri: LiveData<SingleUseValue<Uri>> = mutableUri
}
