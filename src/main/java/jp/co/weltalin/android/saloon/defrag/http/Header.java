package jp.co.weltalin.android.saloon.defrag.http;

import android.text.TextUtils;

/**
 * All constants of the supported HTTP header field.
 */
public class Header {

  public static final String ACCEPT_ENCODING = "Accept-Encoding";

  public static final String CONTENT_ENCODING = "Content-Encoding";
  public static final String CONTENT_TYPE = "Content-Type";
  public static final String CONTENT_TYPE_JSON = "application/json";
  public static final String CONTENT_CHARSET_UTF8 = "charset=utf-8";

  public static final String USER_AGENT = "User-Agent";

  /* ----------------------------------------------------------- */
  /**
   * HTTP Content-Encoding (compression) type definition.
   */
  public static final String ENCODING_GZIP = "gzip";
  public static final String ENCODING_DEFLATE = "deflate";

  /* ----------------------------------------------------------- */

  /**
   * Checks gzip or not.
   *
   * @param in Content-Encoding
   * @return true if it is gzip, otherwise false.
   */
  public static final boolean isGzipEncoded(String in) {
    // Substring match, so any value containing "gzip" counts, such as "x-gzip" or "gzip, deflate".
    // Null or empty gives false.
    return TextUtils.isEmpty(in) ? false : in.contains(Header.ENCODING_GZIP);
  }
}
