/*
 * Builds, but does not post, the usage-tip Notification. It first makes sure the channel exists,
 * then fills in the ticker, the timestamp, the group, auto-cancel, the defaults, the tap intent,
 * both images and the texts from the type's resource ids.
 */
package app.work;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import app.notification.channel.CustomChannelSpec;
import app.notification.channel.PullNotification;
import jp.co.weltalin.android.kisekae.notification.notify.use.UsageNotificationStepActivity;
import jp.co.weltalin.android.kisekae.notification.notify.use.UsageNotificationType;
import jp.co.weltalin.android.saloon.notification.NotificationId;

/**
 * Builds the usage-tip notification of a {@link UsageNotificationType} on the notify-use channel.
 * Tapping it opens UsageNotificationStepActivity with the type's "click" value.
 */
public class NotificationBuilder {

    public Notification build(Context context, UsageNotificationType type) {
        CustomChannelSpec customChannelSpec = new CustomChannelSpec(null, 0, 0, 7, 1);
        // The channel is created before the builder takes its id, so the notification has a
        // channel to post to.
        PullNotification.createChannel(context, customChannelSpec);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, customChannelSpec.getChannelId());
        PullNotification.applyIconAndColor(context, notificationBuilder);
        notificationBuilder.setTicker(context.getString(type.getTickerResourceId()));
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setShowWhen(true);
        // Every usage tip shares this group key.
        notificationBuilder.setGroup(NotificationId.NOTIFY_USE.toString());
        // Tapping the notification also removes it.
        notificationBuilder.setAutoCancel(true);
        // Uses the default sound, vibration and lights.
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        Intent click = new Intent(context, UsageNotificationStepActivity.class).putExtra("click", type.getType());
        // Request code 0 and the same target mean all tips share one PendingIntent;
        // FLAG_UPDATE_CURRENT swaps in the "click" extra of the last type built.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, click,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), type.getLargeIconResourceId()));
        notificationBuilder.setContentTitle(context.getString(type.getTitleResourceId()));
        notificationBuilder.setContentText(context.getString(type.getTextResourceId()));
        notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                .bigPicture(BitmapFactory.decodeResource(context.getResources(), type.getBigPictureResourceId())));
        return notificationBuilder.build();
    }
}
