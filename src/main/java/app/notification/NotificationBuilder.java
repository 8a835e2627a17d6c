/*
 * Callers fill the public fields and call setFlag before build(), which copies them onto the
 * compat builder just before the platform notification is made. Fields left null keep the
 * builder's own settings, while the content intent, priority and when are always applied.
 */
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

/**
 * A NotificationCompat.Builder whose content intent and priority are set as fields; build()
 * applies them, with the when, vibrate and flag values of {@link #notification} and, where set,
 * the time display, group (tag) and custom views.
 */
public class NotificationBuilder extends NotificationCompat.Builder {
    public PendingIntent contentIntent;
    public int priority = NotificationCompat.PRIORITY_DEFAULT;
    /**
     * Only its when, vibrate and flags are read, by build().
     */
    public final Notification notification = new Notification();
    public Boolean showWhen;
    public String tag;
    public RemoteViews contentView;
    public RemoteViews bigContentView;
    public RemoteViews headsUpContentView;

    public NotificationBuilder(Context context, String channelId) {
        super(context, channelId);
    }

    public void setFlag(int mask, boolean value) {
        // With flags 0x10 and mask 0x2, true gives 0x12 and false leaves 0x10.
        notification.flags = value ? notification.flags | mask : notification.flags & ~mask;
    }

    @Override
    public Notification build() {
        setContentIntent(contentIntent);
        setPriority(priority);
        // A fresh Notification's when is its creation time, so unless a caller sets it the shown
        // time is when this builder was made.
        setWhen(notification.when);
        if (showWhen != null) {
            setShowWhen(showWhen);
        }
        if (tag != null) {
            setGroup(tag);
        }
        if (contentView != null) {
            setCustomContentView(contentView);
        }
        if (bigContentView != null) {
            setCustomBigContentView(bigContentView);
        }
        if (headsUpContentView != null) {
            setCustomHeadsUpContentView(headsUpContentView);
        }
        if (notification.vibrate != null) {
            setVibrate(notification.vibrate);
        }
        Notification built = super.build();
        // OR only adds bits: flags the compat builder set stay and cannot be cleared here.
        built.flags |= notification.flags;
        return built;
    }
}
