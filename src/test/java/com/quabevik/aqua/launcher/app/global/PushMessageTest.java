/*
 * Sends the app two push broadcasts, one typed deleted_messages and one untyped, and checks that
 * the receiver leaves a pending job naming GCMIntentService. It then runs each message through the
 * service's queued work: only the untyped one starts an activity, which views the message's url.
 */
package com.quabevik.aqua.launcher.app.global;

import static launcher.AddWidgetTest.runQueuedWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A push message is handed to GCMIntentService; one with a url opens it, other message types open nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class PushMessageTest {

    /**
     * Every message carries the same url extra; a null type leaves out message_type, so that extra
     * is the only difference between the two messages.
     */
    private static Intent message(String type) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("url", "https://example.com/news");
        return type == null ? intent : intent.putExtra("message_type", type);
    }

    @Test
    public void pushedUrlIsOpenedAndDeletedMessagesAreNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(message("deleted_messages"));
        app.sendBroadcast(message(null));
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Only the first pending job is checked, and it must name GCMIntentService.
        assertEquals(GCMIntentService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());

        // Android runs the receiver's queued message on the service's worker thread.
        runQueuedWork(GCMIntentService.class, message("deleted_messages"));
        // The deleted_messages message holds the url too, yet no activity starts.
        assertNull(shadowOf(app).getNextStartedActivity());

        runQueuedWork(GCMIntentService.class, message(null));
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The untyped message's url becomes the data of a view intent.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/news", opened.getDataString());
    }
}
