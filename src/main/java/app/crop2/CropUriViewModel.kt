package app.crop2

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import oneshot.SingleUseValue

class CropUriViewModel : ViewModel() {

    /**
     * Posted to by the crop step (ActionDispatcher) once the cropped file is written; others
     * observe it through uri.
     */
    @JvmField val mutableUri = MutableLiveData<SingleUseValue<Uri>>()
    val uri: LiveData<SingleUseValue<Uri>> = mutableUri
}
