/*
 * Sends one experiment request to the server and stores the returned buckets in ExperimentCache.
 * fetchExperiments builds the headers on the caller's thread and posts the rest as one task to a
 * single background looper, where tasks run one after another in posting order. The task checks
 * its inputs and connectivity, POSTs the JSON body, parses the reply and saves each bucket. It
 * then calls ExperimentUtils.notifyFailure with the listener and ids given at construction,
 * whether or not the request succeeded.
 */
package jp.co.weltalin.android.mfn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import viewmodel.ExperimentResponse;

public final class ExperimentFetcher {

    public final Context context;
    public final Handler handler;
    public final com.quabevik.aqua.launcher.miffy.ExperimentConfig listener;
    public final ResponseReader responseReader;
    public final List<String> experimentIds;

    /**
     * Created lazily and never quit here, so the one thread lives for the rest of the process.
     */
    private static HandlerThread sHandlerThread;

    /**
     * Synchronized so that two fetchers built at the same moment cannot start two threads.
     */
    private static synchronized Looper backgroundLooper() {
        if (sHandlerThread == null) {
            sHandlerThread = new HandlerThread("mfn.background");
            sHandlerThread.start();
        }
        return sHandlerThread.getLooper();
    }

    public ExperimentFetcher(@NonNull Context context,
                      int connectTimeout,
                      @Nullable com.quabevik.aqua.launcher.miffy.ExperimentConfig listener,
                      List<String> experimentIds

    ) {
        this.context = context;
        // All fetchers share one background thread, and the network work runs on its looper.
        this.handler = new Handler(backgroundLooper());
        // connectTimeout is kept in the reader and later passed to HttpURLConnection as
        // milliseconds.
        this.responseReader = new ResponseReader(connectTimeout);
        this.listener = listener;
        this.experimentIds = experimentIds;
    }

    public void fetchExperiments(
            @Nullable final String userId,
            @Nullable final String body,
            @Nullable final Env env) {

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Mf-Client", "android");
        headers.put("Mf-Client-Version", "1.0.2");
        headers.put("Mf-User-Id", userId);

        final Map<String, String> reqParams = headers;
        handler.post(new Runnable() {
            // Everything in this task runs on the background looper, not on the caller's thread.
            @Override
            public void run() {
                // Each early exit reports through notifyFailure; when listener is null, as
                // ExperimentLoadTask passes, nothing is reported.
                if (context == null) {
                    ExperimentUtils.notifyFailure(listener, experimentIds);
                    return;
                }
                if (userId == null || userId.isEmpty()) {
                    ExperimentUtils.notifyFailure(listener, experimentIds);
                    return;
                }
                if (body == null || body.isEmpty()) {
                    ExperimentUtils.notifyFailure(listener, experimentIds);
                    return;
                }

                ConnectivityManager cm =
                        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = null;
                if (cm != null) {
                    info = cm.getActiveNetworkInfo();
                }
                // Without an active network that is connected or connecting, the request is not
                // attempted.
                if (info == null || !info.isConnectedOrConnecting()) {
                    ExperimentUtils.notifyFailure(listener, experimentIds);
                    return;
                }

                String url = "https://mfn.example/v1/experiment"
                        + (env == Env.Develop ? "?env=develop" : "");

                String data = null;
                if (url != null && !url.isEmpty() && body != null && !body.isEmpty()) {
                    HttpURLConnection connection = null;
                    BufferedInputStream inputStream = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        // The fixed length is the UTF-8 byte count, the same encoding written
                        // below, so the declared length matches the bytes sent.
                        connection.setFixedLengthStreamingMode(body.getBytes("UTF-8").length);
                        connection.setConnectTimeout(responseReader.connectTimeout);
                        if (reqParams != null) {
                            for (Map.Entry<String, String> entry : reqParams.entrySet()) {
                                connection.setRequestProperty(entry.getKey(), entry.getValue());
                            }
                        }
                        // With keepAlive off, Connection: close asks for the socket not to be
                        // reused.
                        if (!MfnConfig.keepAlive) {
                            connection.setRequestProperty("Connection", "close");
                        }
                        connection.connect();

                        OutputStream outputStream = null;
                        try {
                            outputStream = new BufferedOutputStream(connection.getOutputStream());
                            outputStream.write(body.getBytes("UTF-8"));
                            outputStream.flush();
                        } finally {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        }

                        int responseCode = connection.getResponseCode();
                        // Success codes read the body; 400, 404 and 500 read the error stream,
                        // whose text is then parsed as JSON like a success reply. Any other code
                        // leaves data null, so nothing is cached.
                        if (responseCode == 200 || responseCode == 202 || responseCode == 204) {
                            inputStream = new BufferedInputStream(connection.getInputStream());
                            data = responseReader.readStream(inputStream);
                        } else if (responseCode == 400 || responseCode == 404 || responseCode == 500) {
                            inputStream = new BufferedInputStream(connection.getErrorStream());
                            data = responseReader.readStream(inputStream);
                        }
                    } catch (IOException e) {
                    } finally {
                        // An IOException leaves data null; this block closes the stream and
                        // disconnects either way.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                            }
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }

                if (data != null && !data.isEmpty()) {
                    // A JSONException from parsing the reply is ignored, and buckets saved before
                    // it stay cached.
                    try {
                        JSONObject response = new JSONObject(data);
                        for (ExperimentBucket bucket
                                : ExperimentResponse.parse(response).experiments) {
                            // Only buckets that toJson can turn into an object are saved, each
                            // under the same userId and env as the request.
                            if (ExperimentBucket.toJson(bucket) != null) {
                                ExperimentCache.saveBucket(context, bucket, userId, env);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
                // Reached on success too; with a listener it posts an ExperimentLoadTask to the
                // main thread, which reads the cache this task just filled.
                ExperimentUtils.notifyFailure(listener, experimentIds);
            }
        });
    }
}
