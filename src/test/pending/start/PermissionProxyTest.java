package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.quabevik.aqua.launcher.permission.PermissionActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: the permission proxy answers a granted permission group with a GET_PERMISSION result. */
@RunWith(RobolectricTestRunner.class)
public class PermissionProxyTest {

    @Test
    public void grantedPermissionIsReportedByBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent request = new Intent(app, PermissionActivity.class)
                .putExtra("com.quabevik.aqua.launcher.home.intent.extra.PERMISSION_NAME", "permission_of_call_phone");

        Robolectric.buildActivity(PermissionActivity.class, request).create();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent result = sent.get(sent.size() - 1);
        assertEquals("com.quabevik.aqua.launcher.home.intent.action.GET_PERMISSION", result.getAction());
        assertTrue(result.getBooleanExtra("com.quabevik.aqua.launcher.home.intent.extra.PERMISSION_RESULT", false));
    }
}
