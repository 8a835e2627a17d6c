package jp.co.weltalin.android.saloon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;

import jp.co.weltalin.android.saloon.http.UserAgent;
import jp.co.weltalin.android.saloon.ui.SearchActivity;
import jp.co.weltalin.android.saloon.util.IntentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import servers.Servers;

/**
 * Opening the search screen starts AnalyticsService with the SEND intents of its beacons; the
 * service sends the page view as a GET with the app's user agent to the beacon host (the host setting
 * points it at its stand-in on this machine), which keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class AnalyticsBeaconTest {

    @Test
    public void searchScreenSendsItsBeacons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SearchActivity.class, IntentFactory.getSearchActivityIntent(app, SearchActivity.defaultCode)).setup();
        List<String> beacons = new ArrayList<>();
        Intent intent = null;
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (started.getComponent() == null || !AnalyticsService.class.getName().equals(started.getComponent().getClassName())) continue;
            beacons.add(started.getData().getPath().replaceAll("^.*/search/(\\w+)/.*$", "$1"));
            intent = started;
        }
        assertEquals(Arrays.asList("ub", "pv"), beacons); // the day's first search, then the page view

        // the service sends the page view to the beacon host (its stand-in), which keeps it with the app's user agent
        Servers.start();
        long since = System.currentTimeMillis();
        Robolectric.buildIntentService(AnalyticsService.class, intent).create().handleIntent();
        File[] kept = new File("target/servers/data/beacons").listFiles(f -> Long.parseLong(f.getName().split("-")[0]) >= since);
        assertEquals(1, kept.length);
        String beacon = Files.readString(kept[0].toPath());
        assertTrue(beacon.contains("\"path\" : \"" + intent.getData().getPath() + "\""));
        assertTrue(beacon.contains("\"userAgent\" : \"" + UserAgent.get(app) + "\""));
    }
}
