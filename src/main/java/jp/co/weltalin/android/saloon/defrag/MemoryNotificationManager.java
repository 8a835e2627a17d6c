/*
 * Schedules a repeating alarm for the chosen morning, noon and evening slots, and posts the
 * memory-level notification that opens DefragActivity. setupAlarmManager reads three flags from a
 * NotificationConfig supplied by the registered ConfigCallback. It cancels any earlier alarm for
 * MemoryNotificationReceiver and sets a new RTC repeating alarm, taking the start time from
 * getTriggerAtMills and the period from getIntervalMills. showMemoryMessageNotification picks text
 * and icon by level and posts through notify. notify creates the channel on Android O and later
 * and replaces any notification with the same ID. The slot hours are 6, 12 and 18.
 */
package jp.co.weltalin.android.saloon.defrag;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import java.util.Calendar;

import jp.co.weltalin.android.saloon.defrag.service.AnalyticsService;
import jp.co.weltalin.android.saloon.defrag.ui.DefragActivity;

/**
 * メモリの状態を通知します。
 */
public class MemoryNotificationManager {

	/**
	 * Notification ID used by showMemoryMessageNotification and also the request code of its
	 * PendingIntent, so cancel(context, MEMORY) removes that notification.
	 */
	public static final int MEMORY = 1000;

	/**
	 * Channel ID shared by every notification posted through notify.
	 */
	private static final String MEMORY_CHANNEL_ID = "memory_notification";

    /**
     * Guarded by the MemoryNotificationManager.class lock; while it is null, setupAlarmManager
     * does nothing.
     */
    private static ConfigCallback sCallback;

    /**
     * Timestampの定数です。
     */
    private static final long SIX_HOUR = 6 * 60 * 60 * 1000;
    /**
     * The products are computed in int before widening to long; the largest, 24*60*60*1000 =
     * 86,400,000, fits in int, so none overflows.
     */
    private static final long TWELVE_HOUR = 12 * 60 * 60 * 1000;
    private static final long EIGHTEEN_HOUR = 18 * 60 * 60 * 1000;
    private static final long TWENTY_FOUR_HOUR = 24 * 60 * 60 * 1000;

    /**
     * Callbackのセット
     * コールバックオブジェクトからの設定取得ができます
     * @param callback コールバックオブジェクト
     */
    public static void setConfigCallback(ConfigCallback callback){
        synchronized(MemoryNotificationManager.class){
            sCallback = callback;
        }
    }

    /**
     * Calls getConfig while holding the class lock, so a concurrent setConfigCallback waits for
     * it; returns null when no callback is registered or the callback returns null.
     */
    private static NotificationConfig getNotificationConfig(){
        synchronized(MemoryNotificationManager.class){
            NotificationConfig config = null;

            if (sCallback != null) {
                config = sCallback.getConfig();
            }

            return config;
        }
    }

	public static void setupAlarmManager(Context context){

        NotificationConfig config = getNotificationConfig();

        if(config == null){
            return;
        }

        boolean morningFlag = config.morningFlag;
        boolean noonFlag    = config.noonFlag;
        boolean eveningFlag = config.eveningFlag;

        // With every slot off no alarm is set and any alarm scheduled earlier is left in place;
        // cancelAlarmManager is what removes it.
        if(!morningFlag && !noonFlag && !eveningFlag){
            return;
        }

        // アラームマネージャ
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {

            // 登録済みのアラーム
            Intent intent = new Intent(context, MemoryNotificationReceiver.class);
            // cancel only finds the alarm if this PendingIntent matches the one used when it was
            // set (same receiver component, request code 0), which is why cancelAlarmManager
            // builds it identically.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            manager.cancel(sender);

            // 起動間隔の計算
            long triggerAtMills = getTriggerAtMills(morningFlag, noonFlag, eveningFlag);
            // Both helpers read the clock separately. The first alarm fires at the next slot start
            // and then repeats at one fixed period chosen from the hour at the time of this call.
            // For example, at 14:00 with all flags on, the first alarm is 18:00:00.100 today and
            // the period is 12 h.
            long intervalMills = getIntervalMills(morningFlag, noonFlag, eveningFlag);

            // 一定の間隔で起動
            manager.setRepeating(AlarmManager.RTC, triggerAtMills, intervalMills, sender);
        }
    }

