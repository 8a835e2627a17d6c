/*
 * Drives three login flows in Robolectric. Authorization start in a WebView with a forged redirect
 * state. The browser-sync return matched by nonce. A deep link for another user backed out of at
 * the chooser. Each test first sets up the login manager and AccountStore through their
 * singletons. The static helper binds the shared-data service the way the SDK looks it up.
 */
package jp.co.weltalin.cybevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import account.store.AccountStore;
import jp.co.weltalin.android.customlog.R;
import jp.co.weltalin.cybevio.sdk.SharedDataService;
import jp.co.weltalin.cybevio.sso.SelectAccountLoginActivity;
import jp.co.weltalin.cybevio.sso.browsersync.BrowserSyncActivity;
import jp.co.weltalin.cybevio.sso.deeplink.DeepLinkLoginActivity;
import jp.co.weltalin.cybevio.sso.deeplink.ShowUserSelectViewActivity;

/** Login start sends the authorization request; a redirect with a foreign state is refused. */
@RunWith(RobolectricTestRunner.class)
public class SignInRequestTest {

    @Test
    public void loginSendsAuthorizationRequestAndRefusesForeignState() {
        Context app = signedAppWithSharedData();
        SelectAccountLoginActivity activity = Robolectric.buildActivity(SelectAccountLoginActivity.class).setup().get();
        // Runs the main looper with its clock moved 11 s on, so work the activity posted, delayed
        // or not, has run before the WebView's last URL is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        WebView webView = activity.findViewById(R.id.appsso_webview_authorization);
        Uri request = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertTrue(request.toString().startsWith("https://yjapp.auth.login.weltalin.co.jp/cybevio/v2/authorization"));
        assertEquals("client-1", request.getQueryParameter("client_id"));
        assertEquals("yj-client-1:/callback", request.getQueryParameter("redirect_uri"));
        assertEquals("select_account", request.getQueryParameter("prompt"));
        assertFalse(request.getQueryParameter("state").isEmpty());
        assertFalse(request.getQueryParameter("nonce").isEmpty());

        // The forged state contains the real one after an "other-" prefix, so it differs while
        // still holding the request's state; the test expects the activity to finish without
        // RESULT_OK.
        String state = request.getQueryParameter("state");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "yj-client-1:/callback#code=c1&id_token=h.p.s&state=other-" + state);
        // Lets the work posted from the redirect handling run before checking the result.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Browser sync: the browser's return with the configured scheme resolves to the browser-sync
     * screen, reaches the instance that made the nonce and ends it; a return with another nonce is refused.
     */
    @Test
    public void browserSyncReturnReachesItsScreenAndForeignNonceIsRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The scheme is taken from the configured redirect URL; for a value "x:/callback",
        // getScheme gives "x", and the init below then gets "x:/".
        String scheme = Uri.parse(app.getString(com.quabevik.aqua.launcher.buzzhome.R.string.login_redirect_url)).getScheme();
        YJLoginManager.getInstance().init(app, "client-1", scheme + ":/");
        // exp is in seconds, one hour ahead: currentTimeMillis 5_000_000 gives 5000 + 3600 = 8600.
        // The token is three dot-separated parts with the claims Base64url-encoded without padding
        // or line breaks.
        String claims = "{\"yid\":\"yid-1\",\"exp\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        AccountStore.getInstance().saveLoginYid(app, "yid-1");
        AccountStore.getInstance().saveIdTokenString(app, "yid-1",
                "h." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".s");
        // A cookie on the site's domain that the browser-sync flow can read from the WebView
        // cookie store.
        CookieManager.getInstance().setCookie("https://weltalin.co.jp", "_n=signed-in");
        // Registers a package that resolves http VIEW intents and a service with the Custom Tabs
        // action filter, so a browser able to host Custom Tabs appears installed.
        ResolveInfo browser = new ResolveInfo();  // a browser with Custom Tabs
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);
        ComponentName tabs = new ComponentName("com.example.browser", "com.example.browser.TabsService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(tabs);
        shadowOf(app.getPackageManager()).addIntentFilterForService(tabs,
                new android.content.IntentFilter("android.support.customtabs.action.CustomTabsService"));
        // The scheme's "deeplink" host must resolve through the manifest to DeepLinkLoginActivity.
        assertEquals(DeepLinkLoginActivity.class.getName(), app.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://deeplink")), 0).activityInfo.name);

        // The first pass returns the nonce this BrowserSyncActivity instance made; the second
        // returns a different one.
        for (boolean ownNonce : new boolean[] {true, false}) {
            ActivityController<BrowserSyncActivity> sync = Robolectric.buildActivity(BrowserSyncActivity.class,
                    new Intent().putExtra("browsersync_urischeme", scheme + "://browsersync")).setup();
            Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://browsersync?code=12001&nonce="
                    + (ownNonce ? sync.get().nonce : "other")));
            ActivityInfo target = app.getPackageManager().resolveActivity(back, 0).activityInfo;
            assertEquals(BrowserSyncActivity.class.getName(), target.name);
            // singleTask makes Android hand the return to the running instance through onNewIntent
            // instead of starting a new one.
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.launchMode);
            // Pausing and stopping, then delivering the intent and restarting, follows the
            // activity leaving for the browser and coming back.
            sync.pause().stop().newIntent(back).restart().resume();
            assertTrue(sync.get().isFinishing());
            // Each case expects its own toast text.
            assertEquals(ownNonce ? "すでにブラウザーでログイン中です" : "不正な操作が行われました", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Deep link: a link for another user opens the chooser; backing out of it keeps the signed-in account. */
    @Test
    public void deepLinkChooserBackKeepsAccount() {
        Context app = RuntimeEnvironment.getApplication();
        YJLoginManager.getInstance().init(app, "client-1", "yj-client-1:/callback");
        AccountStore.getInstance().saveLoginYid(app, "yid-1");
        // The signed-in account is yid-1, with a token whose exp is still an hour ahead.
        AccountStore.getInstance().saveIdTokenString(app, "yid-1", idToken("yid-1"));

        // A deep-link token for yid-2 differs from the signed-in yid, and the test expects the
        // chooser to be started for a result.
        DeepLinkLoginActivity link = Robolectric.buildActivity(DeepLinkLoginActivity.class,
                new Intent().putExtra("dlToken", idToken("yid-2")).putExtra("snonce", "n-1")).setup().get();
        Intent chooser = shadowOf(link).getNextStartedActivityForResult().intent;
        assertEquals(ShowUserSelectViewActivity.class.getName(), chooser.getComponent().getClassName());
        ShowUserSelectViewActivity select = Robolectric.buildActivity(ShowUserSelectViewActivity.class, chooser).setup().get();
        select.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        select.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(select.isFinishing());
        // Robolectric does not return results between activities by itself, so the chooser's
        // result code and intent are fed back to the link activity by hand.
        shadowOf(link).receiveResult(chooser, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // After the chooser is backed out of, nothing more is started and the stored login yid is
        // still yid-1.
        assertNull(shadowOf(link).getNextStartedActivityForResult());
        assertTrue(link.isFinishing());
        assertEquals("yid-1", AccountStore.getInstance().getLoginYid(app));
    }

    /** The login manager set up, the app signed, and the shared-data service bound as the SDK looks for it. */
    static Context signedAppWithSharedData() {
        Context app = RuntimeEnvironment.getApplication();
        // The redirect URI "yj-client-1:/callback" is the one the first test expects to find in
        // the authorization request.
        YJLoginManager.getInstance().init(app, "client-1", "yj-client-1:/callback");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0123456789abcdef")};
        // Any bindService to the SharedDataService component gets this binder, made by a created
        // service instance whose onBind is given null.
        shadowOf((Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, SharedDataService.class),
                Robolectric.buildService(SharedDataService.class).create().get().onBind(null));
        return app;
    }

    private static String idToken(String yid) {
        // The same token shape as in the browser-sync test, with the given yid and exp one hour
        // past the current second.
        String claims = "{\"yid\":\"" + yid + "\",\"exp\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        return "h." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".s";
    }
}
