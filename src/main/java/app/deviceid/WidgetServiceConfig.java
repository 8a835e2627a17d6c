/*
 * Fills the inherited endpoint fields from string resources, turning an empty resource into null
 * for host and context path and -1 for either port.
 */
package app.deviceid;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.quabevik.aqua.launcher.buzzhome.R;

public class WidgetServiceConfig extends ServiceConfig {
	
	public WidgetServiceConfig(Context context) {
		super(context);
		
		Resources res = context.getResources();
		
		String localHost = res.getString(R.string.widget_service_host);
		String localPort = res.getString(R.string.widget_service_port);
		String localSslPort = res.getString(R.string.widget_service_sslPort);
		String localContextPath = res.getString(R.string.widget_service_contextPath);
		
		host = TextUtils.isEmpty(localHost) ? null : localHost;
		// "8080" gives 8080, while a non-numeric value such as "80a" throws NumberFormatException
		// and the constructor fails.
		port = TextUtils.isEmpty(localPort) ? -1 : Integer.valueOf(localPort);
		sslPort = TextUtils.isEmpty(localSslPort) ? -1 : Integer.valueOf(localSslPort);
		contextPath = TextUtils.isEmpty(localContextPath) ? null : localContextPath;
	}

}
