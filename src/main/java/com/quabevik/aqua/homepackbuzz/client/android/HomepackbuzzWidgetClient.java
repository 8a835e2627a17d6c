/*
 * Points a launcher client at the widget service by copying host, ports and context path from
 * string resources into inherited fields.
 */
package com.quabevik.aqua.homepackbuzz.client.android;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.quabevik.aqua.launcher.libclient.R;

public class HomepackbuzzWidgetClient extends HomepackbuzzLauncherClient {

    public HomepackbuzzWidgetClient(Context context) {
        super(context);
        // Runs after the superclass constructor, so these values override whatever that
        // constructor assigned.
        initSettings(context);
    }

    public void initSettings(Context context) {
        Resources res = context.getResources();
        String host = res.getString(R.string.widget_service_host);
        String port = res.getString(R.string.widget_service_port);
        String sslPort = res.getString(R.string.widget_service_sslPort);
        String contextPath = res.getString(R.string.widget_service_contextPath);

        // Empty resources mean unset: host and context path become null, and ports become -1. A
        // non-numeric port string makes Integer.valueOf throw NumberFormatException.
        if(TextUtils.isEmpty(host)) {
            host = null;
        }

        apiHost = host;
        httpPort = TextUtils.isEmpty(port) ? -1 : Integer.valueOf(port);
        httpsPort = !TextUtils.isEmpty(sslPort) ? Integer.valueOf(sslPort) : -1;
        pathPrefix = !TextUtils.isEmpty(contextPath) ? contextPath : null;
    }
}
