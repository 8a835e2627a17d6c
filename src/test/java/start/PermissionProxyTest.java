package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.permission.PermissionHelper;
import com.quabevik.aqua.launcher.permission.PermissionActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: PermissionHelper starts the permission proxy, whose GET_PERMISSION ordered broadcast brings the result back. */
@RunWith(RobolectricTestRunner.class)
public class PermissionProxyTest {

    @Test
    public void grantedPermissionComesBackByBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        AtomicReference<Boolean> result = new AtomicReference<>();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new PermissionHelper().request(caller, "permission_of_call_phone", result::set);

        Intent request = shadowOf(caller).getNextStartedActivity();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, request).create().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Boolean.TRUE, result.get());
        assertTrue(activity.isFinishing());
    }
}
