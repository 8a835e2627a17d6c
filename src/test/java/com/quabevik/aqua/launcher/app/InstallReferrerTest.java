package com.quabevik.aqua.launcher.app;

import static launcher.AddWidgetTest.runQueuedWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

/**
 * The store's INSTALL_REFERRER broadcast goes to the campaign job service, which stores the
 * converted referrer; the home screen then posts it to the theme service (no server here: the
 * request is read as it leaves and the post fails, so the referrer stays unsent).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class InstallReferrerTest {

    @Test
    public void installReferrerIsPostedToTheThemeService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Past the first start (the install wizard was skipped), as the other home tests do.
        com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(org.robolectric.RuntimeEnvironment.getApplication(), true);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        List<String> sent = new ArrayList<>();
        RestTemplate rest = LauncherApplication.getInstance().getHomepackbuzzClient().getRestTemplate();
        rest.setInterceptors(Collections.<ClientHttpRequestInterceptor>singletonList((request, body, execution) -> {
            sent.add(request.getURI().getPath() + "?" + URLDecoder.decode(new String(body, "UTF-8"), "UTF-8"));
            throw new IOException("no theme server");
        }));

        String referrer = "utm_source=store&utm_term=hpkapk_com.example.theme";
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(CampaignTrackingReceiver.CampaignTrackingIntentService.class.getName(),
                scheduler.getAllPendingJobs().get(0).getService().getClassName());

        // The job's work, as the receiver enqueued it, run as Android runs it: on the service's worker thread.
        runQueuedWork(CampaignTrackingReceiver.CampaignTrackingIntentService.class,
                new Intent().putExtra("referrer", referrer).putExtra("fromBroadcast", true));
        for (int i = 0; i < 100 && sent.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).startsWith("/api/v0/analytics/ReferrerInfo?"));
        // utm_term of a theme app's link goes out as utm_buzz.
        assertTrue(sent.get(0), sent.get(0).contains("referrer=utm_buzz=hpkapk_com.example.theme"));
        assertFalse(HomePrefs.InstallReferrerPrefs.IS_SENDED_REFERRER.getValue(app));
    }
}
