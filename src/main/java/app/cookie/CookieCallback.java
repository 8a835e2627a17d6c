/*
 * Callbacks for a cookie request's result: fresh, failed with error details, or cached.
 */
package app.cookie;

public interface CookieCallback {
    void onSuccess(CookieResponse response);

    void onFailure(CookieResponse response, CookieError error);

    void onCachedResponse(CookieResponse response);
}
