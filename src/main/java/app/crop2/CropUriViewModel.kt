package app.crop2

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.b0_2
import androidx.lifecycle.p_2
import oneshot.SingleUseValue

class CropUriViewModel : b0_2() {

    /**
     * This stays private so outside code can only observe it through uri.
     */
    private val mutableUri = p_2<SingleUseValue<Uri>>()
    val uri: LiveData<SingleUseValue<Uri>> = mutableUri
}
