package app.telvatra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.settings.TelvaTraSettingsActivity;
import com.quabevik.aqua.launcher.buzzhome.R;

import jp.co.weltalin.android.kisekae.receiver.TelvaTraReceiveActivity;
import jp.co.weltalin.android.saloon.notification.NotificationId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 44: the quick-tool notification's setting button relays through TelvaTraReceiveActivity to the settings. */
@RunWith(RobolectricTestRunner.class)
public class QuickToolNotificationTest {

    @Test
    public void theSettingButtonOpensTheQuickToolSettings() {
        Application app = RuntimeEnvironment.getApplication();
        LauncherPrefsKeys.QUICK_TOOL_ENABLE.setValue(app, true);
        TelvaTraHelper.showTelvaTraNotification(app);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification(NotificationId.QUICK_TOOL.getId());
        posted.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.telvatra_open_setting).performClick();

        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(TelvaTraReceiveActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("setting", tap.getStringExtra("click"));

        TelvaTraReceiveActivity relay = Robolectric.buildActivity(TelvaTraReceiveActivity.class, tap).create().get();
        assertEquals(TelvaTraSettingsActivity.class.getName(),
                shadowOf(relay).getNextStartedActivity().getComponent().getClassName());
    }
}
