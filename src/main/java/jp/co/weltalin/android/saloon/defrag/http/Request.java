/*
 * Immutable request with a checked method and a non-empty URL. It reports no headers and no body,
 * and allows redirects; SyncHttpClient reads all of these when executing it.
 */
package jp.co.weltalin.android.saloon.defrag.http;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Map;

/**
 * HTTP Request representational model.
 *
 * <p>Example to create simple request:
 * <pre>
 *   Request request = new Request(Method.GET, url);
 * </pre>
 */
public class Request {

  private final String mUrl;
  private final String mMethod;

  public Request(String method, String url) {
    // The method is checked before the URL, so a request with both a bad method and an empty URL
    // reports the method.
    if ( ! Method.isSupported(method)) {
      throw new IllegalArgumentException("Unsupported method:" + method);
    }

    mMethod = method;

    if (TextUtils.isEmpty(url)) {
      throw new IllegalArgumentException("URL must not be null");
    }

    mUrl = url;
  }

  public String getUrl() {
    return mUrl;
  }

  public String getMethod() {
    return mMethod;
  }

  /**
   * The map from Collections.emptyMap is immutable, so callers can't add headers to it.
   */
  public Map<String, String> getHeaders() {
    return Collections.emptyMap();
  }

  public byte[] getBody() {
    return null;
  }

  public boolean isAllowedRedirect() {
    return true;
  }
}
