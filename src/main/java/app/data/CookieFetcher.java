/*
 * Fetches a cookie record from a remote HTTP API and reports the outcome through a callback. fetch
 * builds a Requester, which assembles a GET request with identifying headers and runs it
 * synchronously on the shared OkHttp client. fetch then reads the body as text, parses its JSON
 * into a CookieResponse field by field, and picks one callback method from the HTTP status and the
 * API's response_code. Each parse step swallows JSON errors and leaves the affected field null, so
 * a malformed body still yields a response object whose missing fields are null.
 */
package app.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.WebSettings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.collections.IntIterator;
import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cookie.CookieApiClient;
import app.cookie.CookieCallback;
import app.cookie.CookieError;
import app.cookie.CookieResponse;
import app.text.TextBuilders;
import app.logging.DebugLog;
import kotlin.ranges.IntRange;

public final class CookieFetcher implements CookieApiClient {

    /**
     * Shared by every fetch and built once with 20-second connect and read timeouts, so a stalled
     * connect or read ends in an exception that fetch reports as a failure.
     */
    public static final OkHttpClient httpClient;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        builder.connectTimeout(20L, timeUnit);
        builder.readTimeout(20L, timeUnit);
        httpClient = new OkHttpClient(builder);
    }

    @Override
    public final void fetch(Context context, String aCookie, String preId, String advertisingId, boolean optOut,
            String accessToken, int type, int priority, boolean staging, CookieCallback callback) {
        try {
            Requester requester = new Requester();
            if (DebugLog.isDebug) {
                Log.d("YJACookieLibrary", "A-Cookie request.");
            }
            Response response = null;
            // Any exception from building or executing the request is dropped here and leaves
            // response null. That includes a network IOException and the IllegalArgumentException
            // thrown for an access token shorter than 12 characters.
            try {
                response = requester.request(context, aCookie, preId, advertisingId, optOut, accessToken, type,
                        priority, staging);
            } catch (Exception e) {
            }
            if (response == null) {
                Log.w("YJACookieLibrary", "Failed to fetch.");
                // Transport failure: there is no response object, and the error carries -1 for
                // both the HTTP code and the API code.
                callback.onFailure(null, new CookieError(-1, "", -1, ""));
                return;
            }
            String httpLine = TextBuilders.startBuilder("httpCode=").append(response.code()).append(", httpMessage=")
                    .append(response.message()).toString();
            if (DebugLog.isDebug) {
                Log.d("YJACookieLibrary", httpLine);
            }
            ResponseBody body = response.body();
            String text;
            // body.string() reads the whole body into memory, so it is read exactly once and the
            // same text serves both logging and parsing.
            if (body != null) {
                text = body.string();
            } else {
                text = null;
            }
            String textLine = "response: " + text;
            if (DebugLog.isDebug) {
                Log.d("YJACookieLibrary", textLine);
            }
            // Closing the body releases the connection back to the client once the text has been
            // read.
            ResponseBody body2 = response.body();
            if (body2 != null) {
                body2.close();
            }
            CookieResponse cookieResponse = null;
            // cookieResponse stays null only for a missing or empty body. Any non-empty text, even
            // text that is not JSON, produces a CookieResponse whose unparsable fields are null.
            if (text != null && text.length() != 0) {
                JSONObject jSONObject = null;
                try {
                    jSONObject = new JSONObject(text);
                } catch (JSONException e) {
                }
                Integer responseCode;
                if (jSONObject != null) {
                    // Each field is read in its own try, so one missing or mistyped key nulls only
                    // that field. For example, a body {"status":1} gives status 1 and every other
                    // field null.
                    try {
                        responseCode = Integer.valueOf(jSONObject.getInt("response_code"));
                    } catch (JSONException e) {
                        responseCode = null;
                    }
                } else {
                    responseCode = null;
                }
                String message;
                if (jSONObject != null) {
                    try {
                        message = jSONObject.getString("message");
                    } catch (JSONException e) {
                        message = null;
                    }
                } else {
                    message = null;
                }
                Integer status;
                if (jSONObject != null) {
                    try {
                        status = Integer.valueOf(jSONObject.getInt("status"));
                    } catch (JSONException e) {
                        status = null;
                    }
                } else {
                    status = null;
                }
                Long expire;
                if (jSONObject != null) {
                    try {
                        expire = Long.valueOf(jSONObject.getLong("expire"));
                    } catch (JSONException e) {
                        expire = null;
                    }
                } else {
                    expire = null;
                }
                String acookie;
                if (jSONObject != null) {
                    try {
                        acookie = jSONObject.getString("acookie");
                    } catch (JSONException e) {
                        acookie = null;
                    }
                } else {
                    acookie = null;
                }
                ArrayList<String> webviews;
                String cookiePreId;
                String cookieValue;
                String cookieName;
                // The acookie value's text is parsed again as a JSON object to extract name,
                // value, webview and pre_id. An empty or absent acookie leaves all four null.
                if (acookie != null && acookie.length() != 0) {
                    JSONObject jSONObject2 = null;
                    try {
                        jSONObject2 = new JSONObject(acookie);
                    } catch (JSONException e) {
                    }
                    if (jSONObject2 != null) {
                        try {
                            cookieName = jSONObject2.getString("name");
                        } catch (JSONException e) {
                            cookieName = null;
                        }
                    } else {
                        cookieName = null;
                    }
                    if (jSONObject2 != null) {
                        try {
                            cookieValue = jSONObject2.getString("value");
                        } catch (JSONException e) {
                            cookieValue = null;
                        }
                    } else {
                        cookieValue = null;
                    }
                    String webview = null;
                    if (jSONObject2 != null) {
                        try {
                            webview = jSONObject2.getString("webview");
                        } catch (JSONException e) {
                        }
                    }
                    // webview text is parsed as a JSON array, and each element's string form
                    // becomes one list entry, so ["a","b"] gives [a, b]. Unparsable or empty
                    // webview text leaves the list null rather than empty.
                    if (webview != null && webview.length() != 0) {
                        JSONArray jSONArray = null;
                        try {
                            jSONArray = new JSONArray(webview);
                        } catch (JSONException e) {
                        }
                        if (jSONArray != null) {
                            webviews = new ArrayList<>();
                            int length = jSONArray.length();
                            for (int i = 0; i < length; i++) {
                                webviews.add(jSONArray.get(i).toString());
                            }
                        } else {
                            webviews = null;
                        }
                    } else {
                        webviews = null;
                    }
                    if (jSONObject2 != null) {
                        try {
                            cookiePreId = jSONObject2.getString("pre_id");
                        } catch (JSONException e) {
                            cookiePreId = null;
                        }
                    } else {
                        cookiePreId = null;
                    }
                } else {
                    cookiePreId = null;
                    cookieValue = null;
                    cookieName = null;
                    webviews = null;
                }
                cookieResponse = new CookieResponse(responseCode, message, status, expire, cookieName, cookieValue,
                        webviews, cookiePreId);
            }
            // Reached only for an empty or missing body. The error keeps the real HTTP status and
            // message but uses -1 for the API code.
            if (cookieResponse == null) {
                Log.w("YJACookieLibrary", "Failed to parse response.");
                callback.onFailure(null, new CookieError(response.code(), response.message(), -1, ""));
                return;
            }
            String codeLine = TextBuilders.startBuilder("aagCode=").append(cookieResponse.responseCode)
                    .append(", aagMessage=").append(cookieResponse.message).toString();
            if (DebugLog.isDebug) {
                Log.d("YJACookieLibrary", codeLine);
            }
            // A non-200 HTTP status fails even when response_code is in a success range. The
            // parsed response is still passed so the caller can inspect it.
            if (response.code() != 200) {
                Log.w("YJACookieLibrary", "Failed to http request.");
                callback.onFailure(cookieResponse, new CookieError(response.code(), response.message(),
                        cookieResponse.responseCode, cookieResponse.message));
                return;
            }
            Integer code = cookieResponse.responseCode;
            // IntRange is inclusive at both ends. With HTTP 200, codes 20000 through 20009 mean
            // success and 20010 through 20019 mean a cached response, so 20012 calls
            // onCachedResponse. Anything else, including the null code from a non-JSON body, is a
            // failure.
            IntRange intRange = new IntRange(20000, 20009);
            if (code != null && intRange.contains(code.intValue())) {
                callback.onSuccess(cookieResponse);
                return;
            }
            IntRange intRange2 = new IntRange(20010, 20019);
            if (code != null && intRange2.contains(code.intValue())) {
                callback.onCachedResponse(cookieResponse);
            } else {
                callback.onFailure(cookieResponse, new CookieError(response.code(), response.message(),
                        cookieResponse.responseCode, cookieResponse.message));
            }
        } catch (Throwable throwable) {
            // Anything escaping the body above, such as an IOException from body.string(), is
            // rethrown unwrapped and unchecked, and no callback method is called for it.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The cast to T is erased at runtime, which lets a checked Throwable be thrown from a method
     * that declares none. The RuntimeException return type only lets callers write throw
     * sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Inner, non-static class, so each instance holds a reference to its CookieFetcher. request
     * blocks the calling thread until the server answers or a timeout fires.
     */
    public final class Requester {
        public final Response request(Context context, String aCookie, String preId, String advertisingId,
                boolean optOut, String accessToken, int type, int priority, boolean staging)
                throws MalformedURLException {
            Request.Builder builder = new Request.Builder();
            String host;
            // staging changes only the host; the path, query and headers are built the same way.
            if (staging) {
                host = "aagtest.weltalin.co.jp";
            } else {
                host = "aag.yahooapis.jp";
            }
            // A non-empty access token selects the elookup path, omits the appid query parameter
            // and adds an Authorization bearer header. Without a token, the lookup path carries
            // appid instead.
            boolean hasToken = accessToken != null && accessToken.length() != 0;
            String path = hasToken ? "/v2/acookie/elookup" : "/v2/acookie/lookup";
            URL url = new URL("https", host, path);
            String query;
            if (!hasToken) {
                query = "?appid=YOUR_APP_ID&type=";
            } else {
                query = "?type=";
            }
            // URL.toString gives scheme, host and path with no query, so the query is appended as
            // text. For example, with a token, type 1 and priority 2, the path and query read
            // /v2/acookie/elookup?type=1&priority=2&output=json.
            String requestUrl = new StringBuilder().append(url).append(query).append(type).append("&priority=")
                    .append(priority).append("&output=json").toString();
            builder.url(requestUrl);
            DebugLog.log("Request URL: " + requestUrl);
            builder.addHeader("Host", host);
            DebugLog.log("Host: " + host);
            // The platform's default WebView user agent gets the library's own token appended, so
            // the server sees both.
            String userAgent = WebSettings.getDefaultUserAgent(context) + " YJACookie-ANDROID/1.6.0";
            builder.addHeader("User-Agent", userAgent);
            DebugLog.log("User-Agent: " + userAgent);
            builder.addHeader("X-Ysma-Appname", context.getPackageName());
            DebugLog.log("X-Ysma-Appname: " + context.getPackageName());
            String appVersion = "";
            builder.addHeader("X-YahooJ-B-Cookie", "");
            DebugLog.log("X-YahooJ-B-Cookie: ");
            // A null A-Cookie is sent as an empty header, while a null pre-ID omits its header
            // entirely.
            if (aCookie == null) {
                aCookie = "";
            }
            builder.addHeader("X-YahooJ-A-Cookie", aCookie);
            DebugLog.log("X-YahooJ-A-Cookie: " + aCookie);
            if (preId != null) {
                builder.addHeader("X-YahooJ-A-Cookie-Pre-ID", preId);
                DebugLog.log("X-YahooJ-A-Cookie-Pre-ID: " + preId);
            }
            builder.addHeader("X-Ysma-Ifa", advertisingId);
            DebugLog.log("X-Ysma-Ifa: " + advertisingId);
            builder.addHeader("X-Ysma-Optout", String.valueOf(optOut));
            DebugLog.log("X-Ysma-Optout: " + optOut);
            if (hasToken) {
                String bearer = "Bearer " + accessToken;
                builder.addHeader("Authorization", bearer);
                // Only the start of the header is logged; the rest is masked with '*'.
                String visible = StringsKt.take(bearer, 12);
                int maskedLength = accessToken.length() - 12;
                if (maskedLength < 0) {
                    throw new IllegalArgumentException("Desired length " + maskedLength + " is less than zero.");
                }
                CharSequence masked;
                // When maskedLength is at most 12, only the visible prefix is logged, with no
                // asterisks. Otherwise asterisks pad the logged text to maskedLength characters: a
                // 30-character token gives 18, so 12 visible characters plus 6 asterisks.
                if (maskedLength <= visible.length()) {
                    masked = visible.subSequence(0, visible.length());
                } else {
                    StringBuilder padded = new StringBuilder(maskedLength);
                    padded.append((CharSequence) visible);
                    // IntRange(1, n) is inclusive, so it runs exactly n times, appending one
                    // asterisk each time.
                    IntIterator iterator = new IntRange(1, maskedLength - visible.length()).iterator();
                    while (iterator.hasNext()) {
                        iterator.nextInt();
                        padded.append('*');
                    }
                    masked = padded;
                }
                DebugLog.log("Authorization: " + masked.toString());
            }
            try {
                // A missing package or a null versionName leaves the version header as an empty
                // string.
                String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                        .versionName;
                if (versionName != null) {
                    appVersion = versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            builder.addHeader("X-Ysma-Appversion", appVersion);
            String versionLine = "X-Ysma-Appversion: " + appVersion;
            if (DebugLog.isDebug) {
                Log.d("YJACookieLibrary", versionLine);
            }
            builder.addHeader("X-Ysma-SDKversion", "1.6.0");
            if (DebugLog.isDebug) {
                Log.d("YJACookieLibrary", "X-Ysma-SDKversion: 1.6.0");
            }
            builder.addHeader("X-Ysma-OS", "Android");
            if (DebugLog.isDebug) {
                Log.d("YJACookieLibrary", "X-Ysma-OS: Android");
            }
            String osVersion = Build.VERSION.RELEASE;
            // A null or empty release string is sent as 1.0, so this header is never blank.
            if (osVersion == null || osVersion.length() == 0) {
                osVersion = "1.0";
            }
            builder.addHeader("X-Ysma-OSversion", osVersion);
            String osVersionLine = "X-Ysma-OSversion: " + osVersion;
            if (DebugLog.isDebug) {
                Log.d("YJACookieLibrary", osVersionLine);
            }
            String model = Build.MODEL;
            builder.addHeader("X-Ysma-Device", model);
            String deviceLine = "X-Ysma-Device: " + model;
            if (DebugLog.isDebug) {
                Log.d("YJACookieLibrary", deviceLine);
            }
            builder.method("GET", null);
            Request request = builder.build();
            // These timestamps bracket only the blocking execute call, for the debug timing line.
            long start = SystemClock.uptimeMillis();
            Response response;
            try {
                response = ((RealCall) CookieFetcher.httpClient.newCall(request)).execute();
            } catch (Throwable throwable) {
                // A network IOException leaves here unchecked and is caught in fetch, which turns
                // it into a failure callback.
                throw sneakyThrow(throwable);
            }
            long end = SystemClock.uptimeMillis();
            String timeLine = TextBuilders.startBuilder("Request time: ").append(String.valueOf(end - start))
                    .append(" ms").toString();
            if (DebugLog.isDebug) {
                Log.d("YJACookieLibrary", timeLine);
            }
            return response;
        }
    }
}
