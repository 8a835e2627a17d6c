package app.deviceid;

import android.content.Context;

/**
 * Where a service is reached: its host, HTTP and HTTPS ports (-1 when unset) and context path.
 * Subclasses fill the values from their resources.
 */
public class ServiceConfig {
	public final Context context;
	public String host;
	public int port = -1;
	public int sslPort = -1;
	public String contextPath;

	public ServiceConfig(Context context) {
		this.context = context;
	}
}
