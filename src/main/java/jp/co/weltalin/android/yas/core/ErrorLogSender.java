/*
 * Sends one error report as a GET request to the URL built by ErrorLogger.buildLogUrl from the
 * owner's app fields and the given throwable. ClientInfo queues it on ErrorLogger's executor. Only
 * a non-202 status is logged, and I/O failures are dropped silently.
 */
package jp.co.weltalin.android.yas.core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import kotlinx.coroutines.c0_2;

public class ErrorLogSender implements Runnable {
    public final String name;
    public final String message;
    public final Throwable error;
    public final ErrorLogger owner;

    public ErrorLogSender(final ErrorLogger instance, final String name, final String message, final Throwable error) {
        this.owner = instance;
        this.name = name;
        this.message = message;
        this.error = error;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            // The URL, including its timestamp, is built when the task runs, not when it was
            // created. error must be non-null because buildLogUrl prints its stack trace.
            connection = (HttpURLConnection) new URL(ErrorLogger.buildLogUrl(owner,
                    name,
                    message,
                    error)).openConnection();
            connection.setDoInput(false);
            connection.setDoOutput(false);
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode != 202) {
                c0_2.logDebug("メトリクスログ通信エラー:" + responseCode);
            }
        } catch (IOException e) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
