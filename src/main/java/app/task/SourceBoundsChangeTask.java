/*
 * Passes a widget's new source bounds to the registered callbacks, then reports back through the
 * receiver's pending result. No result code is set here; only a bundle with the widget id is sent.
 * It is sent whether the callbacks are missing or throw.
 */
package app.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;

public final class SourceBoundsChangeTask implements Runnable {
    public final ReceiverHelper provider;
    public final Context context;
    public final int appWidgetId;
    public final Rect boundary;
    public final BroadcastReceiver.PendingResult result;


    public SourceBoundsChangeTask(ReceiverHelper provider, Context context, int appWidgetId, Rect boundary, BroadcastReceiver.PendingResult result) {
        this.provider = provider;
        this.context = context;
        this.appWidgetId = appWidgetId;
        this.boundary = boundary;
        this.result = result;
    }

    @Override
    public final void run() {
        ReceiverHelper provider = this.provider;
        Context context = this.context;
        int appWidgetId = this.appWidgetId;
        Rect boundary = this.boundary;
        BroadcastReceiver.PendingResult result = this.result;
        try {
            // Callbacks are read when the task runs, not when it is built, so ones registered in
            // between still get the bounds.
            ReceiverHelper.ConfigCallbacks callbacks = provider.callbacks;
            if (callbacks != null) {
                callbacks.onChangeSourceBounds(context, appWidgetId, boundary);
            }
        } catch (Exception e) {
            // Callback failures are ignored so the result is still sent.
        }
        Bundle bundle = new Bundle();
        bundle.putInt("appWidgetId", appWidgetId);
        provider.sendResult(result, bundle);
    }
}
