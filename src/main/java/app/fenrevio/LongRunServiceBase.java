/*
 * Base for services that keep running in the foreground. onCreate builds a notification and
 * promotes the service with it, onStartCommand asks the system to restart the service after it is
 * killed, and onDestroy removes the notification. Binding is refused, so the service can only be
 * started. createForegroundNotification registers notification channels and returns a
 * minimum-priority notification whose tap opens a deep link.
 */
package app.fenrevio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.IBinder;

import logging.ErrorLogger;
import app.notification.NotificationBuilder;
import app.notification.channel.CustomChannelSpec;
import app.notification.channel.PullNotification;
import com.quabevik.aqua.launcher.buzzhome.R;

import jp.co.weltalin.android.saloon.notification.NotificationId;

public abstract class LongRunServiceBase extends Service {

    public Notification createForegroundNotification() {
        CustomChannelSpec spec = new CustomChannelSpec();
        // The channel is created from the spec before its id is passed to the builder, because
        // builders are tied to an existing channel.
        PullNotification.createChannel(this, spec);

        Resources res = getResources();
        final NotificationBuilder foregroundNotiBuilder = new NotificationBuilder(this, spec.getChannelId());
        PullNotification.applyModernHackIcon(this, foregroundNotiBuilder);
        foregroundNotiBuilder.setContentTitle(res.getString(R.string.long_run_service_notification_title));
        foregroundNotiBuilder.setContentText(res.getString(R.string.long_run_service_notification_desc));
        foregroundNotiBuilder.contentIntent = PendingIntent.getActivity(this, 0, new Intent().setClassName(this, "com.quabevik.aqua.launcher.app.settings.SettingsMainActivity"),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        foregroundNotiBuilder.build();

        // The shown notification opens this link as a browsable VIEW intent. Its PendingIntent
        // can fire on every tap.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("aqua://launcher/homepackbuzz"));
        // FLAG_IMMUTABLE stops senders from filling in the intent, and FLAG_UPDATE_CURRENT makes a
        // matching existing PendingIntent take this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        CustomChannelSpec dialogSpec = new CustomChannelSpec();
        // The returned notification uses its own new channel spec and not the first one.
        PullNotification.createChannel(this, dialogSpec);

        NotificationBuilder builder = new NotificationBuilder(this, dialogSpec.getChannelId());
        builder.setContentTitle(getString(R.string.notification_title_longrun_service));
        builder.setContentText(getString(R.string.notification_msg_longrun_service));
        builder.contentIntent = pendingIntent;
        PullNotification.applyModernHackIcon(this, builder);
        // PRIORITY_MIN ranks the notification lowest on devices that predate channels; on newer
        // ones the channel's importance applies instead.
        builder.priority = Notification.PRIORITY_MIN;
        return builder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // If building the notification or startForeground throws, the error is logged and the
        // service keeps running without foreground status.
        try {
            Notification notification = createForegroundNotification();
            // The same id is cancelled in onDestroy, so the two must stay equal.
            startForeground(NotificationId.LONG_SERVICE.getId(), notification);
        } catch(Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // STOP_FOREGROUND_REMOVE drops the notification along with the foreground state, and the
        // cancel below clears that id as well.
        stopForeground(STOP_FOREGROUND_REMOVE);
        ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NotificationId.LONG_SERVICE.getId());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so clients must start the service.
        return null;
    }
}
