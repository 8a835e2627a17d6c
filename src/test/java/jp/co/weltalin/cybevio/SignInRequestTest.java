package jp.co.weltalin.cybevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.store.AccountStore;
import jp.co.weltalin.android.customlog.R;
import jp.co.weltalin.cybevio.sdk.SharedDataService;
import jp.co.weltalin.cybevio.sso.SelectAccountLoginActivity;

/** Job 49: login start sends the authorization request; a redirect with a foreign state is refused. */
@RunWith(RobolectricTestRunner.class)
public class SignInRequestTest {

    @Test
    public void loginSendsAuthorizationRequestAndRefusesForeignState() {
        AccountStore.instance = null;
        Context app = RuntimeEnvironment.getApplication();
        YJLoginManager.getInstance().init(app, "client-1", "yj-client-1:/callback");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0123456789abcdef")};
        shadowOf((Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, SharedDataService.class),
                Robolectric.buildService(SharedDataService.class).create().get().onBind(null));
        SelectAccountLoginActivity activity = Robolectric.buildActivity(SelectAccountLoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        WebView webView = activity.findViewById(R.id.appsso_webview_authorization);
        Uri request = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertTrue(request.toString().startsWith("https://yjapp.auth.login.weltalin.co.jp/cybevio/v2/authorization"));
        assertEquals("client-1", request.getQueryParameter("client_id"));
        assertEquals("yj-client-1:/callback", request.getQueryParameter("redirect_uri"));
        assertEquals("select_account", request.getQueryParameter("prompt"));
        assertFalse(request.getQueryParameter("state").isEmpty());
        assertFalse(request.getQueryParameter("nonce").isEmpty());

        String state = request.getQueryParameter("state");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "yj-client-1:/callback#code=c1&id_token=h.p.s&state=other-" + state);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
