/*
 * Shows the service's web pages inside one activity as a stack of up to six WebViews, one per
 * window index from -1 to 4. Each incoming SHOW intent is resolved to a URL. WebWindowManager then
 * places that URL in a window, chosen by matching the URL's service path against URL patterns, and
 * each window keeps a short URL history that back navigation uses. The web client decides for each
 * link whether to hand it to another app, send it to an external viewer, or post the load back
 * into the stack. The chrome client supplies script dialogs, the progress bar and file picking.
 * Windows and their histories are saved to and rebuilt from the instance state, and initWindows
 * must run before any handler touches windowManager or client.
 */
package com.quabevik.aqua.launcher.app.service.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quabevik.common.art.ActivityResultTemplateAppCompatActivity;
import app.widget.ActivityResultDelegate;
import app.widget.ActivityResultRequest;
import app.widget.WidgetPicker;
import app.widget.WidgetResultListener;
import com.quabevik.aqua.launcher.app.controller.AdvertisingIdClientController;
import errors.ErrorDialogs;
import app.dialog.AlertController2;
import app.dialog.ButtonDialogBuilder;
import app.cache.DialogUtils;
import app.ads.AppUtils2;
import app.dorriza.ActionRunnable;
import app.dorriza.FenrevioCallback;
import app.dorriza.ReferralRunnable;
import app.dorriza.ThemeErrorReceiver;
import com.quabevik.aqua.homepackbuzz.client.android.HomepackbuzzLauncherClient;
import app.deviceid.HomepackbuzzWebView;
import logging.ErrorLogger;
import app.util.LauncherUtils;
import app.permission.PermissionHelper;
import app.quatalio.DialogClickListener;
import app.push.PushRegistration;
import analytics.push.PushLogHelper;
import ui.ToastUtils;
import app.quasalio.UltTracker;
import com.quabevik.aqua.launcher.app.update.LauncherVersionChecker;
import app.url.rules.UrlPatternRegistry;

import com.quabevik.appwidget.view.ActionDialogClickListener;
import com.quabevik.appwidget.view.DialogClickListener3;
import com.quabevik.aqua.homepackbuzz.client.android.HomepackbuzzWebViewClient;
import com.quabevik.aqua.homepackbuzz.client.api.response.ServiceUrlPattern;
import com.quabevik.aqua.launcher.app.DialogConfirmListener;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.MultiCallback;
import com.quabevik.aqua.launcher.app.brinelor.view.DialogButtonListener;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.SingleImageThemeCreatorActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.util.AppUtils;
import com.quabevik.common.util.AsyncTaskExecutor;
import com.quabevik.common.util.PrefsHelper;
import com.quabevik.common.util.TimberLog;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.weltalin.android.kisekae.gdpr.GdprActivityCallbacks;
import jp.co.weltalin.android.saloon.preference.PrefsKey;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.ual.ScreenName;
import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.sso.GetTokenAsyncTaskActivity;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlin.text.StringsKt;

import kotlinx.coroutines.c0_2;

import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * HomepackbuzzLoginActivity is a subtype of this class: shouldOverrideCustomUrl tests it with
 * instanceof and exempts it from the host check.
 */
public class HomepackbuzzActivity extends ActivityResultTemplateAppCompatActivity implements GdprActivityCallbacks.CreatedSdkActivity {

    /**
     * Static, so it is shared by every instance of the activity. It is read from the cache file
     * only while it is still null. A failed parse leaves it null, and a null value also triggers a
     * background refresh.
     */
    public static ServiceUrlPattern[] serviceUrlPatterns;

    /**
     * Hosts that may be loaded inside the app. While this is null, shouldOverrideCustomUrl falls
     * back to defaultServiceHosts. An entry containing '*' is matched as a one-label wildcard.
     */
    public static String[] serviceFamilyHosts;

    /**
     * Stored in preferences with a default of false. openActivity sets it to true only after
     * startActivity returns without throwing.
     */
    public static final PrefsHelper.BoolKey IS_ENTERED_KEY = new PrefsHelper.BoolKey(PrefsKey.IS_ENTERED_HOMEPACKBUZZ, Boolean.FALSE);

    /**
     * An http(s) or other URL whose scheme is in this list stays with the WebView instead of being
     * sent out as an ACTION_VIEW intent.
     */
    public static final List<String> allowedSchemes = Arrays.asList("http", "https", "file", "javascript");

    /**
     * Fallback for serviceFamilyHosts. In each entry, '*' stands for one run of characters
     * containing no dot.
     */
    public static final String[] defaultServiceHosts = { "www.themeshare.example",
            "ad.themeshare.example",
            "*-ad.themeshare.example",
            "www.themegallery.example",
            "ad.themegallery.example",
            "*-ad.themegallery.example" };

    public HomepackbuzzLauncherClient client;

    /**
     * Parses the two cached JSON files into typed arrays in onNewIntent.
     */
    public ObjectMapper jsonMapper = new ObjectMapper();

    public FrameLayout rootLayout;
    public FrameLayout windowContainer;
    public ProgressBar progressBar;

    /**
     * Set only by initWindows. Lifecycle methods return early while it is false, because
     * windowManager and client are still null until it runs. On a recreate, onCreate skips
     * initWindows and onRestoreInstanceState runs it instead.
     */
    public boolean initialized = false;
    /**
     * Built once by showConnectionError and then reused. Its dismiss listener closes the activity,
     * so any way of dismissing it ends the screen.
     */
    public AlertController2 connectionErrorDialog;
    public ErrorDialogs analyticsHelper = ErrorDialogs.INSTANCE;
    public final c0_2 cookieHelper = new c0_2();

    public HomepackbuzzWebClient webViewClient;
    public HomepackbuzzChromeClient webChromeClient;

    /**
     * One instance of each bridge is created in initWindows. Every WebWindow registers the same
     * three objects under fixed JavaScript names.
     */
    public BackBridge backBridge;
    public BlankPageBridge blankPageBridge;
    public AdBridge adBridge;

    public WebWindowManager windowManager;

    /**
     * Makes sure the background refresh of cached service info is queued at most once per activity
     * instance. Nothing in this class resets it, even when the task does not finish.
     */
    public boolean serviceInfoRequested;

    /**
     * The token last read from the client's token store. refreshAccessToken compares against it to
     * detect a login or logout made elsewhere.
     */
    public String accessToken;

    /**
     * Becomes true on the first resource load. Only after that does a token change clear the
     * session cookies.
     */
    public boolean pageLoadedOnce;

    /** 이 액티비티로 향하는 인텐트인지 */
    public static boolean isHomepackbuzzIntent(Intent intent) {
        // Returns false for implicit intents. Because it compares the exact class name, an intent
        // aimed at a subclass also returns false.
        return intent.getComponent() != null && TextUtils.equals(HomepackbuzzActivity.class.getName(), intent.getComponent().getClassName());
    }

