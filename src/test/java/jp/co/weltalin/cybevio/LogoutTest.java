/*
 * Checks the logout flow from the confirmation dialog down to the stored account. Each test
 * initialises the login manager, saves a signed-in id in the account store (and in two tests its
 * id token), opens the dialog activity and taps one of its buttons. A positive answer starts an
 * invisible logout activity, which is built from that intent and given 4 s of looper time, after
 * which the stored id and token must be gone. The rotation test does the same after recreating the
 * dialog activity, and the decline test checks that nothing starts and the id stays.
 */
package jp.co.weltalin.cybevio;

import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import account.store.AccountStore;
import jp.co.weltalin.cybevio.sso.logout.LogoutInvisibleActivity;
import jp.co.weltalin.cybevio.sso.logout.ShowLogoutDialogActivity;

/** Confirming the logout dialog removes the signed-in account's stored login. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void confirmingLogoutClearsStoredAccount() {
        Context app = RuntimeEnvironment.getApplication();
        YJLoginManager.getInstance().init(app, "client-1", "yj-client-1:/callback");
        AccountStore store = AccountStore.getInstance();
        store.saveLoginYid(app, "yid-1");
        store.saveIdTokenString(app, "yid-1", "h.p.s");

        ShowLogoutDialogActivity dialogActivity = Robolectric.buildActivity(ShowLogoutDialogActivity.class).setup().get();
        // Idling lets the dialog work queued during setup run before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is cast to the AppCompat AlertDialog to reach its button; a framework dialog
        // here would fail the cast.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(dialogActivity).getNextStartedActivity();
        assertEquals(LogoutInvisibleActivity.class.getName(), started.getComponent().getClassName());
        LogoutInvisibleActivity logout = Robolectric.buildActivity(LogoutInvisibleActivity.class, started).setup().get();
        // Four seconds of looper time lets the delayed logout work run; the activity should then
        // have finished with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertTrue(logout.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(logout).getResultCode());
        // Both the login id and the id token stored under it must be removed.
        assertNull(store.getLoginYid(app));
        assertNull(store.getIdTokenStringForYid(app, "yid-1"));
    }

    /** The dialog Android restores after a rotation still logs out when confirmed. */
    @Test
    public void confirmingLogoutAfterRotationClearsStoredAccount() {
        Context app = RuntimeEnvironment.getApplication();
        YJLoginManager.getInstance().init(app, "client-1", "yj-client-1:/callback");
        AccountStore store = AccountStore.getInstance();
        store.saveLoginYid(app, "yid-1");
        store.saveIdTokenString(app, "yid-1", "h.p.s");

        ActivityController<ShowLogoutDialogActivity> controller = Robolectric.buildActivity(ShowLogoutDialogActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Configuration rotated = new Configuration(app.getResources().getConfiguration());
        // Flipping to the other orientation makes sure the configuration really changes; anything
        // but landscape, undefined included, becomes landscape.
        rotated.orientation = rotated.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        // Unless the activity handles the change itself, the controller recreates it, and the
        // dialog read next is the one restored with the new instance.
        controller.configurationChange(rotated);
        shadowOf(Looper.getMainLooper()).idle();
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();

        // The intent is read from controller.get(), the current instance, not the one built before
        // the rotation.
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull("confirming the restored dialog starts the logout", started);
        assertEquals(LogoutInvisibleActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(LogoutInvisibleActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(store.getLoginYid(app));
        assertNull(store.getIdTokenStringForYid(app, "yid-1"));
    }

    /** "No" (the negative button) only closes the dialog: the account stays and no sign-in screen opens. */
    @Test
    public void decliningKeepsAccount() {
        Context app = RuntimeEnvironment.getApplication();
        YJLoginManager.getInstance().init(app, "client-1", "yj-client-1:/callback");
        // Only the login id is stored here; declining should leave it untouched.
        AccountStore.getInstance().saveLoginYid(app, "yid-1");

        ShowLogoutDialogActivity dialogActivity = Robolectric.buildActivity(ShowLogoutDialogActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing is started after "No", yet the dialog activity still finishes.
        assertNull(shadowOf(dialogActivity).getNextStartedActivity());
        assertTrue(dialogActivity.isFinishing());
        assertEquals("yid-1", AccountStore.getInstance().getLoginYid(app));
    }
}
