/*
 * Builds and posts a pull notification from server data. showPullNotification downloads the icon
 * and picks alert defaults by time of day. It then makes sure the channel exists, fills a compat
 * builder and posts the notification under the data's id. Finally it logs a PUSH_PULLING event
 * with tracking parameters. createChannel records the ids it has registered in a static set, so
 * each channel id reaches the system at most once per process. The other helpers check whether
 * this app is an enabled notification listener and apply the shared small icon and colour.
 */
package app.notification.channel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;

import com.quabevik.aqua.homepackbuzz.client.api.response.NotificationData;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.buzzhome.R;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import jp.co.weltalin.android.ult.UltConst;

import app.quasalio.UltTracker;

import com.quabevik.aqua.launcher.app.intent.LauncherIntent;

public class PullNotification {

    /**
     * The set starts empty in each new process, so channels are registered again after a restart;
     * the system accepts a repeat registration of an existing id.
     */
    public static Set<String> createdChannelIds = new HashSet<>();

    public static void createChannel(Context context, NotificationChannelSpec notificationSpec) {
        // Set.add returns false for an id already present, so a repeat call returns before any
        // system call is made.
        if (!createdChannelIds.add(notificationSpec.getChannelId()))
            return;

        NotificationChannel channel = new NotificationChannel(
                notificationSpec.getChannelId(),
                context.getString(notificationSpec.getNameResId()),
                notificationSpec.getImportance());
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        // A null context counts as not enabled.
        if (context == null) {
            return false;
        }

        String pkgName = context.getPackageName();
        // The secure setting lists the enabled listener components as flattened names joined by
        // colons, for example a.b/.L:c.d/.M.
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName componentName = ComponentName.unflattenFromString(names[i]);
                // Only the package is compared, so any listener service in this package counts;
                // entries that do not parse to a component are skipped.
                if (componentName != null && TextUtils.equals(pkgName, componentName.getPackageName())) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void applyIconAndColor(Context context, NotificationCompat.Builder notiBuilder) {
        notiBuilder.setSmallIcon(R.drawable.notification_small_icon);
        notiBuilder.setColor(context.getResources().getColor(R.color.orange_ff5112));
    }

    public static void showPullNotification(NotificationData data) {
        Context context = LauncherApplication.getInstance2();

        // The icon is optional. Any failure while opening or reading it is caught and leaves
        // bitmap null, and the notification is then posted without a large icon.
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) data.getIcon().toURL().openConnection();
            conn.setDoInput(true);
            conn.connect();
            try (InputStream is = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(is);
            }
        } catch(Exception e) {
        } finally {
            // The connection is closed whether or not the download worked.
            if (conn != null) {
                conn.disconnect();
            }
        }

        Time time = new Time();
        time.set(System.currentTimeMillis());
        int hour = time.hour;

        // Hours 0 through 8 give priority 0 and later hours give 1; for example, 8:59 (hour 8)
        // gives 0 and 9:00 gives 1. The priority only chooses the defaults further down.
        int priority = 0;
        if (hour >= 0 && hour <= 8) {
            priority = 0;
        } else {
            priority = 1;
        }

        Context applicationContext = context.getApplicationContext();
        // The spec built with 0 supplies the channel id, name and importance, and the builder
        // below uses the same id, so the notification goes to that channel.
        NotificationChannelSpec channel = new DefaultChannelSpec(0);
        createChannel(applicationContext, channel);

        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(applicationContext, channel.getChannelId());

        applyIconAndColor(context, notiBuilder);

        if (bitmap != null) {
            notiBuilder.setLargeIcon(bitmap);
        }
        notiBuilder.setContentTitle(data.getTitle());
        notiBuilder.setWhen(Calendar.getInstance().getTimeInMillis());
        notiBuilder.setContentText(data.getText());
        // An empty or null ticker falls back to the body text.
        if (!TextUtils.isEmpty(data.getTicker())) {
            notiBuilder.setTicker(data.getTicker());
        } else {
            notiBuilder.setTicker(data.getText());
        }
        // Up to 8 o'clock the default priority is used, later in the day a lower one.
        if (priority != 0) {
            // Priority 1 turns on all defaults (sound, vibration and lights); priority 0 turns on
            // none of them.
            notiBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        } else {
            notiBuilder.setDefaults(0);
        }

        HashMap<String,String> ultParams = new HashMap<>();
        // The tracking parameters are the push flag every time, the UA_A value only when the
        // link's query carries it, and the notification id.
        ultParams.put(UltConst.Key.H_S_PUSH.getValue(), UltConst.Slk.OK.getValue());

        String uriString = data.getLink().toString();
        Uri uri = Uri.parse(uriString);

        String param = uri.getQueryParameter(UltConst.Key.UA_A.getValue());
        if (param != null) {
            ultParams.put(UltConst.Key.UA_A.getValue(), param);
        }
        // data.getId() serves as the logged PUSH_ID and as the id passed to notify, so a later
        // notification with the same id replaces the earlier one.
        ultParams.put(UltConst.Key.PUSH_ID.getValue(), String.valueOf(data.getId()));

        // The tap opens the link as the older pull notification does (LauncherIntent); the push
        // parameters are logged with the PUSH_PULLING event below.
        notiBuilder.setContentIntent(LauncherIntent.getNotificationPendingIntent(context, data.getLink().toString()));

        // Auto-cancel removes the notification once it is tapped.
        notiBuilder.setAutoCancel(true);
        Notification noti = notiBuilder.build();

        final NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the manager lookup returns null, nothing is posted, but the event below is still
        // logged.
        if (notiManager != null) {
            notiManager.notify(data.getId(), noti);
        }

        UltTracker.logEvent(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.PUSH_PULLING, ultParams);
    }

    /** The small icon and accent colour of the app's notifications, on a compat builder. */
    public static void applyModernHackIcon(Context context, androidx.core.app.NotificationCompat.Builder builder) {
        builder.setSmallIcon(R.drawable.notification_small_icon);
        builder.setColor(context.getResources().getColor(R.color.orange_ff5112));
    }
}
