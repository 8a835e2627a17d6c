/*
 * Callbacks from ActivityResultDelegate: onRequestResult for RESULT_OK, onResult for other codes.
 */
package app.widget

import android.content.Intent

interface WidgetResultListener {
    fun onResult(resultCode: Int, data: Intent?)
    fun onRequestResult(requestCode: Int, resultCode: Int, data: Intent?)
}
