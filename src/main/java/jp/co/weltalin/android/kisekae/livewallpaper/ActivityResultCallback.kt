/*
 * Adapts a Boolean completion callback to WidgetResultListener: a plain result reports false, a
 * request result reports true, and codes and data are ignored.
 */
package jp.co.weltalin.android.kisekae.livewallpaper

import android.content.Intent
import app.widget.WidgetResultListener

class ActivityResultCallback(private val onCompleted: (Boolean) -> Unit) : WidgetResultListener {
    override fun onResult(resultCode: Int, data: Intent?) {
        onCompleted.invoke(false)
    }

    override fun onRequestResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        onCompleted.invoke(true)
    }
}
