package jp.co.weltalin.android.kisekae.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 58: the region-gate screen's detail button opens the area page in a browser; its finish button opens the home settings and closes. */
@RunWith(RobolectricTestRunner.class)
public class RegionGateTest {

    @Test
    public void detailOpensAreaPageAndFinishOpensHomeSettings() {
        GdprActivity gate = Robolectric.buildActivity(GdprActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) gate.findViewById(android.R.id.content)).getChildAt(0);

        root.getChildAt(2).performClick();
        Intent browser = shadowOf(gate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("com.android.chrome", browser.getPackage());

        root.getChildAt(4).performClick();
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(gate).getNextStartedActivity().getAction());
        assertTrue(gate.isFinishing());
    }
}
