/*
 * Sends fire-and-forget GET beacons to an analytics host from a background service. Static helpers
 * build the beacon URL from the host string resource plus a fixed path, then start the service
 * with a SEND action. sendUb does this only when DatetimeUtils reports a date change since the
 * stored search start time. The service handles intents on IntentService's worker thread: it
 * checks the action and the URL, then sends each beacon with the cached user agent and logs any
 * failure. onCreate fills in the client and the user agent that every send uses.
 */
package jp.co.weltalin.android.saloon.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.saloon.http.Request;
import jp.co.weltalin.android.saloon.http.SyncHttpClient;
import jp.co.weltalin.android.saloon.http.UserAgent;
import jp.co.weltalin.android.saloon.util.DatetimeUtils;
import jp.co.weltalin.android.saloon.util.IntentFactory;
import jp.co.weltalin.android.saloon.util.Logger;
import jp.co.weltalin.android.saloon.util.SearchPrefs;

/**
 * rdsig のリクエストを送信するためのエントリポイントになる。
 */
public class AnalyticsService extends IntentService {

    /**
     * Passed to SyncHttpClient.execute as the timeout for each beacon.
     */
    private static final int TIMEOUT = 10 * 1000;

    // The beacons' paths on the host that the host setting (res/values/servers.xml) names.
    private static final String URL_RDSIG_UB = "/smartphone/app/android/saloon/search/ub/RV=1/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
    private static final String URL_RDSIG_PV = "/smartphone/app/android/saloon/search/pv/RV=1/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--";
    private static final String SERVICE_NAME = "Saloon." + AnalyticsService.class.getSimpleName();

    /**
     * Created once in onCreate and reused for every intent; send aborts it after each request.
     */
    private SyncHttpClient mHttpClient;

    private String mUserAgent;

    public AnalyticsService() {
        super(SERVICE_NAME);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Context context = getApplicationContext();
        mUserAgent = UserAgent.get(context);
        mHttpClient = new SyncHttpClient();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Null intents are ignored; only the SEND action with a data URL results in a request.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (!"jp.co.weltalin.android.saloon.intent.action.SEND".equals(action)) {
            Logger.warn("Handle unknown action:%s", action);
            return;
        }

        Uri url = intent.getData();
        if (url == null) {
            Logger.warn("URL is missing");
            return;
        }

        send(url);
    }

    private void send(final Uri url) {
        try {
            Request request = new AnalysisRequest(url, mUserAgent);
            mHttpClient.execute(request, TIMEOUT);
        } catch (Throwable t) {
            Logger.error(t);
        } finally {
            // Runs after success and failure alike, so each request is aborted before the next
            // intent is handled.
            mHttpClient.abort();
        }
    }


    /**
     * 日付が変更されていればユニークブラウザパラメータを送信する。
     */
    public static void sendUb(final Context context) {
        long newTimemilles = System.currentTimeMillis();
        long oldTimemilles = SearchPrefs.SEARCH_STARTING_TIME.getValue(context);
        boolean dateChanged = DatetimeUtils.isDateChanged(oldTimemilles, newTimemilles);
        if (dateChanged) {
            start(context, URL_RDSIG_UB);
        }
        // Stored whether or not a beacon was sent, so the next call compares against this call
        // rather than against the first call of the day.
        SearchPrefs.SEARCH_STARTING_TIME.setValue(context, System.currentTimeMillis());
    }

    public static void sendPv(final Context context) {
        start(context, URL_RDSIG_PV);
    }

    private static void start(final Context context, final String rdsigUrl) {
        Intent intent = IntentFactory.getAnalyticsServiceIntent(context, "jp.co.weltalin.android.saloon.intent.action.SEND",
                "http://" + context.getString(jp.co.weltalin.android.saloon.R.string.analytics_host) + rdsigUrl);
        context.startService(intent);
    }

    /**
     * アプリケーションとrdsigとの通信を担う。
     */
    static class AnalysisRequest extends Request {

        private final Map<String, String> mHeaders;

        /**
         * Builds a GET for the full URL, with a header map that is made once per request.
         */
        public AnalysisRequest(final Uri url, final String userAgent) {
            super("GET", url.toString());
            mHeaders = buildHeaders(userAgent);
        }

        @Override
        public Map<String, String> getHeaders() {
            // Returns the same map on every call; it holds only User-Agent.
            return mHeaders;
        }

        @Override
        public boolean isAllowedRedirect() {
            // Answers false when the client asks whether this request may follow redirects.
            return false;
        }

        private static Map<String, String> buildHeaders(final String userAgent) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", userAgent);
            return headers;
        }

    }

}
