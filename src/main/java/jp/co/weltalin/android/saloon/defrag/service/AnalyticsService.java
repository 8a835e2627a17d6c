/*
 * Sends analytics beacons by requesting fixed URLs in the background. The static helpers build an
 * intent through IntentFactory that carries the SEND action and one of the fixed URLs, then start
 * this service. onHandleIntent runs on the IntentService worker thread, checks the action and the
 * data URI, and passes the URI to send. send issues a GET request that carries the user agent. The
 * user agent and HTTP client are set in onCreate, which runs before any intent is handled.
 */
package jp.co.weltalin.android.saloon.defrag.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.saloon.defrag.http.Request;
import jp.co.weltalin.android.saloon.defrag.http.SyncHttpClient;
import jp.co.weltalin.android.saloon.defrag.http.UserAgent;
import jp.co.weltalin.android.saloon.defrag.util.IntentFactory;
import jp.co.weltalin.android.saloon.defrag.util.Logger;

/**
 * Service for sending analysis data.
 */
public class AnalyticsService extends IntentService {

    private static final String SERVICE_NAME = "Saloon." + AnalyticsService.class.getSimpleName();
    /**
     * Passed unchanged to SyncHttpClient.execute for every beacon request.
     */
    private static final int TIMEOUT = 10000;

    /**
     * One fixed URL per event, passed as the intent data and requested as-is with GET.
     */
    private static final String URL_RDSIG_NOTIFICATION_SHOW = "http://beacon.analytics.example/buzzhome/app/defrag/notification/show/RV=1/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
    private static final String URL_RDSIG_DEFRAG_ERROR = "http://beacon.analytics.example/buzzhome/app/defrag/error/RV=1/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
    private static final String URL_RDSIG_YBROWSER_GPLAY = "http://beacon.analytics.example/buzzhome/app/defrag/ybrowser/gplay/RV=1/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";

    private SyncHttpClient mHttpClient;
    private String mUserAgent;

    public AnalyticsService() {
        super(SERVICE_NAME);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Resolved once per service instance and reused for every intent the worker thread
        // handles.
        mUserAgent = UserAgent.get(this.getApplicationContext());
        mHttpClient = new SyncHttpClient();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored without logging.
        if (intent != null) {
            final String action = intent.getAction();
            // Must match the action string in start; if only one of them changes, every beacon is
            // logged as unknown and dropped.
            if (!"jp.co.weltalin.android.saloon.defrag.intent.action.SEND".equals(action)) {
                Logger.warn("Handle unknown action:%s", action);
            } else {
                final Uri url = intent.getData();
                if (url == null) {
                    Logger.warn("URL is missing");
                } else {
                    send(url);
                }
            }
        }
    }

    /**
     * Catching Throwable means no failure escapes the worker thread. The finally block calls abort
     * on the shared client whether execute returned or threw.
     */
    private void send(Uri url) {
        try {
            final Request request = new AnalysisRequest(url, mUserAgent);
            mHttpClient.execute(request, TIMEOUT);
        } catch (Throwable t) {
            Logger.error(t);
        } finally {
            mHttpClient.abort();
        }
    }

    /**
     * Send analytics for shown notification.
     *
     * @param context needs for start service.
     */
    public static void sendNotificationShow(final Context context) {
        start(context, URL_RDSIG_NOTIFICATION_SHOW);
    }

    /**
     * Send analytics for error.
     *
     * @param context needs for start service.
     */
    public static void sendErrorCount(final Context context) {
        start(context, URL_RDSIG_DEFRAG_ERROR);
    }

    /**
     * Send analytics for Y!browser on Google Play.
     *
     * @param context needs for start service.
     */
    public static void sendYbrowserGplayCount(final Context context) {
        start(context, URL_RDSIG_YBROWSER_GPLAY);
    }

    /**
     * The URL is taken as a string here and read back as the intent's data URI in onHandleIntent.
     */
    private static void start(final Context context, final String url) {
        final Intent intent = IntentFactory.getAnalyticsServiceIntent(context,
                "jp.co.weltalin.android.saloon.defrag.intent.action.SEND", url);
        context.startService(intent);
    }

    /**
     * GET request for the beacon URL whose only header is User-Agent.
     */
    static class AnalysisRequest extends Request {

        private final Map<String, String> mHeaders;

        public AnalysisRequest(final Uri url, final String userAgent) {
            super("GET", url.toString());
            mHeaders = buildHeaders(userAgent);
        }

        @Override
        public Map<String, String> getHeaders() {
            return mHeaders;
        }

        @Override
        public boolean isAllowedRedirect() {
            // Redirect responses are not followed.
            return false;
        }

        private static Map<String, String> buildHeaders(final String userAgent) {
            // A new map is built for each request. A null userAgent is stored as a null value,
            // because HashMap accepts null values.
            final HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", userAgent);
            return headers;
        }
    }
}
