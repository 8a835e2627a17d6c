/*
 * Sends one HTTP request over HttpURLConnection, then builds a Response from the same connection's
 * reply. execute must run before receive, because execute stores the connection and status code in
 * fields that receive reads. Each execute replaces both fields, so an instance tracks only its
 * latest exchange. Request bodies are written only for methods that allow output. Response bodies
 * are read only when input is enabled, and are gunzipped when Content-Encoding contains gzip.
 */
package jp.co.weltalin.android.saloon.http;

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

import jp.co.weltalin.android.saloon.util.Logger;
import jp.co.weltalin.android.saloon.util.StreamUtils;

/**
 * {@link SyncHttpClient}はAPI通信のHTTPクライアント。 このクライアントは送信系と受信系でオペレーションが分かれる。
 * 送信系ではexecuteを用いてHTTPヘッダ＋ボディのリクエストを送信する。 受信系ではreceiveを用いて
 * Responseオブジェクトを構築し受け取る。
 */

public class SyncHttpClient {

    /**
     * Reported as the status before any execute and after abort.
     */
    public static final int UNDEFINED_HTTP_STATUS = 0;

    /**
     * Given in milliseconds and used for both the connect and read timeouts.
     */
    public static final int DEFAULT_TIMEOUT = 1000;

    /**
     * Status of the last execute; receive copies it into the Response.
     */
    private int mPreviousStatus;

    /**
     * Connection of the last execute; receive and abort read it.
     */
    private HttpURLConnection mConnection;

    public SyncHttpClient() {
        mPreviousStatus = UNDEFINED_HTTP_STATUS;
    }

