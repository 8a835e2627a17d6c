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
import java.util.List;
import java.util.concurrent.CompletableFuture;

import jp.co.weltalin.android.saloon.http.UserAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 38: a search page view starts AnalyticsService with the SEND intent; the service sends the
 * beacon as a GET with the app's user agent. The beacon host is pointed at a socket on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsBeaconTest {

    @Test
    public void sendIntentSendsBeaconRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsService.sendPv(app);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AnalyticsService.class.getName(), intent.getComponent().getClassName());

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
            assertTrue(beacon.getPath().contains("/search/pv/"));
            assertTrue(lines.contains("User-Agent: " + UserAgent.get(app)));
        }
    }
}
