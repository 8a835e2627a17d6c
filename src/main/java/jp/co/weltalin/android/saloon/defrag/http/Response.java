/*
 * Mutable holder for a status code, a reason line, headers keyed by field name and raw body bytes.
 * SyncHttpClient.receive fills it in after a request.
 */
package jp.co.weltalin.android.saloon.defrag.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP Response representational model.
 * You can create it as follows:
 *
 * <pre>
 *   Response response = new Response(code, message);
 *   response.addHeader(field, value);
 *   response.setBody(body);
 * </pre>
 */
public class Response {

  private final int mCode;
  private final String mMessage;
  private byte[] mBody;
  private final Map<String, String> mHeaders;

  public Response(int code, String message) {
    mCode = code;
    mMessage = message;
    mHeaders = new HashMap<String, String>();
  }

  public int getCode() {
    return mCode;
  }

  public String getMessage() {
    return mMessage;
  }

  /**
   * An empty field or value is rejected. A repeated field replaces the earlier value, so callers
   * join multiple values before adding them.
   */
  public void addHeader(String field, String value) {
    if (TextUtils.isEmpty(field) || TextUtils.isEmpty(value)) {
      throw new IllegalArgumentException("Field and Value must not be null");
    }
    mHeaders.put(field, value);
  }

  /**
   * Returns the live map, not a copy, so changes made by the caller show in this response.
   */
  public Map<String, String> getHeaders() {
    return mHeaders;
  }

  /**
   * The body may stay null, for example when no input was read or fetching it failed.
   */
  public void setBody(byte[] body) {
    mBody = body;
  }

  public byte[] getBody() {
    return mBody;
  }
}
