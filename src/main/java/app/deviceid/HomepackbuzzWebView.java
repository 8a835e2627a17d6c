/*
 * A WebView that sends every non-javascript URL load through loadUrlWithHeaders, which runs
 * authorization-code login, sign-up and logout flows by URL path and adds bearer, device and
 * custom headers before loading. setWebViewClient links the client back to this view and, if no
 * API client was set, uses the client's listener as the API client; both must exist before any
 * load or loadUrlWithHeaders throws. With fromOverride true the method never loads the page
 * itself: it returns true when it handled the URL and false to let the WebView proceed. Code
 * exchange, logout work and error handling run on RxJava's single background scheduler.
 */
package app.deviceid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.room.s_2;
import androidx.room.x_2;

import app.logging2.LogHelper;
import app.text.TextBuilders;
import ads.banner.MiscUtils;

import com.quabevik.aqua.homepackbuzz.client.DefaultHomepackbuzzClient;
import com.quabevik.aqua.homepackbuzz.client.DeviceId;
import com.quabevik.aqua.homepackbuzz.client.HomepackbuzzClient;
import com.quabevik.aqua.homepackbuzz.client.UserToken;
import com.quabevik.aqua.homepackbuzz.client.android.HomepackbuzzWebViewClient;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

@SuppressLint("NewApi")
public class HomepackbuzzWebView extends WebView {

    /**
     * Set only through setWebViewClient, which rejects every other client type; loadUrlWithHeaders
     * calls its hooks for each flow.
     */
    public HomepackbuzzWebViewClient homepackbuzzWebViewClient;
    /**
     * Used for path resolution, the token and device-id stores and the client id, always through a
     * cast to DefaultHomepackbuzzClient.
     */
    public HomepackbuzzClient homepackbuzzClient;
    /**
     * Merged after the bearer token, so a key spelled exactly Authorization here replaces it.
     */
    public Map<String, String> customHttpHeaders;
    /**
     * Set when a login or sign-up page is reached, cleared once an authorization code arrives.
     */
    public boolean authenticating;
    /**
     * When set, HomepackbuzzActivity keeps this window's links inside the app instead of checking
     * their host. Nothing in this tree sets it, so it stays false.
     */
    public boolean keepLinksInside;

    public HomepackbuzzWebView(Context context) {
        super(context);

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);

        // Debugging is opt-in through a private preferences flag that defaults to off;
        // setWebContentsDebuggingEnabled is static, so it applies to every WebView in the process.
        SharedPreferences preferences = getContext().getSharedPreferences("homepackbuzz_webview_config", Context.MODE_PRIVATE);
        boolean webContentsDebuggingEnabled = preferences.getBoolean("web_contents_debugging", false);
        setWebContentsDebuggingEnabled(webContentsDebuggingEnabled);
        if (loggingEnabled) LogHelper.log("AquaWebView", "WebContentsDebuggingEnabled : " + webContentsDebuggingEnabled);

