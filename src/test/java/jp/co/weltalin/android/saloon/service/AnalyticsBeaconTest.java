package jp.co.weltalin.android.saloon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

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

/**
 * Job 38: opening the search screen starts AnalyticsService with the SEND intents of its beacons; the
 * service sends the page view as a GET with the app's user agent. The beacon host is pointed at a
 * socket on this machine.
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

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(20_000);
            CompletableFuture<List<String>> request = CompletableFuture.supplyAsync(() -> {
                List<String> lines = new ArrayList<>();
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) lines.add(l);
                    s.getOutputStream().write("HTTP/1.1 204 No Content\r\nContent-Length: 0\r\n\r\n".getBytes());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return lines;
            });
            Uri beacon = intent.getData();
            intent.setData(beacon.buildUpon().encodedAuthority("localhost:" + server.getLocalPort()).build());
            Robolectric.buildIntentService(AnalyticsService.class, intent).create().handleIntent();

            List<String> lines = request.get();
            assertEquals("GET " + beacon.getEncodedPath() + " HTTP/1.1", lines.get(0));
            assertTrue(lines.contains("User-Agent: " + UserAgent.get(app)));
        }
    }
}
