package com.quabevik.aqua.launcher.app.service.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.model.dao.DownloadFenrevioIdDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 24: the theme gallery opens the SHOW intent's https URL in its WebView, refuses a link to a
 * host outside the service (hands it to the browser and closes), and its login event reaches
 * HomepackbuzzReceiver, whose upload of downloaded theme ids fails (no server) and so leaves them unsent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class ThemeGalleryWebTest {

    @Test
    public void galleryLoadsServiceUrlRefusesOtherHostsAndReportsLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "https://localhost:8080/fenrevio/12345";
        Intent show = new Intent("com.quabevik.aqua.launcher.web.intent.action.SHOW", Uri.parse(url))
                .setPackage(app.getPackageName());
        HomepackbuzzActivity activity = Robolectric.buildActivity(HomepackbuzzActivity.class,
                new Intent(show).setClassName(app, app.getPackageManager().resolveActivity(show, 0).activityInfo.name))
                .setup().get();
        HomepackbuzzActivity.WebWindow window = activity.windowManager.getTopWindow();
        assertEquals(url, shadowOf(window.webView).getLastLoadedUrl());

        // A link the page opens to a host outside the service goes to the browser; the gallery closes.
        assertTrue(activity.webViewClient.shouldOverrideUrlLoading(window.webView, "https://elsewhere.example/x"));
        Intent external = shadowOf(activity).getNextStartedActivity();
        while (external != null && !Intent.ACTION_VIEW.equals(external.getAction())) {
            external = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("https://elsewhere.example/x", external.getDataString());
        assertTrue(activity.isFinishing());

        // Sign-up completed: the receiver sends the downloaded theme ids; the call fails, so they stay unsent.
        DownloadFenrevioIdDao dao = LauncherApplication.getInstance().getDownloadFenrevioIdDao();
        dao.add(777L, true);
        activity.sendLoginEvent();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(3000);
        // (An earlier test's theme download may be listed as well.)
        assertTrue(dao.findCanSendFenrevioData().stream().anyMatch(data -> data.getId() == 777L));
    }
}
