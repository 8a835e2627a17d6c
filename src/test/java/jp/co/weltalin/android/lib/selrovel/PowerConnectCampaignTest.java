package jp.co.weltalin.android.lib.selrovel;

import static launcher.AddWidgetTest.runQueuedWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.FragmentActivity;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;

import app.oblaro.SelroVelHolder;
import app.oblaro.SelroVelPreferences;

import java.lang.reflect.Field;
import java.util.Map;

import jp.co.weltalin.android.lib.selrovel.activity.SelroVelDialogActivity;
import jp.co.weltalin.android.lib.selrovel.model.SelroVelData;
import jp.co.weltalin.android.lib.selrovel.model.SelroVelManager;
import jp.co.weltalin.android.lib.selrovel.services.SelroVelService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import servers.Servers;

/**
 * The campaign feed downloaded at start (from the config feeds' stand-in) is stored; a
 * power-connect broadcast to the running app then queues the campaign service, whose show-notification work posts the
 * feed's campaign notification, whose tap opens the campaign dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class PowerConnectCampaignTest {

    @After
    public void clearStore() {
        SelroVelManager.setCampaigns(new SelroVelHolder());
        SelroVelPreferences.instance = null;
    }

    @Test
    public void powerConnectShowsTheDownloadedFeedsCampaign() throws Exception {
        // JobIntentService keeps each service's enqueuer (with the first application's JobScheduler) in a static map.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        SelroVelPreferences.instance = null;
        // the campaign feed download that the application's start queued, run as Android runs its job (on the
        // service's worker thread), against the feed of R.string.power_connect_feed_url (the config feeds' stand-in)
        Servers.start();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        jobs.cancelAll();
        runQueuedWork(SelroVelService.class, new Intent("jp.co.weltalin.android.ybackup.services.ACTION_CAMPAIGN_DOWNLOAD"));
        SelroVelData data = SelroVelManager.campaignStore.data.get(0);

        // Plugged in: Android 8 on hands POWER_CONNECTED to no manifest receiver, only to the one the application registered.
        assertTrue(app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_POWER_CONNECTED), 0).isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo job = jobs.getPendingJob(4151);
        assertEquals(SelroVelService.class.getName(), job.getService().getClassName());

        Intent work = new Intent("jp.co.weltalin.android.ybackup.services.ACTION_CAMPAIGN_SHOW_NOTIFICATION").putExtra("key_campaign_data", data);
        runQueuedWork(SelroVelService.class, work);
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals("Back up while charging", shadowOf(shown).getContentTitle().toString());

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SelroVelDialogActivity.class.getName(), tap.getComponent().getClassName());
        FragmentActivity dialog = Robolectric.buildActivity(SelroVelDialogActivity.class, tap).setup().get();
        assertNotNull(dialog.getSupportFragmentManager().findFragmentByTag("tag_campaign_dialog"));
    }
}
