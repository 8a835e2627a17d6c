/*
 * Caches the default WebView user-agent string in a static field. It fills the cache on first use
 * by creating and then destroying a temporary WebView.
 */
package jp.co.weltalin.android.saloon.defrag.http;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

public class UserAgent {

  private static String sUserAgentString;

  private UserAgent() {}

  public static String get(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("Context must not be null");
    }

    // If WebView returns an empty string, the cache stays empty and the next call builds a WebView
    // again.
    if (TextUtils.isEmpty(sUserAgentString)) {
      update(context);
    }
    return sUserAgentString;
  }

  private static void update(Context in) {
    final WebView webView = new WebView(in);
    sUserAgentString = webView.getSettings().getUserAgentString();
    webView.destroy();
  }
}