    /**
     * デフォルトのTimeout値を利用して、リクエストを送信する。
     * 
     * @param request リクエスト
     * @return int HTTPステータスコード
     * @throws IOException 入出力例外
     */
    public int execute(Request request) throws IOException {
        return execute(request, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    /**
     * 指定したTimeoutで、リクエストを送信する。
     * 
     * @param request リクエスト
     * @param timeout 接続/読み込みタイムアウト(ms)
     * @return int HTTPステータスコード
     * @throws IOException 入出力例外
     */
    public int execute(Request request, int timeout) throws IOException {
        // Require same connect/read timeout.
        return execute(request, timeout, timeout);
    }

    /**
     * 指定したTimeoutで、リクエストを送信する。
     * 
     * @param request リクエスト
     * @return int HTTPステータスコード
     * @throws IOException 入出力例外
     * @throw IllegalArgumentException タイムアウトが負の値の場合
     */
    public int execute(Request request, int connectTimeout, int receiveTimeout) throws IOException {
        if (request == null)
            throw new IllegalArgumentException("Request must not be null");

        // Zero passes this check, and HttpURLConnection treats zero as no time limit.
        if (connectTimeout < 0 || receiveTimeout < 0)
            throw new IllegalArgumentException("Timeout must be a positive integer");

        // Open the HTTP connection.
        final URL url = new URL(request.getUrl());
        String method = request.getMethod();
        mConnection = open(url, method, connectTimeout, receiveTimeout);
        // Must be set before the connection is made. With true, HttpURLConnection follows 3xx
        // replies itself.
        mConnection.setInstanceFollowRedirects(request.isAllowedRedirect());

        // Add request headers.
        final Map<String, String> headers = request.getHeaders();
        // Headers must be added before sending the body or reading the status, because
        // setRequestProperty cannot be used once connected.
        addHeaders(headers);

        // GET and HEAD never send a body, even if the Request returns one.
        if (Method.getDoOutput(method)) {
            final byte[] body = request.getBody();
            sendBody(body);
        }

        // Set the HTTP response status.
        mPreviousStatus = mConnection.getResponseCode();
        // getResponseCode above connects if needed and blocks until the status line arrives. It
        // returns -1 if the reply is not valid HTTP.
        return mPreviousStatus;
    }

    public void abort() throws IllegalStateException {
        if (mConnection != null) {
            // The stored status is reset so it no longer reports the aborted exchange.
            mPreviousStatus = UNDEFINED_HTTP_STATUS;
            try {
                // mConnection is kept, so receive still finds a connection after abort.
                mConnection.disconnect();
            } catch (NullPointerException e) {
                // ignore.
            }
        }
    }

    private HttpURLConnection open(URL url, String method, int cTimeout, int rTimeout)
            throws IOException {
        // openConnection does not connect yet, so timeouts, caching and the method can still be
        // set.
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(cTimeout);
        connection.setReadTimeout(rTimeout);
        // Caching is turned off so each execute reaches the server.
        connection.setUseCaches(false);

        // Set the methods of HTTP/1.1.
        connection.setDoInput(Method.getDoInput(method));
        connection.setRequestMethod(method);
        return connection;
    }

    private void addHeaders(Map<String, String> headers) {
        final Set<Map.Entry<String, String>> entries = headers.entrySet();
        for (Map.Entry<String, String> header : entries) {
            // setRequestProperty replaces any earlier value of the same field.
            mConnection.setRequestProperty(header.getKey(), header.getValue());
        }
    }

    private void sendBody(byte[] body) {
        // A null or empty body skips writing and leaves doOutput unset.
        if (body == null || body.length == 0)
            return;

        // doOutput must be true before getOutputStream, or that call throws.
        mConnection.setDoOutput(true);

        DataOutputStream out = null;
        try {
            out = new DataOutputStream(mConnection.getOutputStream());
            out.write(body);
        } catch (IOException e) {
            // Write errors are only logged, and execute still goes on to read the status.
            Logger.error(e);
        } finally {
            // Runs whether writing succeeded or failed.
            StreamUtils.close(out);
        }
    }

    public Response receive() throws IllegalStateException, IOException {
        // Only true before the first execute.
        if (mConnection == null)
            throw new IllegalStateException("Connection is not found");

        // The reason phrase, for example "OK" for 200, or null if there is none.
        final String message = mConnection.getResponseMessage();
        Logger.debug("Received HTTP status:%d %s", mPreviousStatus, message);
        final Response response = new Response(mPreviousStatus, message);

        // Add response headers.
        final Map<String, List<String>> headers = mConnection.getHeaderFields();
        addHeaders(response, headers);

        // Get and set the body if it has.
        if (mConnection.getDoInput()) {
            // getContentEncoding is null when the header is absent, which isGzipEncoded treats as
            // not gzip.
            final boolean isGzip = Header.isGzipEncoded(mConnection.getContentEncoding());
            // fetchBody returns null on read failure, so the body may be null.
            response.setBody(fetchBody(isGzip));
        }

        return response;
    }

    private void addHeaders(Response response, Map<String, List<String>> headers) {
        final Set<Map.Entry<String, List<String>>> entries = headers.entrySet();
        for (Map.Entry<String, List<String>> header : entries) {
            // Ignore the first header field because it is an invalid data.
            final String field = header.getKey();
            // getHeaderFields lists the status line under a null key, which the emptiness check
            // skips.
            if (!TextUtils.isEmpty(field)) {
                // Field must not be empty. Value can be empty.
                final List<String> value = header.getValue();
                if (value == null || value.isEmpty()) {
                    response.addHeader(field, "");
                } else {
                    // Multiple values are joined with ", ", e.g. ["a", "b"] becomes "a, b". A
                    // single value "a" stays "a". Values that are all empty are skipped.
                    final String joined = TextUtils.join(", ", value);
                    if (!TextUtils.isEmpty(joined)) {
                        response.addHeader(field, joined);
                    }
                }
            }
        }
    }

    private byte[] fetchBody(boolean gzip) {
        byte[] body = null;
        BufferedInputStream bis = null;
        try {
            if (gzip) {
                // GZIPInputStream reads the gzip header in its constructor, so a body that is not
                // gzip throws IOException here.
                bis = new BufferedInputStream(new GZIPInputStream(mConnection.getInputStream()));
            } else {
                bis = new BufferedInputStream(mConnection.getInputStream());
            }
            body = StreamUtils.toByteArray(bis);
        } catch (IOException e) {
            // Errors are logged and null is returned. This includes the IOException that
            // getInputStream throws for 4xx and 5xx statuses.
            Logger.error(e);
        } finally {
            StreamUtils.close(bis);
        }
        return body;
    }
}
