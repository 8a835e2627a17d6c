/*
 * Builds and reads widget uri strings made of a scheme and one path segment holding the widget id.
 * Service uris and local uris are told apart only by their scheme. Building and parsing both go
 * through android.net.Uri.
 */
package com.quabevik.appwidget.database;

import android.net.Uri;
import android.text.TextUtils;

public class WidgetUris {
	public static final String SCHEME_SERVICE = "widget-service";
	public static final String SCHEME_LOCAL = "widget-local";

	public static String getServiceUriById(String widgetId) {
		// appendPath encodes the id as a single path segment, so characters such as '/' in the id
		// do not create extra segments.
		return new Uri.Builder().scheme(SCHEME_SERVICE).appendPath(widgetId).toString();
	}

	public static String getLocalUriById(String widgetId) {
		return new Uri.Builder().scheme(SCHEME_LOCAL).appendPath(widgetId).toString();
	}

	public static boolean isLocalUri(String uriString) {
		String scheme = Uri.parse(uriString).getScheme();
		return TextUtils.equals(SCHEME_LOCAL, scheme);
	}

	public static boolean isServiceUri(String uriString) {
		String scheme = Uri.parse(uriString).getScheme();
		return TextUtils.equals(SCHEME_SERVICE, scheme);
	}

	public static String getIdFromUris(String uriString) {
		Uri uri = Uri.parse(uriString);
		// Returns the first decoded path segment; a uri with no path segments makes get(0) throw
		// IndexOutOfBoundsException.
		return uri.getPathSegments().get(0);
	}

}
