package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quabevik.aqua.launcher.app.service.FakeLongRunService;
import com.quabevik.aqua.launcher.app.service.LongRunService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Job 5: StartLongRun puts the placeholder in the foreground and starts the real keep-alive service. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    @Test
    public void startLongRunGoesForegroundAndStartsLongRunService() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FakeLongRunService.class)
                .putExtra("StartLongRun", "StartLongRun");
        ServiceController<FakeLongRunService> fake = Robolectric.buildService(FakeLongRunService.class, start).create().startCommand(0, 1);

        assertNotNull(shadowOf(fake.get()).getLastForegroundNotification());
        Intent real = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LongRunService.class.getName(), real.getComponent().getClassName());
    }
}