    /**
     * CLEAR_TASK together with NEW_TASK clears the existing task first, so the URL arrives through
     * a fresh onCreate rather than through onNewIntent on an existing instance.
     */
    public static Intent createShowIntent(Context context, String url) {
        Uri data = Uri.parse(url);

        Intent intent = new Intent(context, HomepackbuzzActivity.class);
        intent.setData(data);
        intent.setAction("com.quabevik.aqua.launcher.web.intent.action.SHOW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * setPackage limits delivery to receivers in this app. The numeric event id travels in the
     * "type" extra.
     */
    public final Intent createEventIntent(int eventId) {
        return new Intent("com.quabevik.aqua.launcher.web.intent.action.EVENT")
                .putExtra("type", eventId).setPackage(getPackageName());
    }

    /**
     * Hook for subclasses. Returning true makes shouldOverrideCustomUrl consume an http(s) link
     * before any host check. The base class always returns false.
     */
    public boolean shouldOverrideLoad(String url, String publicSuffix) {
        return false;
    }

    public void closeActivity() {
        finish();
    }

    /**
     * When the top window has at least two history entries, drops the last one and loads the new
     * last entry in the same WebView. Otherwise it closes that window and shows the one beneath
     * it. Example: history [A, B, C] becomes [A, B] and B loads; history [A] closes the window.
     */
    public final void goBackInWindow() {
        WebWindow window = windowManager.getTopWindow();

        if (window == null) return;

        if (window.history.urls.size() >= 2) {
            UrlHistory history = window.history;
            if (history.urls.size() > 0) {
                history.urls.remove(history.urls.size() - 1);
                // After the pop at least one entry remains, so canGoBack becomes true. That lets
                // the next openUrlInWindow append again even in a window whose pattern is
                // non-historical.
                history.canGoBack = history.urls.size() > 0;
            }
            window.pendingUrl = history.getCurrentUrl();
            // currentPath is recomputed from the restored URL so that the settings-page check in
            // shouldOverrideCustomUrl sees the page that is actually shown.
            window.currentPath = client.relativePathOf(window.pendingUrl);
            window.webView.loadUrl(window.pendingUrl);
        } else {
            windowManager.closeWindow(window.index);
            windowManager.updateWindowVisibility();
        }

        // Closing the last window ends the activity. The return also skips hiding the progress
        // bar, since nothing is left to show.
        if (windowManager.getTopWindow() == null) {
            closeActivity();
            return;
        }

        runOnUiThread(() -> progressBar.setVisibility(View.INVISIBLE));
    }

    /**
     * Forces push re-registration and starts the token activity with request code 170; that result
     * reaches onActivityResult and then activityHelper. It then broadcasts event 4.
     */
    public void startLogin() {
        LauncherApplication.getInstance2().getPushService().startRegisterForced(getApplicationContext(), true);
        YJLoginManager.getInstance();
        startActivityForResult(new Intent(getApplicationContext(), GetTokenAsyncTaskActivity.class), 170);
        sendBroadcast(createEventIntent(4));
    }

    public void sendLoginEvent() {
        LauncherApplication.getInstance2().getPushService().startRegisterForced(getApplicationContext(), true);
        sendBroadcast(createEventIntent(3));
    }

    /**
     * The web and chrome clients and the bridges must exist before any WebWindow is built, because
     * the WebWindow constructor attaches all of them. WebWindowManager itself creates no windows
     * here.
     */
    public final void initWindows() {
        client = LauncherApplication.getInstance2().getHomepackbuzzClient();
        webViewClient = new HomepackbuzzWebClient();
        webChromeClient = new HomepackbuzzChromeClient();
        backBridge = new BackBridge();
        blankPageBridge = new BlankPageBridge();
        adBridge = new AdBridge();
        windowManager = new WebWindowManager();

        initialized = true;
    }

    /**
     * Returns true when force is set or the token changed. The comparison is null-aware. Examples:
     * "a" then "b" gives true; null then "a" gives true; null then null gives false. When the
     * result is true and a page has already loaded resources, session cookies are removed.
     */
    public final boolean refreshAccessToken(boolean force) {
        String previous = accessToken;

        accessToken = client.tokenStore.get().getAccessToken();

        boolean updated = force || (accessToken == null ? (previous != null) : !accessToken.equals(previous));

        if (updated && pageLoadedOnce) {
            CookieManager.getInstance().removeSessionCookie();
        }

        return updated;
    }

    /**
     * Shows the dialog from any state of the windows. Together with its dismiss listener it is the
     * end point of every connection failure.
     */
    public final void showConnectionError() {
        if (connectionErrorDialog == null) {
            AlertController2.Builder alertDialog = new ButtonDialogBuilder(this);
            alertDialog.setTitle2(R.string.service_connection_failed);
            connectionErrorDialog = alertDialog.setPositiveButton(R.string.confirm, null).create();
            connectionErrorDialog.setOnDismissListener(w -> HomepackbuzzActivity.this.closeActivity());
        }

        DialogUtils.showDialog(connectionErrorDialog);
    }

    @Override
    public void onBackPressed() {

        // Before initWindows there is no window state to navigate back through, so back simply
        // closes the screen.
        if (!initialized) {
            closeActivity();

            return;
        }

        WebWindow window = windowManager.getTopWindow();

        if (window != null) {
            String url = window.webView.getUrl();

            // A non-null relativePathOf marks a service page. If such a page has finished loading,
            // the back press is delegated to its JavaScript receiver, and that receiver calls
            // BackBridge.onBackPressed(false) when the page does not consume it. Other pages, and
            // pages not yet ready, go back natively through goBackInWindow.
            if (client.relativePathOf(url) != null) {
                if (window.pageReady) {
                    window.webView.loadUrl("javascript:window._BackInputReceiver_.onBackPressed();");
                } else {
                    goBackInWindow();
                }
            } else {
                goBackInWindow();
            }
        }
    }

    /** Pickers started for a result (the page's file chooser); their results come back in onActivityResult. */
    public final ActivityResultDelegate activityHelper = new ActivityResultDelegate(this);

    /**
     * The file chooser uses this with request code 0. Results come back through onActivityResult
     * into activityHelper.
     */
    public ActivityResultRequest startWidgetPicker(Intent intent, int requestCode, WidgetResultListener listener) {
        return activityHelper.startWidgetPicker(intent, requestCode, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that activityHelper does not claim reach the superclass.
        if (!activityHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // rootLayout stacks two children: the window container, which fills the screen, and a
        // progress bar drawn on top with a fixed height.
        rootLayout = new FrameLayout(this);
        rootLayout.setLayoutParams(
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        windowContainer = new FrameLayout(this);
        windowContainer.setLayoutParams(
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.web_activity_loading_bar_height)));
        // The ClipDrawable shows a horizontal slice of a solid color starting from the start edge.
        // A progress of 40 out of the max of 100 reveals 40% of the bar's width.
        ClipDrawable pd = new ClipDrawable(new ColorDrawable(0xFF44D5FF), Gravity.START, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(pd);
        // 100 matches the 0 to 100 range that WebChromeClient.onProgressChanged reports.
        progressBar.setMax(100);

        rootLayout.addView(windowContainer);
        rootLayout.addView(progressBar);

        setContentView(rootLayout);

        // On a recreate, the rest is left to onRestoreInstanceState. This means the
        // ThemeErrorReceiver below is registered only on a first creation.
        if (savedInstanceState != null) {
            return;
        }

        initWindows();

        // Sends the launching intent through the same URL routing as later intents. It needs
        // initialized to be true, which is why initWindows runs first.
        onNewIntent(getIntent());

        PushRegistration pushRegistration = LauncherApplication.getInstance2().getPushService();
        pushRegistration.onServiceAccessed();
        pushRegistration.startRegister(this);

        UltTracker.logViewForType(this, UltConst.PageType.HOMEPACKBUZZ);

        // When the user is not logged in, the token activity starts with the same request code,
        // 170, that startLogin uses.
        if (!YJLoginManager.isLoggedIn(this)) {
            YJLoginManager.getInstance();
            startActivityForResult(new Intent(getApplicationContext(), GetTokenAsyncTaskActivity.class), 170);
        }

        // ThemeErrorReceiver 등록

        View rootView = findViewById(android.R.id.content); // 현재 액티비티의 root view 가져오기
        themeErrorReceiver = new ThemeErrorReceiver(rootView); // rootView 전달
        IntentFilter filter = new IntentFilter("theme_error_action");
        registerReceiver(themeErrorReceiver, filter);
    }

    /**
     * Stays null when onCreate returned early, which is why onDestroy checks it before
     * unregistering.
     */
    public ThemeErrorReceiver themeErrorReceiver; // ThemeErrorReceiver 참조 변수

    @Override
    public void onDestroy() {

        // ThemeErrorReceiver 해제
        if (themeErrorReceiver != null) {
            // The receiver is unregistered before the initialized check so that it is released
            // even when windows were never built.
            unregisterReceiver(themeErrorReceiver);
        }
        if (!initialized) return;

        if (connectionErrorDialog != null) {
            DialogUtils.dismissDialog(connectionErrorDialog);
        }

        // Destroys every WebView and empties the window array.
        windowManager.clearWindows();

        // A forced refresh always returns true, so session cookies are cleared whenever some page
        // has already loaded resources.
        refreshAccessToken(true);

        UltTracker.clearSender(UltConst.PageType.HOMEPACKBUZZ);

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The vibration extra is handled even before initialization; openWithThemeId always sets
        // it.
        if (intent.hasExtra("haptics_feedback")) {
            AppUtils2.vibrate();
        }
        if (!initialized) return;

        setIntent(intent);

        //Ult Open Log
        PushLogHelper pushHelper = new PushLogHelper();
        pushHelper.logIntentEvent(this, intent, UltConst.EventName.PUSH_OPEN_WEBVIEW);

        // With no network, the error dialog is shown. Dismissing it closes the activity, so no URL
        // is loaded.
        if (!AppUtils.isNetworkAvailable(this)) {

            UltTracker.logSurvey(this, "webview_no_network");
            showConnectionError();

            return;
        }

        String newUrl = null;

        // Only SHOW intents carry a URL, which client.resolveUrl turns into the URL to load. Any
        // other action only refreshes state.
        if ("com.quabevik.aqua.launcher.web.intent.action.SHOW".equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                newUrl = client.resolveUrl(uri.toString());
            }
        }

        // The service root "/" is loaded only when nothing else was requested and no window exists
        // yet.
        if (newUrl == null && windowManager.getTopWindow() == null) {
            newUrl = client.resolveUri("/").toUriString();
        }

        // When the token changed and no new URL arrived, the current pages reload, so they reflect
        // a login or logout made elsewhere.
        if (refreshAccessToken(false) && newUrl == null) {
            windowManager.reloadAllWindows();
        }

        if (newUrl != null) {

            // A new URL replaces the whole window stack rather than stacking on top of it.
            windowManager.clearWindows();

            final Uri uri = Uri.parse(newUrl);
            final String lastPathSegment = uri.getLastPathSegment();
            final String host = uri.getHost();
            final boolean compatibleUrl = host != null && StringsKt.endsWith(host, ".themegallery.example", false) &&
                    StringsKt.contains(newUrl, "/promotion/jp/", false) && TextUtils.isDigitsOnly(lastPathSegment);

            if (compatibleUrl) {
                newUrl = "https://" + getString(R.string.homepackbuzz_service_host) + "/fenrevio/" + lastPathSegment + (uri.getQuery() != null ? "?" + uri.getQuery() : ""); //fenrevio 경로로 바뀜
            }
            windowManager.openUrlInWindow(newUrl, client.relativePathOf(newUrl));
        }


        long now = System.currentTimeMillis();

        // Runs at most once per 1,800,000 ms (30 minutes) across the app, using a timestamp kept
        // on the application object. Example: a check at minute 0 means an intent at minute 20
        // skips it and one at minute 31 runs it.
        if ((now - LauncherApplication.getInstance2().lastUpdateCheckMillis) >= 1800000L) { // 30분
            LauncherApplication.getInstance2().lastUpdateCheckMillis = now;
            new LauncherVersionChecker(this, new FenrevioCallback(this, this)).startCheckLastestVersion(true);
        }
        File urlPatternFile = new File(getCacheDir(), "service_url_patterns.json");
        File familyHostsFile = new File(getCacheDir(), "service_family_hosts.json");

        // A cache file is read only while the static field is still null. Parse errors are
        // swallowed and leave the field null.
        if (serviceUrlPatterns == null && urlPatternFile.exists()) {
            try {
                serviceUrlPatterns = jsonMapper.readValue(urlPatternFile, ServiceUrlPattern[].class);
            } catch (Exception e) { /* Do nothing */ }
        }

        if (serviceFamilyHosts == null && familyHostsFile.exists()) {
            try {
                serviceFamilyHosts = jsonMapper.readValue(familyHostsFile, String[].class);
            } catch (Exception e) { /* Do nothing */ }
        }

        if (!serviceInfoRequested) {
            // 90분
            if (serviceUrlPatterns == null || (System.currentTimeMillis() - urlPatternFile.lastModified()) > 5400000L ||
                    serviceFamilyHosts == null || (System.currentTimeMillis() - familyHostsFile.lastModified()) > 5400000L) {

                serviceInfoRequested = true;

                AsyncTaskExecutor.execute(AsyncTaskExecutor.TaskType.Network, new MultiCallback(this, urlPatternFile, familyHostsFile, 2));
            }
        }

        // The ReferralRunnable is posted on the container 5 seconds later, after the URL load
        // above has been started.
        if (intent.hasExtra("theme_id")) {
            long themeId = intent.getLongExtra("theme_id", -1L);
            windowContainer.postDelayed(new ReferralRunnable(this, themeId), TimeUnit.SECONDS.toMillis(5L));
        }

        // Re-read on every intent and 0 when absent. onPageFinished subtracts it from
        // SystemClock.elapsedRealtime, so senders must use that same clock.
        activityStartTime = intent.getLongExtra("activity_start_time", 0L);
    }

    public long activityStartTime = 0L;


    @Override
    public void onPause() {
        super.onPause();
        if (!initialized) return;

        WebWindow window = windowManager.getTopWindow();

        if (window != null && window.webView != null) {
            // WebView.pauseTimers acts on every WebView in the process, so pausing the top window
            // pauses all of them.
            window.webView.pauseTimers();
        }

        runOnUiThread(() -> { progressBar.setVisibility(View.INVISIBLE); });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Rebuilds each saved window at its saved index and loads the current URL from its
        // history. An empty history falls back to the service root. A bundle without a "windows"
        // list ends the activity.
        super.onRestoreInstanceState(savedInstanceState);

        initWindows();

        WebWindowManager windowManager = this.windowManager;

        if (windowManager != null) {
            ArrayList<SavedWebWindow> stateArray = savedInstanceState.getParcelableArrayList("windows");
            boolean restored;

            if (stateArray == null) {
                restored = false;
            } else {
                windowManager.clearWindows();

                for (SavedWebWindow item : stateArray) {
                    // The WebWindow constructor appends its WebView to the container, so saved
                    // windows are stacked in the order they were saved.
                    WebWindow window = new WebWindow(item.windowIndex);
                    window.history = item.savedHistory;

                    String url = window.history.getCurrentUrl();

                    if (TextUtils.isEmpty(url)) {
                        url = client.resolveUri("/").toUriString();
                    }

                    window.webView.loadUrl(url);
                    // Array slot index+1 holds window index -1 to 4.
                    windowManager.windows[window.index + 1] = window;
                }

                restored = true;
            }

            if (!restored) {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!initialized) return;

        WebWindow window = windowManager.getTopWindow();

        if (window != null && window.webView != null) {
            // resumeTimers also acts process-wide and undoes the pauseTimers call from onPause.
            window.webView.resumeTimers();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (!initialized) return;

        WebWindowManager windowManager = this.windowManager;

        if (windowManager != null) {
            ArrayList<SavedWebWindow> stateArray = new ArrayList<>(); //windows의 index 와 히스토리 등 저장하고 있음.

            // Iterates slots in ascending order, -1 through 4, so onRestoreInstanceState re-adds
            // views from the bottom of the stack to the top.
            for (WebWindow window : windowManager.windows) {

                if (window != null) {
                    // Only the index and the URL history are saved. Flags such as allowPopup and
                    // pageReady start fresh after a restore.
                    stateArray.add(new SavedWebWindow(window));
                }
            }

            savedInstanceState.putParcelableArrayList("windows", stateArray);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!initialized) return;

        // A token change while the screen was stopped, such as a login in another screen, reloads
        // every window.
        if (refreshAccessToken(false)) {
            windowManager.reloadAllWindows();
        }
    }

    @Override
    public void onStop() {
        // The broadcast goes out even before initialization, because it has no dependency on
        // window state.
        sendBroadcast(createEventIntent(6));
        super.onStop();
    }

    /**
     * Static entry points that other screens use to open this activity with a URL and optional
     * extras.
     */
    public static class Launcher {

        public static void showDelayed(Context context, View view, String data, final Bundle extras) {
            // The runnable is posted on the main looper 500 ms later, whatever thread the caller
            // is on.
            new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(context, view, data, extras, 0), 500L);
        }

        public static void openWithThemeId(Context context, View view, String url, long themeId) {
            Bundle extras = new Bundle();
            // -1 means no theme, so the "theme_id" extra is left out and onNewIntent schedules no
            // ReferralRunnable.
            if (themeId != -1L) {
                extras.putLong("theme_id", themeId);
            }
            extras.putBoolean("haptics_feedback", true);
            showDelayed(context, view, url, extras);
        }

        public static void openLogin(Context context) {
            // Builds an absolute login URL from the service host resource. With a null view, a
            // failure to start the activity is dropped without a toast.
            final String loginUrl = "https://" + context.getString(R.string.homepackbuzz_service_host) + "/login";
            openActivity(context, null, loginUrl, null);
        }

        public static void startLoginForResult(Context context, String path, WidgetPicker picker, int requestCode, WidgetResultListener resultListener) {

            if (picker == null) {
                return;
            }

            // A null path becomes the relative "/login", which is used as the intent data for
            // HomepackbuzzLoginActivity.
            String targetPath = path == null ? "/login" : path;

            // A null listener is replaced by a listener that ignores both callbacks, so the picker
            // always has one to call.
            WidgetResultListener listener = resultListener == null ? new WidgetResultListener() {
                @Override
                public void onResult(int resultCode, Intent data) {

                }
                @Override
                public void onRequestResult(int requestCode, int resultCode, Intent data) {

                }
            } : resultListener;

            Intent intent = new Intent("com.quabevik.aqua.launcher.web.intent.action.SHOW")
                    .setData(Uri.parse(targetPath))
                    .setClass(context, HomepackbuzzLoginActivity.class);
            picker.startWidgetPicker(intent, requestCode, listener);

        }

        public static void openActivity(Context context, View view, String data, Bundle extras) {
            final Intent intent = new Intent("com.quabevik.aqua.launcher.web.intent.action.SHOW")
                    .setClass(context, HomepackbuzzActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if (data != null) {
                intent.setData(Uri.parse(data));
            }
            if (extras != null) {
                intent.putExtras(extras);
            }

            try {
                // The screen log is sent before startActivity, so it is sent even when the start
                // throws. The preference flag is set only after a successful start.
                ScreenName.LIST_GALLERY.sendLog();
                context.startActivity(intent);
                IS_ENTERED_KEY.setValue(context, Boolean.TRUE);
            } catch (ActivityNotFoundException e) {
                if (view != null) {
                    ToastUtils.showToast(view, R.string.activity_not_found);
                }
            }
        }
    }

    public class HomepackbuzzChromeClient extends WebChromeClient {

        public static final int REQUEST_CODE_NONE = 0;

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning true marks the message as handled.
            TimberLog.d("CONSOLE.LOG", consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " => " + consoleMessage.message());

            return true;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Only non-dialog popups opened by a user gesture get a window. Any existing window 4
            // is replaced by a fresh one whose WebView is handed to the transport. allowPopup then
            // makes shouldInterceptRequest return empty responses, and onPageStarted moves the
            // popup's URL into a regular window. Returning false makes the WebView open no new
            // window.
            if (!isDialog && isUserGesture) {
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                windowManager.closeWindow(4);
                windowManager.updateWindowVisibility();

                WebWindow window = windowManager.getOrCreateWindow(4);
                transport.setWebView(window.webView);
                resultMsg.sendToTarget();
                window.allowPopup = true;

                return true;
            }

            return false;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertController2.Builder alertDialog = new ButtonDialogBuilder(view.getContext());
            alertDialog.params.message = message;
            AlertController2.Builder confirmDialog = alertDialog.setPositiveButton(R.string.confirm, new DialogConfirmListener(result, 1));
            // The dialog cannot be cancelled, so the JsResult is settled only through the button
            // listener.
            confirmDialog.params.cancelable = false;
            confirmDialog.create().show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            AlertController2.Builder alertDialog = new ButtonDialogBuilder(view.getContext());
            alertDialog.params.message = message;
            // Each button's listener receives the same JsResult. The dialog cannot be cancelled,
            // so one of the two buttons must settle it.
            AlertController2.Builder confirmDialog = alertDialog.setPositiveButton(R.string.ok, new DialogClickListener3(result, 4))
                    .setNegativeButton(R.string.cancel, new ActionDialogClickListener(result, 4));
            confirmDialog.params.cancelable = false;
            confirmDialog.create().show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            final EditText editText = new EditText(view.getContext());
            AlertController2.Builder alertDialog = new ButtonDialogBuilder(view.getContext());
            AlertController2.Builder.AlertParams params = alertDialog.params;
            params.title = message;
            // The OK listener receives both the JsResult and the EditText.
            params.customView = editText; //alert창에 editText를 넣음
            AlertController2.Builder promptDialog = alertDialog.setPositiveButton(R.string.ok, new DialogClickListener(result, editText, 3)) //editText의 ok과 cancel을 결과값으로 반영해줌.
                    .setNegativeButton(R.string.cancel, new DialogButtonListener(result, 1));
            promptDialog.params.cancelable = false;
            promptDialog.create().show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is shown only while the reporting WebView is visible and below 100. The
            // bar's value is updated in every case.
            int visibility = view.getVisibility() == View.VISIBLE && newProgress < 100 ? View.VISIBLE : View.INVISIBLE;
            progressBar.setVisibility(visibility);
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> callback, final FileChooserParams fileChooserParams) {

            // Returning false leaves the chooser unhandled by the app.
            if (webView == null || callback == null || fileChooserParams == null) {
                return false;
            }

            //사진을 가져오기 위해 인텐트로
            final Intent pickIntent = new Intent(Intent.ACTION_PICK).setType("image/*");
            if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {

                if (fileChooserParams.getAcceptTypes().length == 1) {
                    pickIntent.setType(fileChooserParams.getAcceptTypes()[0]);
                } else {
                    pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, fileChooserParams.getAcceptTypes());
                }
            }

            // onRequestResult handles a pick that returned data, and onResult passes null back to
            // the page.
            HomepackbuzzActivity.this.startWidgetPicker(pickIntent, 0, new WidgetResultListener() {

                @Override
                public void onRequestResult(int requestCode, int resultCode, Intent data) {

                    if (data != null && data.getDataString() != null) {

                        // A non-image type returns the picked URI directly. An image type such as
                        // "image/png" first goes through the media-image permission request,
                        // carrying the URI and a second listener.
                        if (!pickIntent.getType().contains("image/")) { //이미지가 아닌 경우엔 바로 콜백
                            callback.onReceiveValue((new Uri[]{Uri.parse(data.getDataString())}));
                            return;
                        }

                        final Uri uri = Uri.parse(data.getDataString());
                        WidgetResultListener resultListener = new WidgetResultListener() {
                            @Override
                            public void onResult(int resultCode, Intent data) {
                                // In this second listener, onResult always answers null, after a
                                // toast when the crop result extra is set. onRequestResult answers
                                // with the returned URI only when one is present.
                                if (data != null) { //img picker에서 cancel 선택하면 data == null
                                    if (data.getBooleanExtra("result_is_crop_correct", false)) {
                                        ToastUtils.showToast(webView, R.string.itemicon_toast_failed_import_photo);
                                    }
                                }
                                callback.onReceiveValue(null);
                            }

                            @Override
                            public void onRequestResult(int requestCode, int resultCode, Intent data) {
                                if (data != null && data.getData() != null) { //img picker에서 cancel 선택하면 data == null
                                    callback.onReceiveValue((new Uri[]{data.getData()}));
                                }
                            }
                        };

                        PermissionHelper permissionHelper = new PermissionHelper();
                        permissionHelper.request(HomepackbuzzActivity.this, "permission_of_media_images",
                                new MultiCallback(HomepackbuzzActivity.this, uri, resultListener, 5));
                    }
                }

                @Override
                public void onResult(int resultCode, Intent data) {
                    // The WebView accepts null as a cancelled selection.
                    callback.onReceiveValue(null);
                }
            });

            return true;
        }
    }

    /**
     * Registered as _BackOutputReceiver_. Pages call it with false when they did not consume a
     * back press.
     */
    public class BackBridge {

        BackBridge() {
        }

        @JavascriptInterface
        public void onBackPressed(boolean result) {
            if (result == false) {
                // JavascriptInterface methods run on a WebView background thread, so the
                // navigation is posted to the UI thread. A true result means the page handled the
                // press, and nothing happens here.
                rootLayout.post(() -> goBackInWindow());
            }
        }
    }

    /**
     * Registered as _BlankPageChecker_. A page calls it to close the activity, and the call is
     * moved to the UI thread.
     */
    public class BlankPageBridge {

        BlankPageBridge() {
        }

        @JavascriptInterface
        public void onBlankPage() {
            runOnUiThread(() -> closeActivity());
        }
    }

    /**
     * Registered as _AndroidAd_.
     */
    public class AdBridge {

        public AdvertisingIdClientController.AdClientInfo advertisingInfo;

        /**
         * Caches the first non-null info. While the controller returns null, every call asks
         * again.
         */
        public final AdvertisingIdClientController.AdClientInfo getAdvertisingInfo() {
            if (advertisingInfo == null) {
                AdvertisingIdClientController controller = LauncherApplication.getInstance2().getAdvertisingIdClientController();
                advertisingInfo = controller.getInfo();
            }

            return advertisingInfo;
        }

        AdBridge() {
        }

        @JavascriptInterface
        public String getId() {
            // Returns null to the page when no advertising info is available.
            return getAdvertisingInfo() != null ? getAdvertisingInfo().getId() : null;
        }

        @JavascriptInterface
        public boolean isLimitAdTrackingEnabled() {
            // Returns false when no advertising info is available.
            return getAdvertisingInfo() != null && getAdvertisingInfo().isLimitAdTrackingEnabled();
        }
    }

    public class HomepackbuzzWebClient extends HomepackbuzzWebViewClient {

        /** Group 1 is the path segment after /fenrevio/, the page's fenrevio id. */
        public final Pattern analyticsTracker = Pattern.compile("/fenrevio/([^/?#]*)");

        public HomepackbuzzWebClient() {
            super(LauncherApplication.getInstance2().getHomepackbuzzClient());
        }

        /**
         * Closes the window that owns this WebView. If no window remains, the activity finishes;
         * otherwise the surviving windows reload from their current URLs.
         */
        @Override
        public void onLoadBegin(WebView webView) {
            WebWindowManager windowManager = HomepackbuzzActivity.this.windowManager;
            WebWindow window = windowManager.findWindow(webView);

            if (window != null) {
                windowManager.closeWindow(window.index);
                windowManager.updateWindowVisibility();
            }

            if (HomepackbuzzActivity.this.windowManager.getTopWindow() == null) {
                HomepackbuzzActivity.this.finish();
            }
            HomepackbuzzActivity.this.windowManager.reloadAllWindows();
        }

        @Override
        public void onSessionReset() {
            // A session reset ends the activity outright.
            HomepackbuzzActivity.this.finish();
        }

        @Override
        public void onLoadError(WebView view, Throwable cause) {

            //에러 로그 전송
            ErrorLogger.log(cause);

            sendBroadcast(createEventIntent(1));

            rootLayout.setVisibility(View.INVISIBLE);

            UltTracker.logSurvey(getApplicationContext(), "webview_error");
            showConnectionError();
        }

        @Override
        public boolean shouldOverrideCustomUrl(WebView webview, String url, String publicSuffix) {

            // The theme builder URL opens the creator screen and is consumed before any scheme or
            // host check.
            if ("aqua://launcher/theme/builder/simple".equals(url)) {

                UltTracker.logEventSlk(HomepackbuzzActivity.this, UltConst.PageType.GALLERY, UltConst.EventName.BOTTOM_MENU, UltConst.Key.CREATE, UltConst.Slk.OK);
                LauncherUtils.startActivitySafely(HomepackbuzzActivity.this, new Intent(HomepackbuzzActivity.this, SingleImageThemeCreatorActivity.class), true, null);

                return true;
            }

            // A null publicSuffix means the URL is not a service page. For such URLs, other
            // schemes are handed to other apps inside the labelled block. A "break openExternal"
            // skips setting handled, so the URL falls through to the later checks.
            if (publicSuffix == null) {
                boolean handled = false;

                // 웹뷰에서 열지 않는 scheme 은 다른 앱으로 넘김
                openExternal:
                {
                    UriComponents uri;
                    try {
                        uri = UriComponentsBuilder.fromUriString(url).build();
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        break openExternal;
                    }

                    Intent intent = null;

                    if (uri.getFragment() != null && uri.getFragment().startsWith("Intent;")) {
                        try {
                            intent = Intent.parseUri(url, 0);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                        } catch (URISyntaxException e) { /* Do nothing */ }
                    } else if ("mailto".equals(uri.getScheme())) {
                        // The subject and body query values are URL-decoded before use, so "%20"
                        // and "+" become spaces.
                        String address = uri.getPath();
                        intent = new Intent(Intent.ACTION_SENDTO).putExtra(Intent.EXTRA_EMAIL, address).setType("text/plain");
                        intent.setData(Uri.parse(url));

                        String subject = uri.getQueryParams().getFirst("subject");
                        if (subject != null) {
                            try {
                                subject = URLDecoder.decode(subject, "utf-8");
                                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                            } catch (UnsupportedEncodingException e) { /* Do nothing */ }
                        }
                        String body = uri.getQueryParams().getFirst("body");
                        if (body != null) {
                            try {
                                body = URLDecoder.decode(body, "utf-8");
                                intent.putExtra(Intent.EXTRA_TEXT, body);
                            } catch (UnsupportedEncodingException e) { /* Do nothing */ }
                        }
                    } else {
                        // Schemes in allowedSchemes stay with the WebView. Any other scheme is
                        // offered to other apps with ACTION_VIEW.
                        if (allowedSchemes.contains(uri.getScheme())) {
                            break openExternal;
                        }
                        intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                    }

                    if (intent != null) {
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {

                            // When nothing can handle the intent but it names a package, as an
                            // intent: URL can, the store page for that package opens instead.
                            if (intent.getPackage() != null) {
                                LauncherApplication.getInstance2().openMarketPageDefault(intent.getPackage());
                            }
                        }
                    }
                    handled = true;
                }

                if (handled) {
                    return true;
                }
            }

            // Every other non-http(s) URL that reaches this point, such as file: or javascript:,
            // is left for the WebView to load itself.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                return false;
            }

            if (shouldOverrideLoad(url, publicSuffix)) {
                return true;
            }

            // The host check applies only to non-service URLs outside the login subclass. It is
            // also skipped when the top WebView keeps links inside or when any window shows the
            // settings path.
            if (publicSuffix == null && !(HomepackbuzzActivity.this instanceof HomepackbuzzLoginActivity)) {
                WebWindow topWindow = HomepackbuzzActivity.this.windowManager.getTopWindow();

                if (topWindow == null || !topWindow.webView.keepLinksInside) {

                    boolean settingsOpened = false;
                    for (WebWindow window : HomepackbuzzActivity.this.windowManager.windows) {
                        if (window != null && window.currentPath != null && window.currentPath.equals("/secure/user/settings")) {
                            settingsOpened = true;
                            break;
                        }
                    }

                    if (!settingsOpened) {

                        String host = UriComponentsBuilder.fromUriString(url).build().getHost();
                        boolean authorized = false;

                        // An exact host, or a '*' pattern, authorizes the link. For example,
                        // "*-ad.themegallery.example" becomes the regex
                        // "[^.]+-ad\.themegallery\.example", which matches
                        // "x1-ad.themegallery.example" but not "a.x1-ad.themegallery.example".
                        for (String h : serviceFamilyHosts != null ? serviceFamilyHosts : defaultServiceHosts) {

                            if (h.equals(host) || h.contains("*")) {

                                if (h.equals(host)) {
                                    authorized = true;
                                    break;
                                } else {

                                    try {
                                        // A null host, or a pattern that fails to compile, throws
                                        // inside the try and leaves authorized false.
                                        if (host.matches(h.replaceAll("\\.", "\\\\.").replaceAll("\\*", "[^.]+"))) {
                                            authorized = true;
                                            break;
                                        }
                                    } catch (Exception e) { /* Do nothing */ }
                                }
                            }
                        }

                        // 호스트가 다른 url 은 아예 링크 오픈해버리기 (chrome 등)
                        if (!authorized) {

                            // An unauthorized host opens in an external viewer. The finally block
                            // finishes this activity whether or not the launch succeeded.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            } catch (ActivityNotFoundException e) {
                                ErrorLogger.log(e);
                            } finally {
                                finish(); // Activity 자체는 종료
                            }

                            return true;
                        }
                    }
                }
            }

            // The load is posted with the URL and suffix so it runs after this callback returns.
            // Returning true stops the current WebView from navigating by itself.
            windowContainer.post(new MultiCallback(HomepackbuzzActivity.this, url, publicSuffix, 3));

            return true;
        }

        @Override
        public void onPageShown(WebView webView) {
            // The token is refreshed without a reload and login is started before the same
            // close-and-reload steps as onLoadBegin.
            HomepackbuzzActivity.this.refreshAccessToken(false);
            HomepackbuzzActivity.this.startLogin();

            WebWindowManager windowManager = HomepackbuzzActivity.this.windowManager;
            WebWindow window = windowManager.findWindow(webView);

            if (window != null) {
                windowManager.closeWindow(window.index);
                windowManager.updateWindowVisibility();
            }

            if (HomepackbuzzActivity.this.windowManager.getTopWindow() == null) {
                HomepackbuzzActivity.this.finish();
            }
            HomepackbuzzActivity.this.windowManager.reloadAllWindows();
        }

        @Override
        public void onLoadProgress(WebView webView) {
            // Broadcasts event 1, the same event onLoadError sends.
            sendBroadcast(createEventIntent(1));
        }

        @Override
        public void onPageHidden(WebView webView) {
            // Logout starts with request code 110 and event 2 is broadcast. The forced refresh
            // then clears session cookies when pages have loaded, and every window reloads.
            YJLoginManager.getInstance().startLogout(HomepackbuzzActivity.this, 110);
            sendBroadcast(createEventIntent(2));
            refreshAccessToken(true);
            windowManager.reloadAllWindows();
        }

        @Override
        public void onLoginCompleted(WebView webView) {
            HomepackbuzzActivity.this.sendLoginEvent();
            HomepackbuzzActivity.this.windowManager.reloadAllWindows();
        }

        @Override
        public void onLoadCancelled(WebView webView) {
            HomepackbuzzActivity.this.windowManager.reloadAllWindows();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // The first resource load arms the cookie clearing in refreshAccessToken.
            pageLoadedOnce = true;

            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {

            if (url != null && url.contains("/fenrevio/")) {

                // url 에서 5자리 이상의 숫자 id 추출
                String extractID = null;
                if (!StringsKt.isBlank(url)) {
                    Matcher matcher = analyticsTracker.matcher(url);
                    if (matcher.find()) {
                        // Example: "/fenrevio/123456?x" gives "123456" and is logged.
                        // "/fenrevio/1234" is too short, and "/fenrevio/abc" is not all digits, so
                        // neither is logged.
                        String group = matcher.group(1);
                        if (group != null && TextUtils.isDigitsOnly(group) && group.length() >= 5) {
                            extractID = group;
                        }
                    }
                }
                if (extractID != null) {
                    UltTracker.logViewWithContentType(HomepackbuzzActivity.this
                            , UltConst.PageType.GALLERY_DETAIL_VIEW
                            , "view"
                            , extractID
                    );
                }

            }

            if (activityStartTime > 0L && "https://m.themegallery.example/".equals(url)) {

                // Whole elapsed seconds plus one. Example: 2,400 ms gives 2 + 1 = 3, logged as
                // "3"; 45,000 ms gives 46, logged as "30_over". The start time is then reset to 0,
                // so this is logged once per intent.
                long latency = (SystemClock.elapsedRealtime() - activityStartTime) / 1000L + 1L;
                String value = latency <= 30L ? String.valueOf(latency) : "30_over";
                UltTracker.logEventKey(HomepackbuzzActivity.this, UltConst.PageType.GALLERY, UltConst.EventName.GALLERY_OPEN, UltConst.Key.LATENCY, value);
                activityStartTime = 0L;
            }

            WebWindow window = HomepackbuzzActivity.this.windowManager.findWindow(webView);

            if (window != null) {
                // Makes onBackPressed use the page's JavaScript receiver. The flag stays true for
                // the window's lifetime, including later loads.
                window.pageReady = true;
            }

            if (client.relativePathOf(url) != null) {
                // Defines a default _BackInputReceiver_ only when the page has not defined one.
                // The default always answers false through _BackOutputReceiver_, so back falls
                // through to goBackInWindow.
                webView.loadUrl("javascript:if(!window._BackInputReceiver_){window._BackInputReceiver_={onBackPressed:function(){window._BackOutputReceiver_.onBackPressed(false);}};}");
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 갤러리 페이지 조회 로그 (path, host)
            Context context = view.getContext();
            UltConst.PageType type = UltConst.PageType.GALLERY;
            UltConst.EventName name = UltConst.EventName.GALLERY_VIEW;
            Pair[] pairs = new Pair[2];

            String pathKey = UltConst.Key.PATH.getValue();
            int pathStart = StringsKt.indexOf(url, "/", 8, false) + 1;
            String path;
            if (url.length() > pathStart) {
                path = url.substring(pathStart);
            } else {
                path = "index.html";
            }
            pairs[0] = new Pair<>(pathKey, path);

            String hostKey = UltConst.Key.HOST.getValue();
            String host;
            if (url.length() != 0 && StringsKt.contains(url, "/", false)) {
                int hostEnd = StringsKt.indexOf(url, "/", 8, false);
                host = url.substring(8, hostEnd < 0 ? url.length() : hostEnd);
            } else {
                host = url;
            }
            pairs[1] = new Pair<>(hostKey, host);

            UltTracker.logEvent(context, type, name, MapsKt.mapOf(pairs));

            WebWindow window = windowManager.findWindow(view);
            // A popup's first navigation closes the popup window and reopens the URL through
            // openUrlInWindow, which picks the window by pattern.
            if (window != null && window.allowPopup) {
                windowManager.closeWindow(window.index);
                windowManager.updateWindowVisibility();
                windowManager.openUrlInWindow(url, client.relativePathOf(url));
            }

        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Both overloads go through the String version.
            return shouldInterceptRequest(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The tag is set in the WebWindow constructor, so every WebView created here carries
            // its window.
            WebWindow window = (WebWindow) view.getTag();

            // A popup window gets an empty response for every request, so it loads nothing itself.
            // Other windows return null and load from the network as usual.
            if (window.allowPopup) {
                ByteArrayInputStream stream = new ByteArrayInputStream(new byte[]{});
                return new WebResourceResponse("", "", stream);
            }

            return null;
        }
    }

    /**
     * Each window owns one WebView that is tagged with the window itself. The constructor appends
     * that view to the container, so creation order is stacking order.
     */
    public class WebWindow {

        public HomepackbuzzWebView webView;
        public int index;
        public UrlHistory history = new UrlHistory();
        public String pendingUrl;
        public boolean allowPopup;
        public boolean pageReady;
        public String currentPath;

        public WebWindow(int windowPref) {
            index = windowPref;
            webView = new HomepackbuzzWebView(HomepackbuzzActivity.this);

            webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
            webView.addJavascriptInterface(backBridge, "_BackOutputReceiver_"); //객체 연결하는 부분(앱에서 js로 접근)
            webView.addJavascriptInterface(blankPageBridge, "_BlankPageChecker_");
            webView.addJavascriptInterface(adBridge, "_AndroidAd_");

            WebSettings settings = webView.getSettings();
            // Window 4 disables multiple windows, so onCreateWindow is not called for popups
            // opened from it.
            settings.setSupportMultipleWindows(windowPref != 4);

            String userAgent = settings.getUserAgentString();
            // The client id resource is appended to the default user agent.
            settings.setUserAgentString(userAgent + " " + getString(R.string.homepackbuzz_stats_service_clientId));

            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webView.setCustomHttpHeaders(client.extraHeaders);

            windowContainer.addView(webView);
            // resumeTimers is process-wide, so it also undoes an earlier pauseTimers.
            webView.resumeTimers();
            webView.setTag(this);
        }

        /**
         * The view is removed from the container before it is destroyed. Setting webView to null
         * makes a second destroy call do nothing.
         */
        public void destroy() {
            if (webView != null) {
                windowContainer.removeView(webView);
                webView.stopLoading();
                webView.freeMemory();
                webView.destroy();
                webView = null;
            }
        }
    }

    public class WebWindowManager {

        // 창 인덱스 -1 ~ 4 가 windows[0] ~ windows[5] 에 대응
        public WebWindow[] windows = new WebWindow[6];
        /**
         * Set by openUrlInWindow for patterns marked reload-on-close. The next closeWindow of any
         * window consumes it and reloads all remaining windows.
         */
        public boolean clearPending = false;
        public final UrlPatternRegistry patternMatcher = new UrlPatternRegistry();

        /**
         * windowPref must be between -1 and 4, because slot windowPref+1 is indexed directly.
         */
        public WebWindow getOrCreateWindow(int windowPref) {
            if (windows[windowPref + 1] == null) {
                windows[windowPref + 1] = new WebWindow(windowPref);

            }
            return windows[windowPref + 1];
        }

        public WebWindow findWindow(WebView webView) {
            for (WebWindow window : windows) {
                if (window != null && window.webView == webView) {
                    return window;
                }
            }
            return null;
        }

        /**
         * Returns the window with the highest index, not the one whose view was added last.
         */
        public WebWindow getTopWindow() {
            for (int i = windows.length - 1; i >= 0; i--) {
                if (windows[i] != null) {
                    return windows[i];
                }
            }

            return null;
        }

        public void closeWindow(int windowPref) {
            if (windows[windowPref + 1] == null) {
                return;
            }
            windows[windowPref + 1].destroy();
            windows[windowPref + 1] = null;

            progressBar.setVisibility(View.INVISIBLE);

            if (clearPending) {
                clearPending = false;
                reloadAllWindows();
            }
        }

        /**
         * Example: with window 2 on top, a URL whose pattern gives index 0 closes windows 0
         * through 4 and creates a fresh window 0. A pattern index of 3 opens or reuses window 3 on
         * top of window 2. The root path "/" resolves to the top window's own index, and an
         * unmatched path uses window 4.
         */
        public void openUrlInWindow(String url, String servicePath) {
            ServiceUrlPattern patterns = null;

            if (servicePath != null) {
                // The first matching pattern wins, so the order of the registry's list decides
                // overlaps.
                for (ServiceUrlPattern pattern : UrlPatternRegistry.Companion.getPatterns()) {
                    if (patternMatcher.getPathMatcher().match(pattern.getPathPattern(), servicePath)) {
                        patterns = pattern;
                        break;
                    }
                }
            }

            int windowPref = patterns != null ? patterns.getWindowIndex() : 4;
            boolean historical = patterns != null && patterns.isHistorical();
            boolean clear = patterns != null && patterns.isReloadOnClose();

            if ("/".equals(servicePath)) {
                windowPref = -1;
            }

            WebWindow parent = getTopWindow();
            WebWindow window;

            if (parent == null) {
                window = getOrCreateWindow(windowPref);
            } else {

                if (windowPref == -1) {
                    windowPref = parent.index;
                }

                if (windowPref < parent.index) {
                    for (int i = windowPref; i <= 4; i++) {
                        closeWindow(i);
                    }
                }

                window = getOrCreateWindow(windowPref);
            }

            window.pendingUrl = url;
            window.currentPath = servicePath;

            // 히스토리에 추가할지, 마지막 항목을 교체할지 결정
            UrlHistory history = window.history;
            boolean append = false;

            if (history.urls.isEmpty() || history.canGoBack) {
                if (history.urls.size() > 0) {
                    Uri lastUri = Uri.parse(history.urls.get(history.urls.size() - 1));
                    Uri newUri = Uri.parse(url);

                    append = !lastUri.getPath().equals(newUri.getPath());
                } else {
                    append = true;
                }
            }

            if (append) {
                history.urls.add(url);

                // The history is capped at 8 entries by dropping the oldest.
                if (history.urls.size() > 8) {
                    history.urls.remove(0);
                }
            } else {
                history.urls.set(history.urls.size() - 1, url);
            }

            // Records the current pattern's setting, which governs the append decision of the next
            // call.
            history.canGoBack = historical;

            window.webView.loadUrl(url);
            updateWindowVisibility();

            if (clear) {
                clearPending = true;
            }
        }

        /**
         * Each history is trimmed to its current entry before that entry reloads, so back history
         * is lost. Example: [A, B, C] becomes [C] and C reloads.
         */
        public void reloadAllWindows() {

            for (WebWindow window : windows) {

                if (window != null) {
                    UrlHistory history = window.history;
                    if (history.urls.size() > 0) {
                        String current = history.getCurrentUrl();
                        history.urls.clear();
                        history.urls.add(current);
                    }

                    window.pendingUrl = window.history.getCurrentUrl();
                    window.currentPath = client.relativePathOf(window.pendingUrl);

                    if (window.pendingUrl != null) {
                        window.webView.loadUrl(window.pendingUrl);
                    }
                }
            }
        }

        public void updateWindowVisibility() {

            // Only the container's last child stays visible, which is the most recently added
            // WebView.
            int last = windowContainer.getChildCount() - 1;

            for (int i = last; i >= 0; i--) {

                if (i == last) {
                    windowContainer.getChildAt(i).setVisibility(View.VISIBLE);
                } else {
                    windowContainer.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
        }

        public void clearWindows() {

            for (int i = 0; i < windows.length; i++) {

                if (windows[i] != null) {
                    windows[i].destroy();
                    windows[i] = null;
                }
            }
        }
    }

    /**
     * Parcelable so that onSaveInstanceState can store the history through SavedWebWindow.
     */
    public static class UrlHistory implements Parcelable {

        public List<String> urls;
        public boolean canGoBack;

        public UrlHistory() {
            urls = new ArrayList<>();
        }

        /**
         * Returns null when the history is empty.
         */
        public String getCurrentUrl() {
            return urls.size() > 0 ? urls.get(urls.size() - 1) : null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(urls);
            dest.writeInt(canGoBack ? 1 : 0);
        }

        public static final Creator<UrlHistory> CREATOR = new Creator<UrlHistory>() {
            @Override
            public UrlHistory createFromParcel(Parcel source) {
                return new UrlHistory(source);
            }

            @Override
            public UrlHistory[] newArray(int size) {
                return new UrlHistory[size];
            }
        };

        /**
         * Reads the fields in the same order writeToParcel writes them: the URL list, then the
         * flag.
         */
        public UrlHistory(Parcel source) {
            urls = new ArrayList<>();
            source.readStringList(urls);
            canGoBack = source.readInt() != 0;
        }
    }

    /**
     * Parcelable pair of a window index and its history, saved under "windows" and read back in
     * onRestoreInstanceState.
     */
    public static class SavedWebWindow implements Parcelable {

        public int windowIndex;
        public UrlHistory savedHistory;

        public SavedWebWindow(WebWindow source) {
            windowIndex = source.index;
            savedHistory = source.history;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(windowIndex);
            // The history is written as a nested Parcelable.
            dest.writeParcelable(savedHistory, flags);
        }

        public static final Parcelable.Creator<SavedWebWindow> CREATOR = new Parcelable.Creator<SavedWebWindow>() {
            @Override
            public SavedWebWindow createFromParcel(Parcel source) {
                return new SavedWebWindow(source);
            }

            @Override
            public SavedWebWindow[] newArray(int size) {
                return new SavedWebWindow[size];
            }
        };

        public SavedWebWindow(Parcel source) {
            windowIndex = source.readInt();
            // Reading with this class's loader lets the nested UrlHistory be found when it is
            // unparcelled.
            savedHistory = (UrlHistory) source.readParcelable(this.getClass().getClassLoader());
        }
    }
}
