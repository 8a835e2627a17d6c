package com.quabevik.aqua.launcher.app.homepacktimeline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.buzzhome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 27 (theme history): the history screen loads the downloaded themes from the theme server; with
 * no server reachable it ends its load in the error view, which offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class ThemeHistoryTest {

    @Test
    public void historyLoadWithoutServerShowsErrorView() throws Exception {
        FenrevioTimelineActivity activity = Robolectric.buildActivity(FenrevioTimelineActivity.class).setup().get();
        View error = activity.findViewById(R.id.error_view);
        for (int i = 0; i < 100 && error.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressbar).getVisibility());
    }
}
