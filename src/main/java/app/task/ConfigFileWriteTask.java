/*
 * Writes a widget's config data to a content URI or a plain file path, then reports the outcome
 * through the receiver's pending result. The registered callbacks fill a ConfigOutputWriter, and
 * its length sets the result code. The code is 400 for no data or any failure, 300 below the size
 * limit, and 500 at or above it, after the callbacks are told about the oversize. Every path that
 * reaches sendResult also sends a bundle holding the widget id.
 */
package app.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.quabevik.common.util.TimberLog;

import java.io.FileOutputStream;
import java.io.OutputStream;


public final class ConfigFileWriteTask implements Runnable {
    public final int appWidgetId;
    public final Context context;
    public final BroadcastReceiver.PendingResult result;
    public final ReceiverHelper provider;
    public final Uri configFileUri;
    public final String filePath;

    public ConfigFileWriteTask(int appWidgetId, Context context, BroadcastReceiver.PendingResult result, ReceiverHelper provider, Uri configFileUri, String filePath) {
        this.appWidgetId = appWidgetId;
        this.context = context;
        this.result = result;
        this.provider = provider;
        this.configFileUri = configFileUri;
        this.filePath = filePath;
    }

    @Override
    public final void run() {
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        BroadcastReceiver.PendingResult result = this.result;
        ReceiverHelper provider = this.provider;
        Uri configFileUri = this.configFileUri;
        String filePath = this.filePath;
        // The bundle is built before the null check so that the early exit still reports which
        // widget the result is for.
        Bundle bundle = new Bundle();
        bundle.putInt("appWidgetId", appWidgetId);
        if (context == null) {
            result.setResultCode(400);
            provider.sendResult(result, bundle);
            return;
        }
        int size = 0;
        try {
            OutputStream openOutputStream;
            // A content URI is opened through the ContentResolver; any other scheme, including a
            // null one, is written to filePath directly.
            if ("content".equals(configFileUri.getScheme())) {
                openOutputStream = context.getContentResolver().openOutputStream(configFileUri);
            } else {
                openOutputStream = new FileOutputStream(filePath);
            }
            // Only the resolver branch can give null here; then nothing is written, size stays 0
            // and the result is 400.
            if (openOutputStream != null) {
                ReceiverHelper.ConfigOutputWriter configOutputWriter = new ReceiverHelper.ConfigOutputWriter(openOutputStream);
                try {
                    ReceiverHelper.ConfigCallbacks callbacks = provider.callbacks;
                    if (callbacks == null) {
                        // With no callbacks registered nothing is written, so the widget gets 400,
                        // the same code as a failure.
                        size = 0;
                    } else {
                        callbacks.onGetConfigData(context, appWidgetId, configOutputWriter);
                        size = configOutputWriter.length;
                    }
                } catch (Throwable th) {
                    // Close the writer, then let the original failure propagate.
                    kotlin.io.CloseableKt.closeFinally(configOutputWriter, th);
                    throw th;
                }
                // A failure while closing is handled below and leaves size at 0.
                kotlin.io.CloseableKt.closeFinally(configOutputWriter, null);
            }
        } catch (Exception e) {
            // Open, write and close failures are logged and set size to 0, so the result is 400.
            size = 0;
            TimberLog.e(ReceiverHelper.class.getName(), e.getMessage());
        }
        if (size == 0) {
            result.setResultCode(400);
        } else if (size < 5242880) {
            result.setResultCode(300);
        } else {
            ReceiverHelper.ConfigCallbacks callbacks2 = provider.callbacks;
            if (callbacks2 != null) {
                callbacks2.onErrorOverSize(context, appWidgetId);
            }
            result.setResultCode(500);
        }
        provider.sendResult(result, bundle);
    }
}
