/*
 * Background JobIntentService with two jobs. The download action runs only when a network is
 * connected. It fetches the campaign JSON from the client's URL, or from a saved preference if
 * that is blank. It then parses the JSON with a density flag and installs the result as the shared
 * campaign store. The show action, enqueued by showNotification, loads an icon, checks the
 * dismissal flag and builds a high-priority notification that opens SelroVelDialogActivity. When a
 * valid small icon exists, it also stores the shown time that shouldSkip reads and sends a
 * NotificationShow event. Failures while downloading or loading the icon are swallowed.
 */
package jp.co.weltalin.android.lib.selrovel.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import app.animation2.SsoLoginUtils;
import app.io.IoUtils;
import app.selrovel.SelroVelClient;
import app.oblaro.SelroVelPreferences;
import app.util4.BitmapLoader;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import jp.co.weltalin.android.lib.selrovel.activity.SelroVelDialogActivity;
import jp.co.weltalin.android.lib.selrovel.model.SelroVelData;
import jp.co.weltalin.android.lib.selrovel.model.SelroVelManager;

import jp.co.weltalin.cybevio.data.util.DataUtils;

import org.json.JSONObject;

import parser.SelroVelParser;

public class SelroVelService extends JobIntentService {
    public static final int DEFAULT_FLAGS = 0;
    /**
     * パーサー.
     */
    public final SelroVelParser parser;

    /**
     * コンストラクタ.
     */
    public SelroVelService() {
        // One parser is made per service instance, and only the download action uses it.
        parser = new SelroVelParser();
    }

    public static void showNotification(Context context, SelroVelData data) {
        Intent intent = new Intent(context, SelroVelService.class);
        intent.setAction("jp.co.weltalin.android.ybackup.services.ACTION_CAMPAIGN_SHOW_NOTIFICATION");
        // The data URI carries the campaign id, so intents for different campaigns differ in their
        // data even though they share the action.
        intent.setData(Uri.fromParts("ybackup_alarm://", data.id, ""));
        intent.putExtra("key_campaign_data", data);
        // 4151 is the job id used for all work enqueued here; JobIntentService then runs it in
        // onHandleWork on a background thread.
        JobIntentService.enqueueWork(context, new ComponentName(context, SelroVelService.class), 4151, intent);
    }

    @Override
    public void onHandleWork(Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) return;

