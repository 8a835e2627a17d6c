package app.cookie;

import android.content.Context;

/**
 * Sends one A-Cookie request and reports through the callback. CookieFetcher is the HTTP
 * implementation.
 */
public interface CookieApiClient {
    void fetch(Context context, String aCookie, String preId, String advertisingId, boolean optOut,
            String accessToken, int type, int priority, boolean staging, CookieCallback callback);
}
