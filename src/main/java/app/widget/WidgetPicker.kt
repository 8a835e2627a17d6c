package app.widget

import android.app.Activity
import android.appwidget.AppWidgetHost
import android.content.Intent
import android.util.SparseArray

/**
 * Each start call returns an ActivityResultRequest for the launched picker, or null where the
 * implementer keeps no request (the theme builder's upload starts the activity itself).
 */
interface WidgetPicker {
    fun startWidgetPicker(
        intent: Intent,
        requestCode: Int,
        listener: WidgetResultListener,
    ): ActivityResultRequest?

    /**
     * Also passes a nullable AppWidgetHost and the widget id along with the intent.
     */
    fun startWidgetPickerWithHost(
        host: AppWidgetHost?,
        appWidgetId: Int,
        intent: Intent,
        requestCode: Int,
        listener: WidgetResultListener,
    ): ActivityResultRequest?
}

/**
 * Starts activities for a result on behalf of [activity] and hands each result to the listener
 * registered under its request code: RESULT_OK goes to onRequestResult, any other code to onResult.
 * The owning activity passes its results in through onActivityResult.
 */
class ActivityResultDelegate(private val activity: Activity) : WidgetPicker {
    private val requests = SparseArray<ActivityResultRequest>()

    override fun startWidgetPicker(
        intent: Intent,
        requestCode: Int,
        listener: WidgetResultListener,
    ): ActivityResultRequest {
        val request = register(requestCode, listener)
        activity.startActivityForResult(intent, requestCode)
        return request
    }

    /**
     * With a host, the widget's configure activity is started through it (the host may start
     * configure activities the launcher can't reach directly); without one, the intent is started.
     */
    override fun startWidgetPickerWithHost(
        host: AppWidgetHost?,
        appWidgetId: Int,
        intent: Intent,
        requestCode: Int,
        listener: WidgetResultListener,
    ): ActivityResultRequest {
        val request = register(requestCode, listener)
        if (host != null) {
            host.startAppWidgetConfigureActivityForResult(activity, appWidgetId, 0, requestCode, null)
        } else {
            activity.startActivityForResult(intent, requestCode)
        }
        return request
    }

    /**
     * Returns false when no request is waiting under requestCode.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val request = requests.get(requestCode) ?: return false
        requests.remove(requestCode)
        if (resultCode == Activity.RESULT_OK) {
            request.listener.onRequestResult(requestCode, resultCode, data)
        } else {
            request.listener.onResult(resultCode, data)
        }
        return true
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        onActivityResult(requestCode, resultCode, data)

    private fun register(requestCode: Int, listener: WidgetResultListener): ActivityResultRequest {
        val request = ActivityResultRequest(requestCode, listener)
        requests.put(requestCode, request)
        return request
    }
}
