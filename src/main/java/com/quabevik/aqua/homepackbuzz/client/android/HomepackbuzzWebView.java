/*
 * Routes every page load in this WebView through internalLoadUrl, which compares the URL's path,
 * as extracted by the HomepackbuzzClient, against the service's OAuth, login, signup and logout
 * routes. Matching URLs are either intercepted or rewritten to an authorize URL. Other recognized
 * pages are loaded with a bearer token, custom headers and a device id header. Token exchange,
 * token refresh and logout calls run on AsyncTask's serial executor, and their results are posted
 * back to the UI thread as HomepackbuzzWebViewClient callbacks. Both a HomepackbuzzClient and a
 * HomepackbuzzWebViewClient must be set before the first load.
 */
package com.quabevik.aqua.homepackbuzz.client.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quabevik.aqua.homepackbuzz.client.DeviceId;
import com.quabevik.aqua.homepackbuzz.client.HomepackbuzzClient;
import com.quabevik.aqua.homepackbuzz.client.UserToken;
import com.quabevik.aqua.homepackbuzz.client.error.NoRefreshTokenException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

@SuppressLint("NewApi")
public class HomepackbuzzWebView extends WebView {
  static final String TAG = "AquaWebView";

  /**
   * Static and shared by all instances: when true, each load, redirect and authentication step is
   * logged under TAG.
   */
  public static boolean DEBUG = true;


  private HomepackbuzzWebViewClient webViewClient;

  /**
   * Set when a login or signup page is loaded. Cleared when the app-scheme code redirect arrives,
   * or when the signup redirect arrives carrying a code.
   */
  private boolean authenticationInProgress;

  /**
   * Added to the headers of every load whose path the client recognizes. They are added after the
   * bearer token, so an entry keyed exactly "Authorization" replaces the token.
   */
  private Map<String, String> customHttpHeaders;

  /**
   * Either set directly or adopted from the web view client in setWebViewClient. internalLoadUrl
   * throws while it is null.
   */
  HomepackbuzzClient client;

