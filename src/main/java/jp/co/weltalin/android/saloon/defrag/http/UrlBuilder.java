package jp.co.weltalin.android.saloon.defrag.http;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * URL builder supports http or https.
 *
 */
public class UrlBuilder {

  public static final String SCHEME_NORMAL = "http";
  public static final String SCHEME_SECURE = "https";

  private static final String SEPARATOR_PARAM = "&";
  private static final String SEPARATOR_FIELD = "=";

  private Uri.Builder mBuilder;
  /**
   * Values are stored already URL-encoded, but field names are not encoded.
   */
  private final Map<String, String> mQueries;

  public UrlBuilder() {
    mBuilder = new Uri.Builder();
    mQueries = new HashMap<String, String>();
  }

  @Override
  public String toString() {
    return build().toString();
  }

  /**
   * Sets URI scheme
   *
   * @param in URI scheme
   * @return This object
   */
  public UrlBuilder scheme(String in) {
    // Only lowercase "http" and "https" are accepted, because equals is case-sensitive.
    if ( ! (SCHEME_NORMAL.equals(in) || SCHEME_SECURE.equals(in))) {
      throw new IllegalArgumentException("Unsupported URI scheme:" + in);
    }

    mBuilder.scheme(in);
    return this;
  }

  /**
   * Sets URI host
   *
   * @param in Authority
   * @return This object
   */
  public UrlBuilder host(String in) {
    mBuilder.authority(in);
    return this;
  }

  /**
   * Sets URI path
   *
   * @param in URI path
   * @return This object
   */
  public UrlBuilder path(String in) {
    mBuilder.path(in);
    return this;
  }

  /**
   * Store (field, value)-pair to query parameters
   *
   * @param field GET parameter field
   * @param value GET parameter value
   * @return This object
   */
  public UrlBuilder query(String field, String value) {
    if (TextUtils.isEmpty(field) || TextUtils.isEmpty(value)) {
      throw new IllegalArgumentException("Field and Value must not be empty");
    }

    // A repeated field replaces its earlier value. For example, "a b&c" is stored as "a+b%26c".
    mQueries.put(field, encode(value));

    return this;
  }

  /**
   * Builds URI
   *
   * @return URI
   */
  public Uri build() {
    // Clearing first lets build be called repeatedly without stacking query strings.
    mBuilder.clearQuery();
    String query = buildQueryString();
    // encodedQuery keeps the percent escapes as they are instead of encoding them again.
    mBuilder.encodedQuery(query);
    return mBuilder.build();
  }

  /**
   * Clears object
   *
   * @return This object
   */
  public UrlBuilder clear() {
    mBuilder = new Uri.Builder();
    mQueries.clear();
    return this;
  }

  protected String encode(String in) {
    String result = "";
    try {
      // UTF-8 is a charset every Java platform supports, so the empty fallback is not reached.
      result = URLEncoder.encode(in, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // skipping
    }

    return result;
  }

  private String buildQueryString() {
    // The map is a HashMap, so the order of parameters in the URL is not defined.
    Set<String> fields = mQueries.keySet();
    StringBuilder builder = new StringBuilder();

    boolean isFirst = true;
    for (String field : fields) {
      if (! isFirst) {
        builder.append(SEPARATOR_PARAM);
      }
      builder.append(field);
      builder.append(SEPARATOR_FIELD);
      builder.append(mQueries.get(field));
      isFirst = false;
    }

    return builder.toString();
  }
}
