/*
 * Covers the two-stage foreground handoff and the repeatable notification tap. The first test
 * starts FakeLongRunService with the StartLongRun extra and checks each hop: it goes foreground,
 * then starts LongRunService, which also goes foreground and then starts an intent back to the
 * fake service, which stops itself. The second test starts LongRunService alone and sends its
 * notification's content intent twice.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.quabevik.aqua.launcher.app.service.FakeLongRunService;
import com.quabevik.aqua.launcher.app.service.LongRunService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** StartLongRun hands the foreground over from the placeholder to LongRunService, which stops the placeholder. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    @Test
    public void startLongRunHandsForegroundToLongRunService() {
        Application app = RuntimeEnvironment.getApplication();
        // The extra key and value are both StartLongRun, and this is what selects the handoff
        // path.
        Intent start = new Intent(app, FakeLongRunService.class).putExtra("StartLongRun", "StartLongRun");
        ServiceController<FakeLongRunService> fake = Robolectric.buildService(FakeLongRunService.class, start).create().startCommand(0, 1);
        assertNotNull(shadowOf(fake.get()).getLastForegroundNotification());

        Intent real = shadowOf(app).getNextStartedService();
        assertEquals(LongRunService.class.getName(), real.getComponent().getClassName());
        LongRunService service = Robolectric.buildService(LongRunService.class, real).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // The next started service is the intent LongRunService sends back to the placeholder.
        Intent stop = shadowOf(app).getNextStartedService();
        fake.withIntent(stop).startCommand(0, 2);
        // The stop intent leads the placeholder to call stopSelf.
        assertTrue(shadowOf(fake.get()).isStoppedBySelf());
    }

    /** The long-run notification opens the homepackbuzz link on a second tap too, while the service keeps running. */
    @Test
    public void longRunNotificationOpensLinkOnEveryTap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LongRunService service = Robolectric.buildService(LongRunService.class, new Intent(app, LongRunService.class)).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        for (int tap = 1; tap <= 2; tap++) {
            shown.contentIntent.send();
            // getNextStartedActivity removes what it returns, so the second pass only succeeds if
            // the second send starts a new activity.
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertNotNull("tap " + tap + " opens nothing", opened);
            assertEquals("aqua://launcher/homepackbuzz", opened.getDataString());
        }
    }
}
