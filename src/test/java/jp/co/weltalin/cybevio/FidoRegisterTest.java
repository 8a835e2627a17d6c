package jp.co.weltalin.cybevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.store.AccountStore;
import jp.co.weltalin.cybevio.sso.LoginResult;
import jp.co.weltalin.cybevio.sso.fido.FidoRegisterActivity;
import jp.co.weltalin.cybevio.sso.fido.FidoRegisterException;

/** Job 50: passkey registration where the platform FIDO2 API can't serve ends with a failure result. */
@RunWith(RobolectricTestRunner.class)
public class FidoRegisterTest {

    @Test
    public void registrationWithoutPlatformAuthenticatorFails() {
        AccountStore.instance = null;
        YJLoginManager.getInstance().init(RuntimeEnvironment.getApplication(), "client-1", "yj-client-1:/callback");
        FidoRegisterActivity activity = Robolectric.buildActivity(FidoRegisterActivity.class,
                FidoRegisterActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), null, true)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(activity.isFinishing());
        LoginResult result = LoginResult.Companion.getResultFromIntent(shadowOf(activity).getResultIntent());
        assertTrue(result instanceof LoginResult.Failure);
        assertTrue(((LoginResult.Failure) result).getError() instanceof FidoRegisterException);
    }
}
