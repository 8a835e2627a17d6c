/*
 * Posts a UTF-8 request body with caller-supplied headers to a URL and returns the HTTP status,
 * logging each step through c0_2. send opens the connection, sets a fixed body length and 5000 ms
 * timeouts, writes the body, reads the status, then opens and closes the response stream. Each
 * caught failure type gets its own log message. The connection is disconnected in finally once it
 * has been opened. Only status 202 counts as success.
 */
package jp.co.weltalin.android.yas.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.SSLException;

import kotlinx.coroutines.c0_2;

/**
 * <p/>
 * Beaconにリクエストを送信するクラスです
 */
public class BeaconSender {
    /**
     * リクエストを送信します
     *
     * @param url         送信URL
     * @param headers     リクエストヘッダー
     * @param requestBody リクエストボディ
     * @return HTTPステータスコード
     */
    public int send(final String url, Map<String, String> headers, String requestBody) {
        InputStream errStream = null;
        HttpURLConnection connection = null;
        // Stays 0 unless getResponseCode returns, so the caller gets 0 for any caught failure
        // before a status is read, such as an unknown host, a timeout or a TLS error. Once set,
        // the status is returned even if a later step throws.
        int responseCode = 0;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            // Fixed-length mode needs the byte count, not the character count: a body of 3
            // Japanese characters is 9 UTF-8 bytes. The same encoding is used when writing, so the
            // declared length matches what is sent.
            connection.setFixedLengthStreamingMode(requestBody.getBytes("UTF-8").length);
            // Both the connect phase and each read are bounded, at 5000 ms.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            c0_2.logDebug("送信先url: " + url);
            StringBuilder sb = new StringBuilder();
            // Each header with a non-null key is set on the request and also appended to the debug
            // dump as "[key] value" on its own line.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() == null) continue; // 無用なヘッダを無視
                connection.setRequestProperty(header.getKey(), header.getValue());
                sb.append("[");
                sb.append(header.getKey());
                sb.append("] ");
                sb.append(header.getValue());
                sb.append("\n");
            }
            c0_2.logDebug("リクエストヘッダー: " + sb);
            c0_2.logDebug("リクエストボディ: " + requestBody);
            OutputStream os = new BufferedOutputStream(connection.getOutputStream());
            os.write(requestBody.getBytes("UTF-8"));
            // The body must be fully written and the stream closed before getResponseCode, which
            // then waits up to the read timeout for the reply.
            os.close();
            responseCode = connection.getResponseCode();
            if (responseCode == 202) {
                c0_2.logDebug("リクエストに成功しました。");
            } else {
                // Non-202 statuses are grouped: 500 and above as a server error, 400 to 499 as a
                // bad request, and anything else, such as 200 or a 3xx, as a generic failure.
                c0_2.logError(
                        responseCode >= 500
                                ? "サーバーでエラーが発生しました。"
                                : responseCode >= 400
                                ? "リクエストが不正です。"
                                : "リクエストに失敗しました。"
                );
            }
            c0_2.logDebug("ステータスコード: " + String.valueOf(responseCode));
            // The response body is opened and closed without being read. For an error status,
            // getInputStream can throw FileNotFoundException, which is handled below. responseCode
            // is already set by then, so the status is still returned.
            InputStream inputStream = new BufferedInputStream(connection.getInputStream());
            try {
                inputStream.close();
            } catch (IOException ignore) {
            }
        } catch (FileNotFoundException e) {
            // Reached when the response stream is unavailable for an error status. The error
            // stream, if present, is only closed, not read, and nothing is logged beyond the
            // status already logged.
            if (connection != null) {
                errStream = connection.getErrorStream();
            }
            if (errStream != null) {
                try {
                    errStream.close();
                } catch (IOException ignore) {
                }
            }
        } catch (UnknownHostException e) {
            c0_2.logError("データ送信に失敗しました。存在しないサーバーを指定しています。");
            c0_2.logStackTrace(e);
        } catch (UnsupportedEncodingException e) {
            c0_2.logError("データ送信に失敗しました。サポートしていないエンコーディングが指定されています。");
            c0_2.logStackTrace(e);
        } catch (SSLException e) {
            c0_2.logError("データ送信に失敗しました。SSL証明書が不正です。");
            c0_2.logStackTrace(e);
        } catch (SocketTimeoutException e) {
            c0_2.logError("データ送信に失敗しました。タイムアウトが発生しました。");
            c0_2.logStackTrace(e);
        } catch (IOException e) {
            // Fallback for any other I/O failure, including MalformedURLException from the URL
            // constructor, in which case connection is still null and finally skips disconnect.
            c0_2.logError("Kirby Beaconへのデータ送信に失敗しました。");
            c0_2.logStackTrace(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return responseCode;
    }
}
