package jp.co.weltalin.android.kisekae.gdpr;

import static launcher.AddWidgetTest.findText;
import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.settings.TelvaTraSettingsActivity;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import jp.co.weltalin.android.yrequiredcondition.areachecker.AreaType;
import ui.availablearea.AvailableAreaDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A screen that asks for the region check (here the quick-tool settings) sends it when it
 * opens; the area check server (a socket on this machine) names the GDPR area, and the region-gate
 * screen opens: its detail button opens the area page in a browser, its finish button the home
 * settings. An area the answer doesn't name shows the check's error dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class RegionGateTest {

    @After
    public void forgetTheArea() {
        GdprSdkWrapper.checkUrl = null;
        GdprSdkWrapper.INSTANCE.getAreaState().set(AreaType.UNKNOWN);
    }

    @Test
    public void gdprAreaOpensTheGate() throws Exception {
        TelvaTraSettingsActivity settings = openWithCheckAnswer("r=1");
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent gateIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(GdprActivity.class.getName(), gateIntent.getComponent().getClassName());
        assertTrue(GdprSdkWrapper.INSTANCE.isGdpr());

        GdprActivity gate = Robolectric.buildActivity(GdprActivity.class, gateIntent).setup().get();
        View root = gate.getWindow().getDecorView();
        tap(findText(root, gate.getString(R.string.gdpr_detail)));
        Intent browser = shadowOf(gate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("com.android.chrome", browser.getPackage());

        tap(findText(root, gate.getString(R.string.gdpr_finish)));
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(gate).getNextStartedActivity().getAction());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void unnamedAreaShowsTheErrorDialog() throws Exception {
        TelvaTraSettingsActivity settings = openWithCheckAnswer("r=9");
        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag(AvailableAreaDialog.class.getName()) != null);
        assertTrue(((AvailableAreaDialog) settings.getSupportFragmentManager()
                .findFragmentByTag(AvailableAreaDialog.class.getName())).getDialog().isShowing());
    }

    /** Opens the screen with the area check pointed at a socket that answers with the given X-Z-Chihaya header. */
    private static TelvaTraSettingsActivity openWithCheckAnswer(String area) throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(20_000);
        GdprSdkWrapper.checkUrl = "http://localhost:" + server.getLocalPort() + "/areacheck";
        CompletableFuture<String> request = CompletableFuture.supplyAsync(() -> {
            try (ServerSocket s0 = server; Socket s = s0.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                String line = in.readLine();
                while (!in.readLine().isEmpty()) { }
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nX-Z-Chihaya: " + area + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes());
                return line;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        TelvaTraSettingsActivity settings = Robolectric.buildActivity(TelvaTraSettingsActivity.class).setup().get();
        assertEquals("GET /areacheck HTTP/1.1", request.get());
        return settings;
    }

    private static void waitFor(BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; i < 200 && !shown.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shown.getAsBoolean());
    }
}