        // Lets an https page load some http subresources instead of blocking all of them.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    public Map<String, String> getCustomHttpHeaders() {
        return customHttpHeaders;
    }

    public void setCustomHttpHeaders(Map<String, String> customHttpHeaders) {
        this.customHttpHeaders = customHttpHeaders;
    }

    public void setHomepackbuzzClient(HomepackbuzzClient homepackbuzzClient) {
        this.homepackbuzzClient = homepackbuzzClient;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Only the custom client type is accepted because loadUrlWithHeaders calls its hooks; call
        // setHomepackbuzzClient first if the client's listener should not become the API client.
        if (client instanceof HomepackbuzzWebViewClient) {
            homepackbuzzWebViewClient = (HomepackbuzzWebViewClient) client;
            homepackbuzzWebViewClient.delegate = this;
            if (this.homepackbuzzClient == null) {
                this.homepackbuzzClient = homepackbuzzWebViewClient.listener;
            }
        } else {
            throw new IllegalArgumentException("must set a HomepackbuzzWebViewClient instance.");
        }

        super.setWebViewClient(client);
    }

    @Override
    public void loadUrl(String url) {
        // Script URLs run in the current page and skip routing and headers entirely.
        if (url != null && (url.startsWith("javascript:"))) {
            evaluateJavascript(url, null);
        } else {
            loadUrlWithHeaders(false, url, null);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        loadUrlWithHeaders(false, url, additionalHttpHeaders);
    }

    /**
     * Returns false only when fromOverride is still set at the end; every handled, swallowed or
     * loaded URL returns true.
     */
    @SuppressLint("CheckResult")
    public boolean loadUrlWithHeaders(boolean fromOverride, String url, Map<String, String> additionalHttpHeaders) {
        if (this.homepackbuzzClient == null) {
            throw new IllegalStateException("HomepackbuzzClient must be set.");
        }
        if (this.homepackbuzzWebViewClient == null) {
            throw new IllegalStateException("HomepackbuzzWebViewClient must be set.");
        }

        // A caller's non-null map is changed in place by the header additions below.
        if (additionalHttpHeaders == null) {
            additionalHttpHeaders = new HashMap<>();
        }

        if (loggingEnabled) {
            if (fromOverride) {
                LogHelper.log("AquaWebView", MiscUtils.concat("overrideUrlLoading - ", url));
            } else {
                LogHelper.log("AquaWebView", MiscUtils.concat("loadUrl - ", url));
            }
        }

        final String originalUrl = url;
        String relativePath = null;
        Map<String, List<String>> queryParams = null;

        try {
            final UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url).build();
            final String path = ((DefaultHomepackbuzzClient) homepackbuzzClient).relativePath(uriComponents);
            queryParams = uriComponents.getQueryParams();
            relativePath = path;
        } catch (Exception ignore) {
        }

        // Redirect target of the login flow built further down; the code is exchanged with that
        // same redirect URI and the URL is never loaded. Authentication ends even without a code.
        if (url.startsWith("android-app://app.example/oauth/code")) {
            // ok.. end authentication!
            final String code = extractOauthCode(url);
            if (code != null) {
                exchangeOauthCode(code, "android-app://app.example/oauth/code", new s_2(this, 3));
            }
            authenticating = false;
            if (loggingEnabled) LogHelper.log("AquaWebView", "Authentication ended.");
            return true;
        }

        if (relativePath != null) {
            if (relativePath.equals("/oauth/error/forbidden")) {
                // forbidden
                homepackbuzzWebViewClient.onLoadBegin(this);
                return true;
            } else if (relativePath.equals("/oauth/error/unauthorized")) {
                // The error page is not loaded; background work runs first and its outcome is
                // handled on the main thread.
                new io.reactivex.internal.operators.completable.CompletableFromAction(new com.quabevik.appwidget.BackgroundTask(this, 3))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.single())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new TaskRunnable(this, 0), new com.quabevik.appwidget.ActionDispatcher(this, 9));
                return true;
            } else if (relativePath.equals("/user/signup/complete")) {
                // Restarts authorization with the OAuth completion path as redirect URI; clearing
                // fromOverride makes this view load the rewritten URL itself even during an
                // override check.
                url = buildAuthorizeUrl(((DefaultHomepackbuzzClient) homepackbuzzClient).resolveUri("/user/signup/oauth/complete").toUriString());
                fromOverride = false;
            } else if (relativePath.equals("/user/signup/oauth/complete")) {
                // The redirect URI is rebuilt exactly as in the sign-up branch and passed to the
                // exchange; without a code the page falls through and loads normally.
                final String code = extractOauthCode(url);
                if (code != null) {
                    final String redirectUri = ((DefaultHomepackbuzzClient) homepackbuzzClient).resolveUri("/user/signup/oauth/complete").toUriString();
                    exchangeOauthCode(code, redirectUri, new x_2(this, redirectUri, 1));
                    authenticating = false;
                    if (loggingEnabled) LogHelper.log("AquaWebView", "Authentication ended.");
                    return true;
                }
                fromOverride = false;
            } else if (relativePath.equals("/logout")) {
                // The token is read before remove() so the background task still receives it.
                final String existingAccessToken = ((DefaultHomepackbuzzClient) homepackbuzzClient).tokenStore.get().getAccessToken();
                ((DefaultHomepackbuzzClient) homepackbuzzClient).tokenStore.remove();

                new io.reactivex.internal.operators.completable.CompletableFromRunnable(new app.task.TaskRunnable(this, existingAccessToken, 4))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.single())
                        .subscribe();
                // The client's sign-out hook (onPageShown is its sign-in hook).
                homepackbuzzWebViewClient.onPageHidden(this);
                return true;
            }
        }

        // The client may claim any URL first; aqua URLs it declines are still swallowed below.
        if (fromOverride && homepackbuzzWebViewClient.shouldOverrideCustomUrl(this, url, relativePath)) {
            return true;
        }

        // The hook's result is ignored, the hook runs once per URL, and these URLs are never
        // passed to the WebView.
        if (url.startsWith("aqua")) {
            if (!fromOverride) {
                homepackbuzzWebViewClient.shouldOverrideCustomUrl(this, url, relativePath);
            }
            return true;
        }

        if (relativePath != null) {
            // Login pages become the authorize URL unless the query has an error key, so
            // /login?error=x loads unchanged.
            if (relativePath.equals("/login")
                    || relativePath.equals("/user/signup/sns/already")) {
                if (queryParams == null || !queryParams.containsKey("error")) {
                    homepackbuzzWebViewClient.onLoadProgress(this);
                    url = buildAuthorizeUrl("android-app://app.example/oauth/code");
                    authenticating = true;
                    if (loggingEnabled) LogHelper.log("AquaWebView", "Authentication started.");
                }
            } else if (relativePath.equals("/user/signup")) {
                authenticating = true;
                if (loggingEnabled) LogHelper.log("AquaWebView", "Authentication started.");
            }

            // Headers are added only when the path resolved; other URLs get just the Referer.
            UserToken userToken = ((DefaultHomepackbuzzClient) homepackbuzzClient).tokenStore.get();
            if (userToken.getAccessToken() != null) {
                if (loggingEnabled) LogHelper.log("AquaWebView", "USING accessToken");
                // For an access token abc this sets Authorization to Bearer abc.
                additionalHttpHeaders.put("Authorization", TextBuilders.startBuilder("Bearer ").append(userToken.getAccessToken()).toString());
            }

            if (customHttpHeaders != null) {
                additionalHttpHeaders.putAll(customHttpHeaders);
            }

            DeviceId deviceId = ((DefaultHomepackbuzzClient) homepackbuzzClient).deviceIdStore.get();
            // Omitted when the store returns null or a value reporting isNull.
            if(deviceId != null && !deviceId.isNull()) {
                additionalHttpHeaders.put("X-BUZZ-DEVICE-ID", deviceId.getValue());
            }
        }

        String referer = "https://kisekae-android-app";
        // Set on every load and replaces a caller's or custom header stored under the same key.
        additionalHttpHeaders.put("Referer", referer);

        if (loggingEnabled && !originalUrl.equals(url)) LogHelper.log("AquaWebView", MiscUtils.concat("redirectTo - ", url));

        // The WebView loads the URL itself; the headers prepared above are not sent from here.
        if (fromOverride) {
            return false;
        }

        try {
            Map<String, String> lowercaseKeyMap = new HashMap<>();

            for (Map.Entry<String, String> entry: additionalHttpHeaders.entrySet()) {
                lowercaseKeyMap.put(entry.getKey().toLowerCase(Locale.US), entry.getValue());
            }

            // Errors from the load are swallowed and the method still returns true.
            super.loadUrl(url, lowercaseKeyMap);
        } catch (Exception ignore) {
        }

        return true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Runs only at the start of a gesture; the net scroll change is zero, so any effect comes
        // from the scroll callbacks that the two scrollTo calls trigger. The event always reaches
        // WebView afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Nudge the scroll position by one pixel and restore it.
            int oldScrollY = getScrollY();
            scrollTo(getScrollX(), getScrollY() + 1);
            scrollTo(getScrollX(), oldScrollY);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns the first code value or null, so ?code=abc&code=def gives abc; fromUriString also
     * parses the android-app scheme that fromHttpUrl rejects.
     */
    public final String extractOauthCode(String url) {
        UriComponents parsedUri = UriComponentsBuilder.fromUriString(url).build();
        return parsedUri.getQueryParams().getFirst("code");
    }

    /**
     * The three placeholders are filled by name, with the API client's username as client_id, and
     * the relative result is passed to resolveUrl.
     */
    public final String buildAuthorizeUrl(String redirectUri) {
        String authorizeUriTemplate = "/oauth/authorize?client_id={client_id}&redirect_uri={redirect_uri}&response_type={response_type}";
        Map<String, String> params = new HashMap<>();
        params.put("client_id", ((DefaultHomepackbuzzClient) homepackbuzzClient).username);
        params.put("redirect_uri", redirectUri);
        params.put("response_type", "code");

        UriComponentsBuilder builder = UriComponentsBuilder.newInstance();
        builder.path(authorizeUriTemplate);
        final String url = builder.build().expand(params).toUriString();
        return ((DefaultHomepackbuzzClient) homepackbuzzClient).resolveUrl(url);
    }

    /**
     * Schedulers.single() uses one shared thread, so this waits behind other work queued there;
     * onComplete runs on the main thread only after success. Both callers ignore the returned
     * Disposable.
     */
    public final Disposable exchangeOauthCode(final String code, final String redirectUri, Runnable onComplete) {
        if (loggingEnabled) LogHelper.log("AquaWebView", "GOT oauth code");
        return new io.reactivex.internal.operators.completable.CompletableFromAction(new ArgRunnable(this, code, redirectUri, 0))
                .subscribeOn(io.reactivex.schedulers.Schedulers.single())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new UiRunnable(onComplete, 0), new androidx.room.c_2(this, 12));
    }

    /**
     * Shared by all instances and gates only log output.
     */
    public static boolean loggingEnabled = true;
}
