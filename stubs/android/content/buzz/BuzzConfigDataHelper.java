// Stand-in for a vendor framework helper (android.content.buzz is no AOSP or Maven API). It serves
// the home app's config-data broadcasts to a listener: GET_CONFIG_DATA asks the listener to write
// the widget's config data, which goes back in the result extras; SET_CONFIG_DATA hands the sent
// data to the listener. The result code says how it went.
package android.content.buzz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BuzzConfigDataHelper {
    public static final String ACTION_GET_CONFIG_DATA = "com.quabevik.aqua.appwidget.GET_CONFIG_DATA";
    public static final String ACTION_SET_CONFIG_DATA = "com.quabevik.aqua.appwidget.SET_CONFIG_DATA";
    public static final String EXTRA_APPWIDGET_ID = "appWidgetId";
    public static final String EXTRA_CONFIG_DATA = "configData";
    public static final int CONFIG_MAX_SIZE = 5 * 1024 * 1024;
    public static final int RESULT_SUCCESS = 300;
    public static final int RESULT_FAIL = 400;
    public static final int RESULT_ERROR_OVER_SIZE = 500;

    public interface ConfigDataListener {
        void onGetConfigData(Context context, int appWidgetId, OutputStream out);

        boolean onSetConfigData(Context context, int appWidgetId, InputStream in);
    }

    private ConfigDataListener listener;

    public static boolean isProcessableIntent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        return ACTION_GET_CONFIG_DATA.equals(action) || ACTION_SET_CONFIG_DATA.equals(action);
    }

    public void setListener(ConfigDataListener listener) {
        this.listener = listener;
    }

    public void processIntent(Context context, BroadcastReceiver receiver, Intent intent) {
        int appWidgetId = intent.getIntExtra(EXTRA_APPWIDGET_ID, 0);
        if (ACTION_GET_CONFIG_DATA.equals(intent.getAction())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            listener.onGetConfigData(context, appWidgetId, out);
            if (out.size() > CONFIG_MAX_SIZE) {
                receiver.setResultCode(RESULT_ERROR_OVER_SIZE);
                return;
            }
            Bundle extras = new Bundle();
            extras.putByteArray(EXTRA_CONFIG_DATA, out.toByteArray());
            receiver.setResultExtras(extras);
            receiver.setResultCode(RESULT_SUCCESS);
        } else {
            byte[] data = intent.getByteArrayExtra(EXTRA_CONFIG_DATA);
            boolean done = data != null && data.length <= CONFIG_MAX_SIZE
                    && listener.onSetConfigData(context, appWidgetId, new ByteArrayInputStream(data));
            receiver.setResultCode(done ? RESULT_SUCCESS : RESULT_FAIL);
        }
    }
}
