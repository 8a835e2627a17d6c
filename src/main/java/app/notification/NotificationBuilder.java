package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * A NotificationCompat.Builder whose content intent and priority are set as fields; build()
 * applies them.
 */
public class NotificationBuilder extends NotificationCompat.Builder {
    public PendingIntent contentIntent;
    public int priority = NotificationCompat.PRIORITY_DEFAULT;

    public NotificationBuilder(Context context, String channelId) {
        super(context, channelId);
    }

    @Override
    public Notification build() {
        setContentIntent(contentIntent);
        setPriority(priority);
        return super.build();
    }
}
