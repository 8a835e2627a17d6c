package jp.co.weltalin.android.saloon.defrag.http;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import jp.co.weltalin.android.saloon.defrag.util.Logger;
import jp.co.weltalin.android.saloon.defrag.util.StreamUtils;

/**
 * Sync HttpClient provides synchronous state HTTP request/response.
 * This class works with {@link Request} and {@link Response}
 * if you give {@link Request} to the following:
 *
 * <p>Example:
 * <pre>
 *   SyncHttpClient client = new SyncHttpClient();
 *   Request request = new Request(...);
 *
 *   client.execute(request);
 *   Response response = client.receive();
 * </pre>
 *
 */
public class SyncHttpClient {

  /**
   * In milliseconds. Used for both connect and read unless they are given separately.
   */
  public static final int DEFAULT_TIMEOUT = 1000;
  public static final int UNDEFINED_HTTP_STATUS = 0;

  /**
   * Holds the connection of the last execute call, which receive reads from. So one instance
   * serves one request at a time.
   */
  private HttpURLConnection mConnection;
  private int mPreviousStatus = UNDEFINED_HTTP_STATUS;

  public int execute(Request request) throws IOException {
    return execute(request, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
  }

  public int execute(Request request, final int timeout) throws IOException {
    return execute(request, timeout, timeout);
  }

  /**
   * Opens the connection, sends the request and returns the HTTP status code.
   */
  public int execute(Request request, final int connectTimeout, final int readTimeout)
      throws IOException {
    if (request == null) {
      throw new IllegalArgumentException("Request must not be null");
    }
    // Zero passes this check, and for HttpURLConnection zero means wait without limit.
    if (connectTimeout < 0 || readTimeout < 0) {
      throw new IllegalArgumentException("Timeout must be a positive integer");
    }

    final URL url = new URL(request.getUrl());
    final String method = request.getMethod();
    mConnection = open(url, method, connectTimeout, readTimeout);

    mConnection.setInstanceFollowRedirects(request.isAllowedRedirect());

    final Map<String, String> headers = request.getHeaders();
    // Request properties must be set before the connection is made, so headers and body go in
    // before getResponseCode.
    addHeaders(headers);

    // Only POST, PUT and DELETE send a body. A body on GET or HEAD is ignored.
    if (Method.getDoOutput(method)) {
      byte[] body = request.getBody();
      sendBody(body);
    }

    // This call performs the exchange. The status is kept so receive can put it into the Response.
    mPreviousStatus = mConnection.getResponseCode();
    return mPreviousStatus;
  }

  public void abort() throws IllegalStateException {
    if (mConnection != null) {
      // The status is reset to 0, so a later receive builds a Response with code 0.
      mPreviousStatus = UNDEFINED_HTTP_STATUS;
      try {
        mConnection.disconnect();
      } catch (NullPointerException e) {
        // Do nothing
      }
    }
  }

  private HttpURLConnection open(URL url, String method, final int connectTimeout,
      final int readTimeout) throws IOException {
    final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    conn.setConnectTimeout(connectTimeout);
    conn.setReadTimeout(readTimeout);
    conn.setUseCaches(false);
    // False only for HEAD, which makes receive skip reading a body.
    conn.setDoInput(Method.getDoInput(method));
    conn.setRequestMethod(method);
    return conn;
  }

  private void addHeaders(Map<String, String> requestHeaders) {
    final Set<Map.Entry<String, String>> entries = requestHeaders.entrySet();
    for (Map.Entry<String, String> header : entries) {
      mConnection.setRequestProperty(header.getKey(), header.getValue());
    }
  }

  private void sendBody(byte[] body) {
    // A null or empty body writes nothing and leaves doOutput unset.
    if (body == null || body.length == 0) {
      return;
    }

    mConnection.setDoOutput(true);
    DataOutputStream output = null;
    try {
      output = new DataOutputStream(mConnection.getOutputStream());
      output.write(body);

    } catch (IOException e) {
      // Write failures are logged, not thrown, and execute still goes on to read the status.
      Logger.error(e);

    } finally {
      StreamUtils.close(output);
    }
  }

  /**
   * Builds a {@link Response} from the connection opened by the last execute call.
   *
   * @throws IllegalStateException if no request has been executed
   */
  public Response receive() throws IllegalStateException, IOException {
    if (mConnection == null) {
      throw new IllegalStateException("Connection is not found");
    }

    final String line = mConnection.getResponseMessage();
    Logger.debug("Received HTTP status:%d %s", mPreviousStatus, line);
    final Response response = new Response(mPreviousStatus, line);

    final Map<String, List<String>> headers = mConnection.getHeaderFields();
    addHeaders(response, headers);

    if (mConnection.getDoInput()) {
      final String encoding = mConnection.getContentEncoding();
      // Decompresses only when the Content-Encoding header still names gzip.
      final boolean isAllowedGzip = Header.isGzipEncoded(encoding);
      response.setBody(fetchBody(isAllowedGzip));
    }

    return response;
  }

  private void addHeaders(Response response, Map<String, List<String>> responseHeaders) {
    final Set<Map.Entry<String, List<String>>> entries = responseHeaders.entrySet();
    for (Map.Entry<String, List<String>> header : entries) {
      final String field = header.getKey();
      // HttpURLConnection reports the status line under a null key, which is skipped here.
      if (TextUtils.isEmpty(field)) {
        continue;
      }
      final List<String> values = header.getValue();
      if (values == null || values.isEmpty()) {
        response.addHeader(field, "");
        continue;
      }
      // Multiple values are joined with ", ". For example, ["a", "b"] becomes "a, b" and
      // the single value "x" stays "x". A field whose values are all empty is skipped, as
      // addHeader refuses an empty value.
      final String value = TextUtils.join(", ", values);
      if (!TextUtils.isEmpty(value)) {
        response.addHeader(field, value);
      }
    }
  }

  private byte[] fetchBody(final boolean inGzip) {
    BufferedInputStream bufferedInput = null;

    try {
      if (inGzip) {
        bufferedInput = new BufferedInputStream(new GZIPInputStream(mConnection.getInputStream()));
      } else {
        bufferedInput = new BufferedInputStream(mConnection.getInputStream());
      }
      return StreamUtils.toByteArray(bufferedInput);

    } catch (IOException e) {
      // Read errors give a null body, including the exception getInputStream throws for 4xx and
      // 5xx statuses.
      Logger.error(e);
    } finally {
      StreamUtils.close(bufferedInput);
    }

    return null;
  }
}