  public HomepackbuzzWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
    super(context, attrs, defStyle, privateBrowsing);
    init();
  }

  public HomepackbuzzWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public HomepackbuzzWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public HomepackbuzzWebView(Context context) {
    super(context);
    init();
  }

  public void setHomepackbuzzClient(HomepackbuzzClient client) {
    this.client = client;
  }

  /**
   * Called by every constructor. Text zoom is pinned to 100 percent. On KitKat and later, the
   * static WebView debugging switch is set from the stored HomepackbuzzWebViewConfig flag, which
   * defaults to off.
   */
  @SuppressLint("SetJavaScriptEnabled")
  private void init() {
    WebSettings settings = getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setDomStorageEnabled(true);
    settings.setTextZoom(100);

    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      HomepackbuzzWebViewConfig config = new HomepackbuzzWebViewConfig(getContext());
      boolean enabled = config.isWebContentsDebuggingEnabled();
      HomepackbuzzWebView.setWebContentsDebuggingEnabled(enabled);
      Log.d(TAG, "WebContentsDebuggingEnabled : " + enabled);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent motionevent) {
    // On a press, the view scrolls one pixel down and straight back to the saved offset before
    // normal touch handling, so the final scroll position is unchanged.
    if(motionevent.getAction() == MotionEvent.ACTION_DOWN) {
      int temp_ScrollY = getScrollY();
      scrollTo(getScrollX(), getScrollY() + 1);
      scrollTo(getScrollX(), temp_ScrollY);
    }
    return super.onTouchEvent(motionevent);
  }

  public boolean isAuthenticationInProgress() {
    return authenticationInProgress;
  }

  @Override
  public void setWebViewClient(WebViewClient webViewClient) {
    // Only a HomepackbuzzWebViewClient is accepted, because the load logic calls its callbacks.
    // The view also gives that client a back reference and takes its HomepackbuzzClient only when
    // none was set before.
    if(!(webViewClient instanceof HomepackbuzzWebViewClient)) {
      throw new IllegalArgumentException("must set a HomepackbuzzWebViewClient instance.");
    }

    this.webViewClient = (HomepackbuzzWebViewClient) webViewClient;
    this.webViewClient.webView = this;
    if(client == null) {
      client = this.webViewClient.client;
    }

    super.setWebViewClient(webViewClient);
  }

  /**
   * The serial executor runs queued tasks one at a time in submission order, so a token grant,
   * refresh and logout call never run at the same time.
   */
  private void runOnNetworkThread(Runnable r) {
    AsyncTask.SERIAL_EXECUTOR.execute(r);
  }

  private synchronized void runOnUiThread(Runnable r) {
    post(r);
  }

  public Map<String, String> getCustomHttpHeaders() {
    return customHttpHeaders;
  }

  public void setCustomHttpHeaders(Map<String, String> customHttpHeaders) {
    this.customHttpHeaders = customHttpHeaders;
  }

  @Override
  public void loadUrl(String url) {
    // Public loads pass false, so the view always loads or intercepts the URL itself and never
    // hands it back.
    internalLoadUrl(false, url, null);
  }

  @Override
  public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
    internalLoadUrl(false, url, additionalHttpHeaders);
  }

  /**
   * A true result means the URL was loaded or intercepted. False is returned only when
   * overrideUrlLoading stays true and onUrlLoading declines, which leaves the load to the WebView.
   * When a header map is passed in, the headers are written into that same map.
   */
  boolean internalLoadUrl(boolean overrideUrlLoading, String url, Map<String, String> additionalHttpHeaders) {
    if(client == null) {
      throw new IllegalStateException("HomepackbuzzClient must be set.");
    }
    if(webViewClient == null) {
      throw new IllegalStateException("HomepackbuzzWebViewClient must be set.");
    }

    String originalUrl = url;
    if(DEBUG) {
      if(overrideUrlLoading) {
        Log.d(TAG, "overrideUrlLoading - " + originalUrl);
      } else {
        Log.d(TAG, "loadUrl - " + originalUrl);
      }
    }

    MultiValueMap<String, String> queryMap = null;

    String path;
    // The path stays null when fromHttpUrl rejects the URL (for example, the aqua: login redirect)
    // or when extraction throws. A null path skips every path branch and all header injection.
    try {
      UriComponents uri = UriComponentsBuilder.fromHttpUrl(url).build();
      path = client.extractRequestPathFromUri(uri);
      queryMap = uri.getQueryParams();
    } catch (Exception ignore) {
      // invalid url for client.
      path = null;
    }

    boolean result;
    // This branch matches on a prefix of the raw URL because that custom-scheme URL yields no path
    // above. onUserAuthenticated fires only after the exchanged token is stored. Without a code
    // nothing is exchanged, but authentication still ends and the URL is never loaded.
    if(url.startsWith(OAUTH_LOGIN_REDIRECT_URI)) {
      String code = getOAuthCodeParameter(url);
      if(code != null) {
        grantOauthToken(code, OAUTH_LOGIN_REDIRECT_URI, new Runnable() {
          @Override
          public void run() {
            webViewClient.onUserAuthenticated(HomepackbuzzWebView.this);
          }
        });
      }
      authenticationInProgress = false;
      if(DEBUG) Log.d(TAG, "Authentication ended.");
      result = true;
    } else if(path != null && path.equals(OAUTH_ERROR_PATH_FORBIDDEN)) {
      webViewClient.onAccessDeniedError(this);
      // Returns true without loading anything, so the forbidden page is never shown.
      return true;
    } else if(path != null && path.equals(OAUTH_ERROR_PATH_UNAUTHORIZED)) {
      runOnNetworkThread(new Runnable() {
        @Override
        public void run() {
          try {
            // A NoRefreshTokenException is swallowed and still reaches onUserTokenRefreshed below.
            // Any other failure reports onError and skips that callback.
            client.refreshUserAcessToken();
            if(DEBUG) Log.d(TAG, "REFRESHED accessToken");
          } catch (NoRefreshTokenException ignoreThis) {
            // nothing to do
          } catch (final Exception e) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                webViewClient.onError(HomepackbuzzWebView.this, e);
              }
            });
            return;
          }

          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              webViewClient.onUserTokenRefreshed(HomepackbuzzWebView.this);
            }
          });
        }
      });
      return true;
    } else {
      // The completed-signup page is replaced by an authorize URL whose redirect is the absolute
      // signup redirect. The view loads it even when it was an override request.
      if(path != null && path.equals("/user/signup/complete")) {
        overrideUrlLoading = false;
        String redirectUri = client.getAbsoluteHttpUrl(OAUTH_SIGNUP_REDIRECT_URI);
        url = getOauthAuthorizeUrl(redirectUri, "code");
      } else if(path != null && path.equals(OAUTH_SIGNUP_REDIRECT_URI)) {
        overrideUrlLoading = false;
        String code = getOAuthCodeParameter(url);
        if(code != null) {
          final String redirectUri = client.getAbsoluteHttpUrl(OAUTH_SIGNUP_REDIRECT_URI);
          grantOauthToken(code, redirectUri, new Runnable() {
            @Override
            public void run() {
              webViewClient.onUserSignupCompleted(HomepackbuzzWebView.this);
              // Reloading the same redirect without a code falls past this branch and loads it
              // normally, now carrying the new token.
              loadUrl(redirectUri);
            }
          });
          authenticationInProgress = false;
          if(DEBUG) Log.d(TAG, "Authentication ended.");
          return true;
        }
      } else if(path != null && path.equals("/logout")) {
        // The token is read before the store is cleared so the background logout request can still
        // send it. onUserLogout fires at once, without waiting for that request, and its errors
        // are ignored.
        final String accessToken = client.getUserTokenStore().get().getAccessToken();
        client.getUserTokenStore().remove();

        runOnNetworkThread(new Runnable() {
          @Override
          public void run() {
            try {
              client.getRestTemplate().execute("/logout?access_token=" + accessToken, HttpMethod.GET, null, null);
            } catch (Exception ignore) {
              // ignore
            }
          }
        });
        webViewClient.onUserLogout(HomepackbuzzWebView.this);
        return true;
      }

      // onUrlLoading is consulted only for override requests that were not rewritten above. True
      // from it means the callback handled the URL.
      if(overrideUrlLoading && webViewClient.onUrlLoading(this, url, path)) {
        result = true;
      } else {
        if(path != null && (path.equals("/login") || path.equals("/user/signup/sns/already"))) {
          // If the query carries an error key, the login page loads as it is. Otherwise
          // onUserLogin fires and the page is swapped for an authorize URL redirecting to the app
          // scheme; for example, /login becomes
          // /oauth/authorize?...&redirect_uri=aqua:/oauth/code&response_type=code.
          if(queryMap == null || !queryMap.containsKey("error")) {
            webViewClient.onUserLogin(this);
            url = getOauthAuthorizeUrl(OAUTH_LOGIN_REDIRECT_URI, "code");
            overrideUrlLoading = false;
            authenticationInProgress = true;
            if(DEBUG) Log.d(TAG, "Authentication started.");
          }
        } else if(path != null && path.equals("/user/signup")) {
          authenticationInProgress = true;
          if(DEBUG) Log.d(TAG, "Authentication started.");
        }

        // Headers are put in the order token, custom headers, device id, so a later put wins when
        // keys are equal. The device id header is added only when the store holds a non-null id.
        if(path != null) {
          UserToken userToken = client.getUserTokenStore().get();
          if(userToken.getAccessToken() != null) {
            if(DEBUG) Log.d(TAG, "USING accessToken");
            if(additionalHttpHeaders == null) {
              additionalHttpHeaders = new HashMap<String, String>();
            }

            additionalHttpHeaders.put("Authorization", "Bearer " + userToken.getAccessToken());
          }

          if(customHttpHeaders != null) {
            if(additionalHttpHeaders == null) {
              additionalHttpHeaders = new HashMap<String, String>();
            }

            additionalHttpHeaders.putAll(customHttpHeaders);
          }

          DeviceId deviceId = client.getDeviceIdStore().get();
          if(!deviceId.isNull()) {
            if(additionalHttpHeaders == null) {
              additionalHttpHeaders = new HashMap<String, String>();
            }

            additionalHttpHeaders.put("X-BUZZ-DEVICE-ID", deviceId.getValue());
          }
        }

        if(DEBUG && !originalUrl.equals(url)){
          Log.d(TAG, "redirectTo - " + url);
        }

        // False hands the URL back so the WebView performs the navigation itself.
        if(overrideUrlLoading) {
          result = false;
        } else {
          try {
            if(additionalHttpHeaders == null) {
              super.loadUrl(url);
            } else {
              // Lower-casing with Locale.US keeps header names independent of the device locale.
              // If two names differ only by case, whichever the HashMap iterates last wins.
              Map<String, String> lowerCasedHeaders = new HashMap<String, String>();
              for(Map.Entry<String, String> e: additionalHttpHeaders.entrySet()) {
                lowerCasedHeaders.put(e.getKey().toLowerCase(Locale.US), e.getValue());
              }

              super.loadUrl(url, lowerCasedHeaders);
            }
          } catch (Exception ignore) {
            // ignore
          }

          // Failures in the underlying load are swallowed, and the URL still counts as handled.
          result = true;
        }
      }
    }

    return result;
  }

  private String getOAuthCodeParameter(String url) {
    // fromUriString also parses custom-scheme URLs. For example, aqua:/oauth/code?code=abc gives
    // "abc", and a URL without a code gives null.
    return UriComponentsBuilder.fromUriString(url).build().getQueryParams().getFirst("code");
  }

  /**
   * Exchanges the code on the network thread, stores the resulting UserToken, and then posts
   * successHandler to the UI thread. A 400 Bad Request is dropped silently; any other failure goes
   * to onError, and successHandler never runs.
   */
  private void grantOauthToken(final String code, final String redirectUri, final Runnable successHandler) {
    if(DEBUG) Log.d(TAG, "GOT oauth code");

    runOnNetworkThread(new Runnable() {
      @Override
      public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", code);
        params.put("redirect_uri", redirectUri);

        try {
          HomepackbuzzClient.OAuthTokenResponse response = client.getRestTemplate().getForObject("/oauth/token?grant_type=authorization_code&redirect_uri={redirect_uri}&code={code}", HomepackbuzzClient.OAuthTokenResponse.class, params);
          UserToken userToken = new UserToken(response);
          client.getUserTokenStore().store(userToken);

          if(DEBUG) Log.d(TAG, "GOT accessToken by code");
          runOnUiThread(successHandler);
        } catch (final Exception e) {
          if(DEBUG) Log.w(TAG, "ERROR on granting token", e);
          if(e instanceof HttpClientErrorException && HttpStatus.BAD_REQUEST == ((HttpClientErrorException) e).getStatusCode()) {
            // a rejected oauth code (400 Bad Request) is not reported
          } else {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                webViewClient.onError(HomepackbuzzWebView.this, e);
              }
            });
          }
        }
      }
    });
  }

  private String getOauthAuthorizeUrl(String redirectUri, String responseType) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("client_id", client.getClientId());
    params.put("redirect_uri", redirectUri);
    params.put("response_type", responseType);

    // The query is written into the path template, filled from params, and then made absolute by
    // the client.
    String url = UriComponentsBuilder.newInstance()
        .path("/oauth/authorize?client_id={client_id}&redirect_uri={redirect_uri}&response_type={response_type}")
        .build().expand(params).toUriString();
    return client.getAbsoluteHttpUrl(url);
  }

  /**
   * The login redirect is an absolute app-scheme URI. The signup redirect is a path that is made
   * absolute through the client before use.
   */
  static final String OAUTH_LOGIN_REDIRECT_URI = "aqua:/oauth/code";
  static final String OAUTH_SIGNUP_REDIRECT_URI = "/user/signup/oauth/complete";
  static final String OAUTH_ERROR_PATH_FORBIDDEN = "/oauth/error/forbidden";
  static final String OAUTH_ERROR_PATH_UNAUTHORIZED = "/oauth/error/unauthorized";
}
