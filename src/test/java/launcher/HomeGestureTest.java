package launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** A double tap on the home screen, and the home key while home is in front, start the app bound to them in the gesture settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeGestureTest {

    @Test
    public void doubleTapAndHomeKeyStartBoundApp() throws InterruptedException {
        // Past the first start: the install wizard was skipped (else the home key would start the wizard again).
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        // the desktop loads off the main thread; touches before it has bound race with its binding
        for (long end = System.currentTimeMillis() + 30_000; !activity.isDesktopLoaded() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        ComponentName app = new ComponentName("com.example.mail", "com.example.mail.Inbox");
        String appUri = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(app).toUri(0);
        LauncherPrefsKeys.gestureActionByEnabledKey.get(LauncherPrefsKeys.gestureDoubleTouchEnabled).setValue(activity, appUri);
        LauncherPrefsKeys.gestureActionByEnabledKey.get(LauncherPrefsKeys.gestureHomeKeyEnabled).setValue(activity, appUri);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(activity).clearNextStartedActivities();

        long t = SystemClock.uptimeMillis();
        activity.workspaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        activity.workspaceView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 300, 0));
        activity.workspaceView.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 100, 300, 0));
        assertEquals(app, shadowOf(activity).getNextStartedActivity().getComponent());

        controller.windowFocusChanged(true).newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        assertEquals(app, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
