/*
 * Runs PermissionHelper.request from a plain Robolectric activity, then builds PermissionActivity
 * from the intent that request started, and checks the value the callback leaves in an
 * AtomicReference. The three cases are a permission already granted, a dialog dismissed with empty
 * arrays, and a denial followed by a second request that shows the rationale and leads to app
 * settings. Each test keeps one order: request, take the started intent, create the activity, feed
 * a result, idle the main looper, then assert.
 */
package start;

import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import app.dialog.AlertController2;
import app.permission.PermissionHelper;
import com.quabevik.aqua.launcher.permission.PermissionActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** PermissionHelper starts the permission proxy, whose GET_PERMISSION ordered broadcast brings the result back. */
@RunWith(RobolectricTestRunner.class)
public class PermissionProxyTest {

    @Test
    public void grantedPermissionComesBackByBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        // CALL_PHONE is granted before the request, so TRUE is expected without any
        // onRequestPermissionsResult call.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The reference stays null until the callback runs, so the asserts tell "never answered"
        // apart from TRUE or FALSE.
        AtomicReference<Boolean> result = new AtomicReference<>();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new PermissionHelper().request(caller, "permission_of_call_phone", result::set);

        Intent request = shadowOf(caller).getNextStartedActivity();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, request).create().get();
        // Posted work, such as the result broadcast, runs only when the main looper is idled, so
        // every assert on the result comes after an idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Boolean.TRUE, result.get());
        assertTrue(activity.isFinishing());
    }

    /** The system dialog is dismissed: Android hands back empty results, which grant nothing. */
    @Test
    public void dismissedRequestReportsDenied() {
        AtomicReference<Boolean> result = new AtomicReference<>();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new PermissionHelper().request(caller, "permission_of_call_phone", result::set);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, shadowOf(caller).getNextStartedActivity()).create().get();
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Boolean.FALSE, result.get());
        assertTrue(activity.isFinishing());
    }

    /** Denied once before: the next request explains itself in the rationale dialog, whose "next" opens the app's settings. */
    @Test
    public void deniedBeforeShowsRationaleThenReportsDenied() {
        AtomicReference<Boolean> result = new AtomicReference<>();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new PermissionHelper().request(caller, "permission_of_call_phone", result::set);
        PermissionActivity first = Robolectric.buildActivity(PermissionActivity.class, shadowOf(caller).getNextStartedActivity()).create().get();
        // A real denial for CALL_PHONE, not an empty dismissal, is what the second request must
        // see for the rationale dialog to appear.
        first.onRequestPermissionsResult(1, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, result.get());

        // Clearing the result makes the final FALSE prove that the second request answered, not
        // that the first one's value was left over.
        result.set(null);
        new PermissionHelper().request(caller, "permission_of_call_phone", result::set);
        PermissionActivity second = Robolectric.buildActivity(PermissionActivity.class, shadowOf(caller).getNextStartedActivity()).create().get();
        AlertController2 rationale = (AlertController2) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the positive button is expected to start the application details settings screen
        // from the second proxy.
        tap(rationale.findViewById(com.quabevik.aqua.launcher.buzzhome.R.id.positiveButton));
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(second).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // The settings screen comes back with RESULT_OK, yet FALSE is expected, because CALL_PHONE
        // was never granted.
        shadowOf(second).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, result.get());
        assertTrue(second.isFinishing());
    }
}
