package app.widget

import android.appwidget.AppWidgetHost
import android.content.Intent

/**
 * Each start call returns an ActivityResultRequest for the launched picker.
 */
interface WidgetPicker {
    fun startWidgetPicker(
        intent: Intent,
        requestCode: Int,
        listener: WidgetResultListener,
    ): ActivityResultRequest

    /**
     * Also passes a nullable AppWidgetHost and the widget id along with the intent.
     */
    fun startWidgetPickerWithHost(
        host: AppWidgetHost?,
        appWidgetId: Int,
        intent: Intent,
        requestCode: Int,
        listener: WidgetResultListener,
    ): ActivityResultRequest
}