        if (TextUtils.equals(action, "jp.co.weltalin.android.ybackup.services.ACTION_CAMPAIGN_DOWNLOAD")) {
            ConnectivityManager connectivityManager = (ConnectivityManager) this.getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network, or one that is not connected, the download is skipped and
            // the store stays unchanged.
            boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected() ? true : false;

            String jsonUrl = null;

            if (isConnected) {
                SelroVelClient client = SelroVelClient.getInstance(getApplicationContext());

                if (TextUtils.isEmpty(client.jsonUrl)) {
                    // A blank in-memory URL is refilled from the saved preference and cached on
                    // the client; if both are blank, nothing is downloaded.
                    client.jsonUrl = client.settings.preferences.getString("key_json_url", null);
                }

                jsonUrl = client.jsonUrl;

                if (!TextUtils.isEmpty(jsonUrl)) {
                    BufferedReader reader = null;
                    try {
                        File file = SsoLoginUtils.downloadFile(getApplicationContext(), "GET", jsonUrl, "campaign.json");
                        reader = new BufferedReader(new FileReader(file));

                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // readLine strips line terminators, so the lines are joined with no
                            // separators before parsing.
                            sb.append(line);
                        }
                        String jsonString = sb.toString();

                        JSONObject json = new JSONObject(jsonString);
                        int density = this.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
                        // The flag is true only at exactly DENSITY_XHIGH (320 dpi); any other
                        // density, higher or lower, passes false.
                        SelroVelManager.setCampaigns(parser.parse(json, density == DisplayMetrics.DENSITY_XHIGH));

                    } catch (Exception e) {
                        // 取得・解析に失敗した場合は何もしない
                    } finally {
                        // Runs on success and on failure; reader is still null if the download
                        // threw before the file was opened.
                        IoUtils.closeQuietly(reader);
                    }
                }
            }

        } else if (TextUtils.equals(action, "jp.co.weltalin.android.ybackup.services.ACTION_CAMPAIGN_SHOW_NOTIFICATION")) {
            SelroVelData data = (SelroVelData) intent.getSerializableExtra("key_campaign_data");

            Context context = getApplicationContext();

            final String CHANNEL_ID = "SelroVel";

            // Locking on the manager class lets only one show job build and post at a time within
            // the process.
            synchronized (SelroVelManager.class) {
                Bitmap bitmap = null;

                try {
                    if (TextUtils.isEmpty(data.notification.iconUrl)) {
                        // Without an icon URL, the app's own icon becomes the large icon; an
                        // OutOfMemoryError leaves bitmap null, and the notification is posted
                        // without it.
                        int smallIcon = context.getApplicationInfo().icon;
                        Resources res = context.getResources();
                        try {
                            bitmap = BitmapFactory.decodeResource(res, smallIcon, null);
                        } catch (OutOfMemoryError err) {
                            System.gc();
                        }
                    } else {
                        Uri uri = Uri.parse(data.notification.iconUrl);
                        // The downloaded file is named after the URL's last path segment.
                        File file = SsoLoginUtils.downloadFile(context, "GET", uri.toString(), uri.getLastPathSegment());
                        bitmap = BitmapLoader.decodeRgb565Bitmap(file);
                    }

                } catch (Exception e) {

                }

                SelroVelPreferences.init(context.getApplicationContext());
                SelroVelPreferences selroVelPreferences = SelroVelPreferences.getInstance();
                // A campaign whose dialog was dismissed gets no notification and no new timestamp.
                if (!selroVelPreferences.isDialogDismissed(data.id)) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

                    CharSequence contentTitle = data.notification.title;

                    Intent intentDialog = new Intent(context, SelroVelDialogActivity.class);
                    intentDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentDialog.setData(Uri.parse(data.notification.linkUrl));
                    intentDialog.putExtra("key_campaign_data", data);

                    int requestCode = 0;
                    // With request code 0 and FLAG_CANCEL_CURRENT, an earlier pending intent for
                    // the same link is cancelled and replaced by this one; FLAG_IMMUTABLE keeps
                    // the intent from being altered when it is sent.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intentDialog, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    builder.setTicker(data.notification.ticker);
                    builder.setContentTitle(contentTitle);
                    builder.setContentText(data.notification.message);
                    builder.setAutoCancel(true);
                    builder.setOnlyAlertOnce(true);
                    builder.setContentIntent(contentIntent);
                    builder.setPriority(Notification.PRIORITY_MAX);

                    SelroVelClient client = SelroVelClient.getInstance(context);
                    if (client == null) {
                        String name = SelroVelManager.class.getName();
                        Log.e(name, "It has occurred illegal state.");
                    } else {
                        if (client.smallIcon <= 0) {
                            // When no positive small icon is set, the application icon is read
                            // through the client's stored context and cached on the client for
                            // later jobs.
                            Context applicationContext = client.contextRef.get();
                            if (applicationContext != null && applicationContext.getApplicationInfo() != null) {
                                client.smallIcon = applicationContext.getApplicationInfo().icon;
                            }
                        }

                        int smallIcon = client.smallIcon;

                        // A notification needs a valid small icon, so without one the job only
                        // logs; it neither posts nor records the shown time.
                        if (smallIcon > 0) {
                            builder.setSmallIcon(smallIcon);

                            // BIG 表示用
                            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                            style.setBigContentTitle(contentTitle);
                            style.bigText(data.notification.message);
                            style.setSummaryText(data.notification.summary);
                            // BigTextStyle shows the full message and the summary when the
                            // notification is expanded.
                            builder.setStyle(style);

                            if (bitmap != null) {
                                builder.setLargeIcon(bitmap);
                            }

                            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                            if (notificationManager == null) {

                            } else {
                                notificationManager.createNotificationChannel(DataUtils.createNotificationChannel(""));

                                // The fixed id 2 means each new campaign notification replaces the
                                // one already shown instead of stacking.
                                int notificationId = 2;
                                notificationManager.notify(notificationId, builder.build());
                            }

                            // 通知を表示した日付を保存
                            String keyNotificationShowedTime = String.format("key_power_connect_notification_showed_time_%s", data.id);
                            long nowMillis = System.currentTimeMillis();
                            SharedPreferences.Editor editor = selroVelPreferences.preferences.edit();
                            editor.putLong(keyNotificationShowedTime, nowMillis);
                            editor.apply();
                            client.sendEvent("jp.co.weltalin.android.lib.selrovel.NotificationShow", data.id);
                        } else {
                            String name = SelroVelManager.class.getName();
                            Log.e(name, "It has set invalid smallIcon " + smallIcon);
                        }
                    }
                }
            }
        }
    }
}
