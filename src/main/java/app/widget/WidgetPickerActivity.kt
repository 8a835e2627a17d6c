/*
 * Activity that exposes WidgetPicker by forwarding both start calls to an ActivityResultDelegate
 * built on itself and routing every onActivityResult into it, so the listener registered for that
 * request code receives the result. Subclasses get picker support by extending it.
 */
package app.widget

import android.appwidget.AppWidgetHost
import android.content.Intent
import android.os.Bundle
import base.BaseActivity

open class WidgetPickerActivity : BaseActivity(), WidgetPicker {
    val delegate = ActivityResultDelegate(this)

    override fun startWidgetPicker(
        intent: Intent,
        requestCode: Int,
        listener: WidgetResultListener,
    ): ActivityResultRequest {
        return delegate.startWidgetPicker(intent, requestCode, listener)
    }

    override fun startWidgetPickerWithHost(
        host: AppWidgetHost?,
        appWidgetId: Int,
        intent: Intent,
        requestCode: Int,
        listener: WidgetResultListener,
    ): ActivityResultRequest {
        return delegate.startWidgetPickerWithHost(
            host = host,
            appWidgetId = appWidgetId,
            intent = intent,
            requestCode = requestCode,
            listener = listener
        )
    }

    /**
     * The delegate's return value is dropped, so results for codes with no waiting request go
     * nowhere else.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        delegate.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
