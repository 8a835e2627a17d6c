package com.quabevik.aqua.launcher.notification.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.notification.FenrevioServiceNotiState;
import com.quabevik.aqua.launcher.libcore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 43: the help-page alarm set at first start posts its notification when its broadcast arrives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class ScheduledHelpNotificationTest {

    @Test
    public void theAlarmBroadcastPostsTheHelpNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh install marks the help page as entered (YJControllerLoader's first-install step); an
        // install updated from a version before that step has not entered it.
        FenrevioServiceNotiState.NOTIFICATION_IS_HELP_PAGE_ENTERED.setValue(app, false);
        TimeConditionalEventDispatcher.registerDefaultEvents();

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent alarm = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(TimeConditionalEventDispatcher.ACTION_NOTIFICATION_ALARM, alarm.getAction());
        new TimeConditionalEventDispatcher().onReceive(app, alarm);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification(4);
        assertEquals(app.getString(R.string.notification_title_go_help),
                shadowOf(posted).getContentTitle().toString());
    }
}
