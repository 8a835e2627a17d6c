// Stand-in for the page-view/B-cookie SDK behind the custom log (not on any served registry), with
// the members the app calls. It sends nothing: no cookie is issued (a cookie request fails), page
// views are dropped, and the shared id the app hands over is kept in a private preferences file.
package jp.co.weltalin.customlogpv;

import android.content.Context;
import android.content.SharedPreferences;

public final class YJPvLibrary {
    private static final String PREFS = "yjpv_stand_in";
    private static final String KEY_BCOOKIE = "bcookie";
    private static final String KEY_SHARED = "shared_bcookie";
    private static final String KEY_SHARED_TIME = "shared_bcookie_timestamp";
    private static final YJPvLibrary INSTANCE = new YJPvLibrary();

    private String bCookie;
    private String extraUserAgent;
    private YJPvRequestListener requestListener;
    private YJPvSharedBCookieListener sharedBCookieListener;

    private YJPvLibrary() {
    }

    public static YJPvLibrary getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The cookie this app holds; null until one has been copied in. */
    public String getBCookie() {
        return bCookie;
    }

    public String getBCookieFromPreferences(Context context) {
        return prefs(context).getString(KEY_BCOOKIE, null);
    }

    public String getSharedBCookieFromPreferences(Context context) {
        return prefs(context).getString(KEY_SHARED, null);
    }

    public long getSharedBCookieTimestampFromPreferences(Context context) {
        return prefs(context).getLong(KEY_SHARED_TIME, 0L);
    }

    public void setSharedBCookieToPreferences(Context context, String sharedBCookie, long timestamp) {
        prefs(context).edit().putString(KEY_SHARED, sharedBCookie).putLong(KEY_SHARED_TIME, timestamp).apply();
    }

    /** Makes the shared id this app's own cookie. */
    public void copySharedBCookieToAppBCookie(Context context) {
        String shared = getSharedBCookieFromPreferences(context);
        prefs(context).edit().putString(KEY_BCOOKIE, shared).apply();
        bCookie = shared;
    }

    public void setExtraUAString(String extra) {
        extraUserAgent = extra;
    }

    public void setYJPvRequestListener(YJPvRequestListener listener) {
        requestListener = listener;
    }

    public void setYJPvSharedBCookieListener(YJPvSharedBCookieListener listener) {
        sharedBCookieListener = listener;
    }

    /** No server here: the request starts and fails, and the listener is told so. */
    public void requestNopv(Context context, boolean test) {
        if (requestListener != null) {
            requestListener.requestStart();
            requestListener.requestFailed(new YJPvErrorInfo());
        }
    }

    /** No server here: the page view is dropped. */
    public void requestPv(Context context, boolean isAsync, boolean test) {
    }

    public void startBcookieSync(Context context) {
    }

    public void stopBcookieSync(Context context) {
    }
}