    /**
     * Cancels the alarm from setupAlarmManager by rebuilding an equal PendingIntent; a
     * notification already shown stays.
     */
    public static void cancelAlarmManager(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            // 登録済みのアラーム
            Intent intent = new Intent(context, MemoryNotificationReceiver.class);
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            manager.cancel(sender);
        }
    }

    /**
     * 繰り返しアラームの条件を満たす呼び出し間隔
     *
     * @return 呼び出し間隔
     */
    public static long getIntervalMills(boolean morningFlag, boolean noonFlag, boolean eveningFlag){

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        // The period is picked from the current hour and the flag combination; the branches mirror
        // those of getTriggerAtMills.
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        // Stays 0 only when all flags are false, a case that setupAlarmManager filters out before
        // calling.
        long intervalMills = 0;

        // 全チェックがon
        if (morningFlag && noonFlag && eveningFlag){
            // All slots on: from 12:00 to 17:59 the next start is 18:00 and 12 h is used; at other
            // hours 6 h is used, e.g. at 08:00 the start is 12:00 and the period is 6 h.
            if (currentHour >= 12 && currentHour < 18){
                intervalMills = TWELVE_HOUR;
            }else{
                intervalMills = SIX_HOUR;
            }

        // 1つチェックがoff
        } else if(!morningFlag && noonFlag && eveningFlag){

            // Noon and evening only: 18 h when the next start is 18:00 (hours 12 to 17), otherwise
            // 6 h with a next start of 12:00.
            if (currentHour >= 18){
                intervalMills = SIX_HOUR;
            } else if(currentHour < 12){
                intervalMills = SIX_HOUR;
            }else{
                intervalMills = EIGHTEEN_HOUR;
            }
        }else if(morningFlag && !noonFlag && eveningFlag){
            // The morning and evening slots are 12 h apart, so the period does not depend on the
            // hour.
            intervalMills = TWELVE_HOUR;

        }else if(morningFlag && noonFlag && !eveningFlag){
            // Morning and noon only: before 06:00 the start is 06:00 with 6 h; from 06:00 to 11:59
            // the start is 12:00 with 18 h; from 12:00 the start is 06:00 tomorrow with 6 h.
            if (currentHour < 6){
                intervalMills = SIX_HOUR;
            }else if (currentHour < 12){
                intervalMills = EIGHTEEN_HOUR;
            }else{
                intervalMills = SIX_HOUR;
            }

        // 2つチェックがoff
        }else if(morningFlag && !noonFlag && !eveningFlag){
            // Any single slot repeats daily at that slot's hour.
            intervalMills = TWENTY_FOUR_HOUR;

        }else if(!morningFlag && noonFlag && !eveningFlag){
            intervalMills = TWENTY_FOUR_HOUR;

        }else if(!morningFlag && !noonFlag && eveningFlag){
            intervalMills = TWENTY_FOUR_HOUR;
        }

        return intervalMills;
    }

    /**
     * 繰り返しアラームを登録する時間帯
     *
     * @return Alarmが呼ばれるタイミング
     */
    public static long getTriggerAtMills(boolean morningFlag, boolean noonFlag, boolean eveningFlag){

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        // Only HOUR_OF_DAY is compared, so minutes and seconds do not matter: at 05:59 the 06:00
        // slot of the same day is still chosen.
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);

        // 全チェックがon
        if (morningFlag && noonFlag && eveningFlag){

            // From 18:00 no slot remains today, so the date advances one day before 06:00 is set.
            // Every branch sets the minute and second to 0 and the millisecond to 100, so the
            // trigger lands 100 ms after the hour.
            if (currentHour >= 18){
                cal.add(Calendar.DATE, 1);
                cal.set(Calendar.HOUR_OF_DAY, 6);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 100);
            }else if(currentHour < 6){
                cal.set(Calendar.HOUR_OF_DAY, 6);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 100);

            }else if(currentHour >= 6 && currentHour < 12){
                cal.set(Calendar.HOUR_OF_DAY, 12);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 100);
            }else{
                cal.set(Calendar.HOUR_OF_DAY, 18);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 100);
            }

            // 1つチェックがoff
        } else if(!morningFlag && noonFlag && eveningFlag){
            // Noon and evening only: 12:00 today before noon, 18:00 today from noon to 17:59, and
            // 12:00 tomorrow from 18:00.
            if (currentHour >= 18){
                cal.add(Calendar.DATE, 1);
                cal.set(Calendar.HOUR_OF_DAY, 12);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 100);
            } else if(currentHour < 12){
                cal.set(Calendar.HOUR_OF_DAY, 12);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 100);
            }else{
                cal.set(Calendar.HOUR_OF_DAY, 18);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 100);
            }

        }else if(morningFlag && !noonFlag && eveningFlag){
            // Morning and evening only: from 06:00 to 17:59 the next start is 18:00 today.
            if (currentHour >= 18){
                cal.add(Calendar.DATE, 1);
                cal.set(Calendar.HOUR_OF_DAY, 6);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 100);
            }else if(currentHour < 6){
                cal.set(Calendar.HOUR_OF_DAY, 6);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 100);
            }else{
                cal.set(Calendar.HOUR_OF_DAY, 18);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 100);
            }

        }else if(morningFlag && noonFlag && !eveningFlag){
            if (currentHour < 6){
                cal.set(Calendar.HOUR_OF_DAY, 6);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 100);
            }else if (currentHour < 12){
                cal.set(Calendar.HOUR_OF_DAY, 12);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 100);
            }else{
                // From 12:00 both remaining slots have passed, so the start moves to 06:00 the
                // next day.
                cal.add(Calendar.DATE, 1);
                cal.set(Calendar.HOUR_OF_DAY, 6);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 100);
            }

        // 2つチェックがoff
        }else if(morningFlag && !noonFlag && !eveningFlag){

            // Anywhere in the 06:00 hour the hour is already 6, so the start is tomorrow's 06:00
            // rather than today's.
            if (currentHour >= 6){
                // 1日後
                cal.add(Calendar.DATE, 1);
                cal.set(Calendar.HOUR_OF_DAY, 6);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 100);
            }else{
                cal.set(Calendar.HOUR_OF_DAY, 6);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 100);
            }

        }else if(!morningFlag && noonFlag && !eveningFlag){
            // A single slot moves to tomorrow once its hour has been reached, the same rule as for
            // the morning and evening slots.
            if (currentHour >= 12){
                cal.add(Calendar.DATE, 1);
                cal.set(Calendar.HOUR_OF_DAY, 12);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 100);
            }else{
                cal.set(Calendar.HOUR_OF_DAY, 12);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 100);
            }

        }else if(!morningFlag && !noonFlag && eveningFlag){

            if (currentHour >= 18){
                cal.add(Calendar.DATE, 1);
                cal.set(Calendar.HOUR_OF_DAY, 18);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 100);
            }else{
                cal.set(Calendar.HOUR_OF_DAY, 18);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 100);
            }
        }

        // Calendar.add on DATE rolls the month and year as needed, so at 19:00 on 31 December with
        // all flags on the result is 06:00 on 1 January.
        return cal.getTimeInMillis();

    }

	//////////////////////////////////////////////////////
	/// Notification

	/**
     * メモリの状態に応じた通知を表示します
	 */
	public static void showMemoryMessageNotification(Context context, int level) {
		String massage           = "";
        String defragTitle       = context.getString(R.string.defrag_notify_defrag_title);
		Intent resultIntent      = new Intent(context, DefragActivity.class);
        Bitmap largeIconBitmap   = null;
		resultIntent.setFlags(	Intent.FLAG_ACTIVITY_NEW_TASK |
									  Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Only LEVEL_FAIR and LEVEL_POOR produce a notification; any other level returns before
		// notify and before the analytics call.
		switch(level){
			case MemoryStatus.LEVEL_FAIR:
				massage = context.getString(R.string.defrag_notify_defrag_message_level_fair);
				largeIconBitmap = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.defrag_notification_drawer_icon_fair);
				break;
			case MemoryStatus.LEVEL_POOR:
				massage = context.getString(R.string.defrag_notify_defrag_message_level_poor);
				largeIconBitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.defrag_notification_drawer_icon_poor);
				break;
			default:
				return;
		}
		// The level message serves as both ticker and content text, under the fixed defrag title.
		notify(context, MemoryNotificationManager.MEMORY, massage, defragTitle, massage, largeIconBitmap,
				R.drawable.defrag_notification_statusbar_icon_kill_task, resultIntent);

        // 解析
        AnalyticsService.sendNotificationShow(context);
	}

	/**
	 * 通知を出します
	 *
	 * @param context         コンテキスト
	 * @param id              ID
	 * @param tickerText      テキスト
	 * @param contentTitle    コンテントのタイトル
	 * @param contentText     コンテントの残りテキスト
	 * @param largeIcon       大きいアイコン
	 * @param smarlIcon       小さいアイコン
	 * @param activityIntent  Intent
	 */
	public static void notify(Context context, int id, String tickerText, String contentTitle,
	                          String contentText, Bitmap largeIcon, int smarlIcon,
	                          Intent activityIntent)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE);
		// The request code is the notification ID. FLAG_UPDATE_CURRENT makes a repeated call keep
		// the existing PendingIntent but update it with the new intent's extras, and
		// FLAG_IMMUTABLE stops the receiver from altering the intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, activityIntent,
		                                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		/* 同じIDの既存の通知を消す */
		nm.cancel(id);

		// Notification channels exist only from API 26. Creating one with an existing ID does not
		// duplicate it, and the name it gets here is the contentTitle of the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(MEMORY_CHANNEL_ID, contentTitle,
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		// On versions below O, NotificationCompat ignores the channel ID.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MEMORY_CHANNEL_ID);
		// setAutoCancel removes the notification when the user taps it, and the tap launches
		// activityIntent through the PendingIntent.
		builder.setContentTitle(contentTitle)
		       .setContentText(contentText)
		       .setContentIntent(pendingIntent)
		       .setLargeIcon(largeIcon)
		       .setSmallIcon(smarlIcon)
		       .setAutoCancel(true)
		       .setTicker(tickerText);

		Notification notification = builder.build();
		nm.notify(id, notification);
	}

	/**
	 * 通知をキャンセルします
	 *
	 * @param context   コンテキスト
	 * @param id        ID
	 */
	public static void cancel(Context context, int id){
		// Removes a posted notification by ID; the repeating alarm is unaffected.
		NotificationManager nm = (NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

    /**
     * Queried anew on each setupAlarmManager call; a null result skips scheduling.
     */
    public interface ConfigCallback {

        /**
         * 通知設定の有無を返します
         * @return 通知設定の設定オブジェクト
         */
        NotificationConfig getConfig();
    }

    /**
     * Fields are package-private and read directly by setupAlarmManager; the three flags map to
     * the 06:00, 12:00 and 18:00 slots.
     */
    public static class NotificationConfig {

        boolean morningFlag;
        boolean noonFlag;
        boolean eveningFlag;

        public NotificationConfig(boolean morningFlag, boolean noonFlag, boolean eveningFlag){
            this.morningFlag = morningFlag;
            this.noonFlag    = noonFlag;
            this.eveningFlag = eveningFlag;
        }
    }
}
