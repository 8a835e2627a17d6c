package app.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a widget receiver's config-data broadcasts: the tasks run off the main thread, call the
 * receiver's callbacks and answer through sendResult.
 */
public class ReceiverHelper {

    /** The widget side of the config-data broadcasts. */
    public interface ConfigCallbacks {
        void onGetConfigData(Context context, int appWidgetId, OutputStream out);

        boolean onSetConfigData(Context context, int appWidgetId, InputStream in);

        void onErrorOverSize(Context context, int appWidgetId);

        void onChangeSourceBounds(Context context, int appWidgetId, Rect sourceBounds);
    }

    /** Passes writes on to the target stream and counts the bytes written. */
    public static class ConfigOutputWriter extends OutputStream {
        private final OutputStream out;
        public int length;

        public ConfigOutputWriter(OutputStream out) {
            this.out = out;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            length++;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            length += len;
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }

        @Override
        public void close() throws IOException {
            out.close();
        }
    }

    public ConfigCallbacks callbacks;

    /** Hands the extras back to the sender of the ordered broadcast and ends it. */
    public void sendResult(BroadcastReceiver.PendingResult result, Bundle extras) {
        result.setResultExtras(extras);
        result.finish();
    }
}
