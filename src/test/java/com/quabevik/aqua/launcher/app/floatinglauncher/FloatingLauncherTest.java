package com.quabevik.aqua.launcher.app.floatinglauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.List;

import androidx.appcompat.widget.SwitchCompat;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.settings.FloatingLauncherSettingsActivity;
import com.quabevik.aqua.launcher.buzzhome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Job 60: with overlay permission granted, turning on "show always" in the floating launcher
 * settings starts FloatingService, which goes foreground and adds the floating view over other apps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class FloatingLauncherTest {

    @Test
    public void showAlwaysStartsOverlayService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FloatingSettingsKeys.FLOATING_ENABLED.setValue(app, true);
        ShadowSettings.setCanDrawOverlays(true);

        FloatingLauncherSettingsActivity settings = Robolectric.buildActivity(FloatingLauncherSettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        shadowOf(list).populateItems();
        ((SwitchCompat) list.getChildAt(3).findViewById(R.id.blue_switch)).setChecked(true);

        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent start = started.get(started.size() - 1);
        assertEquals(FloatingService.class.getName(), start.getComponent().getClassName());
        FloatingService service = Robolectric.buildService(FloatingService.class, start).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(WindowManager.class));
        View anchor = ((AbsFloatingViewController) service.floatingController).anchorView;
        for (int i = 0; i < 100 && anchor.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(wm.getViews().contains(anchor));
        assertEquals(View.VISIBLE, anchor.getVisibility());
    }
}
