/*
 * Three checks of the passkey screens under Robolectric, where the platform's FIDO service is
 * absent. The promotion test follows the tap on the setting button to the registration request,
 * then hands back a failed registration wrapped in a RESULT_OK result. The other two start the
 * sign and re-login activities directly and poll the main looper until they finish or load a page,
 * since their work does not end within setup.
 */
package jp.co.weltalin.cybevio;

import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jp.co.weltalin.android.customlog.R;
import jp.co.weltalin.cybevio.sso.IssueRefreshTokenActivity;
import jp.co.weltalin.cybevio.sso.LoginResult;
import jp.co.weltalin.cybevio.sso.fido.FidoPromotionActivity;
import jp.co.weltalin.cybevio.sso.fido.FidoRegisterActivity;
import jp.co.weltalin.cybevio.sso.fido.FidoRegisterError;
import jp.co.weltalin.cybevio.sso.fido.FidoRegisterException;
import jp.co.weltalin.cybevio.sso.fido.FidoSignActivity;
import jp.co.weltalin.cybevio.sso.fido.FidoSignError;
import jp.co.weltalin.cybevio.sso.fido.FidoSignException;

/**
 * The passkey promotion starts registration for the caller's service URL; a failed
 * registration keeps the start page (no completion page) and the login still returns RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class FidoPromotionTest {

    @Test
    public void registerTapStartsRegistrationAndFailureShowsNoCompletion() {
        // The service URL given here must come back both in the registration request and in the
        // promotion's own result.
        FidoPromotionActivity activity = Robolectric.buildActivity(FidoPromotionActivity.class,
                new Intent().putExtra("service_url", "https://example.test/after")).setup().get();
        tap(activity.findViewById(R.id.appsso_promotion_setting));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FidoRegisterActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(FidoPromotionActivity.REQUEST_CODE_FIDO_REGISTER, started.requestCode);
        assertEquals("https://example.test/after", started.intent.getStringExtra("service_url"));
        assertTrue(started.intent.getBooleanExtra("is_handle_activity_result", false));

        // The failure rides inside a RESULT_OK result as a LoginResult extra, so the promotion has
        // to read the extra, not the result code, to see that registration failed.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(LoginResult.EXTRA_LOGIN_RESULT,
                new LoginResult.Failure(new FidoRegisterException(FidoRegisterError.NOT_AVAILABLE_ERROR, null))));
        shadowOf(Looper.getMainLooper()).idle();
        // A null lookup means the completion page's button was never inflated, so the start page
        // is still what is shown.
        assertNull(activity.findViewById(R.id.appsso_promotion_completion_next));
        // Even after the failed registration, the promotion ends with RESULT_OK and passes the
        // service URL on.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://example.test/after", shadowOf(activity).getResultIntent().getStringExtra("service_url"));
    }

    /** Without the platform's FIDO service (none here), the sign-in check returns "not available". */
    @Test
    public void signWithoutFidoServiceReportsNotAvailable() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        YJLoginManager.getInstance().init(app, "client-1", "yj-client-1:/callback");
        FidoSignActivity sign = Robolectric.buildActivity(FidoSignActivity.class,
                FidoSignActivity.Companion.createIntent(app, null, true, "login")).setup().get();
        // Polls up to 50 times at 100 ms, about 5 s, running queued main-thread work each round,
        // until the activity finishes.
        for (int i = 0; i < 50 && !sign.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(sign.isFinishing());
        // The result intent is parsed back into a LoginResult; the cast to Failure would throw if
        // the check had reported success.
        LoginResult.Failure result = (LoginResult.Failure) LoginResult.Companion.getResultFromIntent(shadowOf(sign).getResultIntent());
        assertEquals(FidoSignError.NOT_AVAILABLE_ERROR, ((FidoSignException) result.getError()).getError());
    }

    /** A re-login that may use FIDO, without the FIDO service: the login page opens instead. */
    @Test
    public void reloginWithoutFidoServiceOpensLoginPage() throws InterruptedException {
        Context app = SignInRequestTest.signedAppWithSharedData();
        IssueRefreshTokenActivity login = Robolectric.buildActivity(IssueRefreshTokenActivity.class,
                IssueRefreshTokenActivity.Companion.createIntent(app, null, true, true, "login", false)).setup().get();
        WebView web = null;
        for (int i = 0; i < 50 && (web == null || shadowOf(web).getLastLoadedUrl() == null); i++) {
            Thread.sleep(100);
            // idleFor moves the main looper's clock 11 s ahead each round, so tasks posted with a
            // delay up to that long also run, not only those due now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            web = login.findViewById(R.id.appsso_webview_authorization);
        }

        // A prompt=login query shows the web view loaded the login page rather than going through
        // FIDO.
        assertEquals("login", Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("prompt"));
    }
}
