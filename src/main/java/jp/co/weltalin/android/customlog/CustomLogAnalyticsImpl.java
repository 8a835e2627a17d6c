/*
 * Tracks per-screen dwell time and return visits and sends them as an analytics event. Callers
 * fill sessions in the shared PageSessionStore through setFromPage and setPageParam. sendDwell
 * later copies a session's map under the store's lock and rolls its daily, weekly and monthly
 * return strings forward with buildReturnValue, saving the full strings to SharedPreferences. It
 * then adds the install day and any interrupted-session data, logs and flushes the event, and
 * resets the session. Return strings have the form date:flags, newest flag first, one flag per
 * elapsed day, week or month.
 */
package jp.co.weltalin.android.customlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.weltalin.android.customlog.PageSessionStore.PageSession;

/**
 * 利用状況分析(Analytics)機能
 */
public class CustomLogAnalyticsImpl
{
    /**
     * Null when CustomLogger was not started at construction time.
     */
    public CustomLogger logger;
    public Context context;
    public SharedPreferences preferences;
    /**
     * Install time in epoch seconds, loaded lazily by sendDwell; 0 means not loaded yet or
     * unavailable, and then __fdt is not sent.
     */
    public long installTime = 0;
    /**
     * Same object as PageSessionStore.instance; every session access in this class locks on it.
     */
    public static PageSessionStore pageSessions = PageSessionStore.instance;

    public CustomLogAnalyticsImpl() {
        // Returns early when the logger is not started, leaving logger, context and preferences
        // null.
        if (!CustomLogger.getInstance().isStarted()) {
            Log.e("CustomLogger", "CustomLoggerがstart()されていないため、Analytics関連のログは送信できません。");
            return;
        }
        logger = CustomLogger.getInstance();
        // Throws NullPointerException when no config instance exists.
        Objects.requireNonNull(CustomLogConfig.getInstance());
        context = CustomLogConfig.getInstance().context;
        if (context != null) {
            // With no context, preferences stays null, so getPreference returns an empty string
            // and savePreference only reports an error.
            preferences = context.getSharedPreferences("yssens_preferences", Context.MODE_PRIVATE);
        }
    }

    /**
     * 「日付:ビット列」形式の値を、現在の日付を基準に更新する
     * @param now  現在の日付 (日次・週次は yyyyMMdd、月次は yyyyMM)
     * @param ret  前回の値
     * @param kind 'd' 日次, 'w' 週次, 'm' 月次
     * @return 更新後の値。入力が不正な場合は空文字
     */
    public String buildReturnValue(String now, String ret, char kind) {
        String result = "";
        String oldDate = "";
        String oldFlag = "";
        short daySub;

        if (CustomLogUtils.isNotEmpty(ret)) {
            // The -1 limit keeps a trailing empty part, so a value ending in a colon yields an
            // empty flag string; a value with two or more colons sets neither part.
            String[] retPart = ret.split(":",-1);

            if (retPart.length == 2) {
                oldDate = retPart[0];
                oldFlag = retPart[1];
            } else if (retPart.length == 1) {
                oldDate = retPart[0];
            }
        }

        switch(kind){
            case 'd':
            case 'w':
                // Any invalid now, old date or non-binary flag string makes the result empty, and
                // sendDwell then leaves that return key as it was.
                if (!CustomLogUtils.isValidDate(now, "yyyyMMdd")) return result;
                if (!CustomLogUtils.isValidDate(oldDate, "yyyyMMdd")) return result;
                if (!CustomLogUtils.isBinaryString(oldFlag)) return result;
                break;
            case 'm':
                if (!CustomLogUtils.isValidDate(now, "yyyyMM")) return result;
                if (!CustomLogUtils.isValidDate(oldDate, "yyyyMM")) return result;
                if (!CustomLogUtils.isBinaryString(oldFlag)) return result;
                if (now.length() != 6) return result;
                break;
            default:
                return result;
        }

        // 1フラグあたりの秒数と、結果の最大長
        short day;
        // bDay is the seconds one flag covers; maxLen allows the 8-character date, the colon and
        // 93 daily or 14 weekly flags.
        long bDay = 86400;
        short maxLen = 102;
        switch(kind){
            case 'd':
                bDay = 86400;       // 1 day.
                maxLen = 102;
                break;
            case 'w':
                bDay = 86400 * 7;   // 1 week.
                maxLen = 23;
                break;
            case 'm':
                if (CustomLogUtils.isNotEmpty(oldDate) == true && oldDate.length() == 6) {
                    int oldYear = Integer.valueOf(oldDate.substring(0, 4));
                    int oldMonth = Integer.valueOf(oldDate.substring(4, 6));
                    int nowYear = Integer.valueOf(now.substring(0, 4));
                    int nowMonth = Integer.valueOf(now.substring(4, 6));

                    // Months elapsed, e.g. old month 12 and now month 2 of the following year
                    // gives 12 + (2 - 12) = 2, so "01" goes before the old flags; zero or a
                    // negative gap keeps the old flags behind the new month.
                    int monthSub = ((nowYear - oldYear) * 12) + (nowMonth - oldMonth);
                    StringBuilder sbReturn = new StringBuilder(14);
                    sbReturn.append(now).append(":");
                    for (day = 1; day <= monthSub; day++) {
                        sbReturn.append((day == monthSub) ? "1" : "0");
                    }
                    sbReturn.append(oldFlag);
                    now = sbReturn.toString();
                    // 21 is the 6-character month, the colon and 14 flags; the oldest flags past
                    // that are dropped.
                    if (now.length() > 21) {
                        now = now.substring(0, 21);
                    }
                }
                return now;
        }

        // Return to now. if oldDate is empty.
        if (CustomLogUtils.isNotEmpty(oldDate) == false){
            // Without a previous date the result is only the new date, with no colon or flags.
            return now;
        }

        // Make new dret.
        // get day/week period to calc data needs length.
        long work = (parseTimestamp(now + "000000") - parseTimestamp(oldDate + "000000"));
        if (work > 0) {
            // Rounds to the nearest whole period, so a 23-hour day across a clock change still
            // counts as one: (82800 + 43200) / 86400 = 1.
            work = (work + bDay / 2) / bDay;
            daySub = (short)Math.floor(work);
        } else {
            // Same period, or a now before the old date: the flags are kept unchanged under the
            // new date.
            return now + ":" + oldFlag;
        }
        StringBuilder sbReturn = new StringBuilder(maxLen);
        sbReturn.append(now).append(":");
        // Writes daySub - 1 zeros and then a 1 for the current period, e.g. a gap of 2 with old
        // flags "1" yields "011", newest first.
        for (day = 1; day <= daySub; day++) {
            sbReturn.append((day == daySub) ? "1" : "0");
        }
        sbReturn.append(oldFlag);
        now = sbReturn.toString();
        // Cutting at maxLen drops the oldest flags at the end.
        if (now.length() > maxLen) {
            now = now.substring(0, maxLen);
        }
        return now;
    }

    /**
     * インストールされた時刻を取得
     * @return Long
     */
    public Long getInstallTime() {
        return installTime;
    }

    /**
     * ウィジェットのカウントイベントを別スレッドで送信する
     * @param type 種別
     * @param hour __cntid として送信する値
     */
    public void sendWidgetCount(String type, int hour)
    {
        HashMap<String, String> cntMap = new HashMap<String, String>();
        cntMap.put("__cntid",Integer.toString(hour));
        // A fresh single-thread executor per call; shutdown lets the queued task run to completion
        // but accepts nothing more.
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.execute(new UserCountEventTask(this, "widget", type, cntMap));
        es.shutdown();
    }

    /**
     * String型の日付をtimestampに変換する
     * @param value "20131201060101"
     * @return Timestamp(秒)
     */
    public Long parseTimestamp(String value) {
        Long mills = 0L;
        // 入力値チェック
        if (CustomLogUtils.isNotEmpty(value) && value.length() == 14) {
            try {
                // Strict parsing in the default time zone and locale, so an invalid field such as
                // month 13 throws and the method returns 0, as it does for empty input or a length
                // other than 14.
                SimpleDateFormat parser = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                parser.setLenient(false);
                mills = parser.parse(value).getTime() / 1000;
            } catch (ParseException e) {
            }
        }
        return mills;
    }

    /**
     * 指定したキーを利用して、すでに登録されているデータを取得します。
     * @param key String
     * @return valueがない場合は""値が入っています
     */
    public String getPreference(String key)
    {
        String tmpValue = "";
        try {
            if(preferences == null) {
                // A missing instance is turned into an exception so it is reported by the same
                // path as read errors, and an empty string is returned.
                throw new Exception("preference instance is null.");
            }
            tmpValue = preferences.getString(key, "");
        } catch(Exception e) {
            CustomLogUtils.reportException("CustomLogAnalyticsImple.getDataFromPreferences",e);
        }

        return tmpValue;
    }

    /**
     * データを保存します。
     * @param key String
     * @param value String
     */
    public void savePreference(String key, String value)
    {
        try {
            if(preferences == null) {
                throw new Exception("preference instance is null.");
            }
            // apply writes to disk in the background and does not report write failures here.
            preferences.edit().putString(key,value).apply();
        } catch(Exception e) {
            CustomLogUtils.reportException("CustomLogAnalyticsImple.updatePreferences",e);
        }
    }

    /**
     * Builds the preference key for a return string, e.g. type "app", subType "top" and 'd' give
     * "app_top_d"; an empty type becomes "app" and an empty subType is left out.
     */
    public static String makeKey(String type, String subType, char del) {
        StringBuilder sbBuilder = new StringBuilder();
        sbBuilder.append((CustomLogUtils.isNotEmpty(type)) ? type : "app");
        if (CustomLogUtils.isNotEmpty(subType)) {
            sbBuilder.append("_").append(subType);
        }
        if (CustomLogUtils.isNotEmpty(Long.toString(del))) {
            sbBuilder.append("_").append(del);
        }
        return sbBuilder.toString();
    }

    /**
     * セッションを識別するキーを作成する
     * @param type 画面種類
     * @param subType 画面名など
     */
    public static String makeSessionKey(String type, String subType) {
        StringBuilder sbBuilder = new StringBuilder();
        // Same key as makeKey without the kind suffix; PageSessionStore uses it to find sessions,
        // so an empty type shares the "app" session.
        sbBuilder.append((CustomLogUtils.isNotEmpty(type)) ? type : "app");
        if (CustomLogUtils.isNotEmpty(subType)) {
            sbBuilder.append("_").append(subType);
        }
        return sbBuilder.toString();
    }

    /**
     * 滞在時間のログを送信し、セッション情報をリセットする
     * @param type 画面名etc
     * @param subType 画面名など、画面の特定に必要な情報 string
     * @param curTime 現在時刻(秒)
     */
    public void sendDwell(String type, String subType, Long curTime) {
        String key = "";
        String retValue = "";
        Map<String, String> map = null;

        // スレッドセーフにするためsynchronized()を利用
        PageSessionStore instance = pageSessions;
        // The lock is held only to copy the session into a new map; date work, saving and sending
        // below happen outside it.
        synchronized(instance) {
            // get session.
            PageSession session = instance.getSession(type, subType);

            if (session != null) {
                // toMap returns a new map, so the edits below change only what is sent, not the
                // session.
                map = session.toMap();
            }
        }

        if (map == null) {
            return;
        }

        String pageDuration = "";
        String weekDuration = "";
        String monthDuration = "";

        // Get return value from session param.
        retValue = map.get("__dret");

        if (CustomLogUtils.isNotEmpty(retValue)) {
            SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            // curTime is in seconds, so it is scaled to milliseconds; the day is taken in the
            // default time zone.
            String now = ft.format(new Date(curTime * 1000));
            pageDuration = buildReturnValue(now, retValue, 'd');
        }

        // Get return value from session param.
        retValue = map.get("__wret");

        if (CustomLogUtils.isNotEmpty(retValue)) {
            // Weekly values are keyed by the Monday of the current week.
            String now = getWeekStartDate(curTime * 1000);
            weekDuration = buildReturnValue(now, retValue, 'w');
        }

        // Get return value from session param.
        retValue = map.get("__mret");

        if (CustomLogUtils.isNotEmpty(retValue)) {
            SimpleDateFormat ft = new SimpleDateFormat("yyyyMM", Locale.getDefault());
            String now = ft.format(new Date(curTime * 1000));
            monthDuration = buildReturnValue(now, retValue, 'm');
        }

        // remake parameter
        if (CustomLogUtils.isNotEmpty(pageDuration)) {
            // The saved preference keeps the full date:flags string while the event carries only
            // the flags.
            retValue = extractValue(pageDuration);
            map.put("__dret", retValue);
            String keyDRet = makeKey(type, subType, 'd');
            savePreference(keyDRet, pageDuration);
        }

        if (CustomLogUtils.isNotEmpty(weekDuration)) {
            retValue = extractValue(weekDuration);
            map.put("__wret", retValue);
            String keyWRet = makeKey(type, subType, 'w');
            savePreference(keyWRet, weekDuration);
        }

        if (CustomLogUtils.isNotEmpty(monthDuration)) {
            retValue = extractValue(monthDuration);
            map.put("__mret", retValue);
            String keyMRet = makeKey(type, subType, 'm');
            savePreference(keyMRet, monthDuration);
        }

        // set value fdt.
        if (this.getInstallTime() == 0) {
            // Loaded once and cached; if the lookup still gives 0 it is retried on the next call
            // and __fdt is omitted.
            this.installTime = CustomLogUtils.getInstallTime(context);
        }

        Long fdt = (long)this.getInstallTime();
        if (fdt != 0) {
            Date dNow = new Date(fdt * 1000);
            SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String now = ft.format(dNow);
            // __fdt is the install day as yyyyMMdd.
            map.put("__fdt", now);
        }

        // Add parameter
        CustomLogPageData pData = new CustomLogPageData();

        for (Map.Entry<String, String> param : map.entrySet()) {
            pData._put(param.getKey(), param.getValue());
        }

        key = "makedb";
        // Adds __mkdb only when the stored makedb value is exactly "1".
        if (getPreference(key).equals("1")) {
            pData._put("__mkdb", "1");
        }

        // アプリ全体の場合は前回セッションの情報を付与する
        if (type.equals("app") && (subType.isEmpty() || subType.equals("push"))) {
            boolean useLIT = false;
            Long lse = 0L;
            Long lee = 0L;
            Long lti = 0L;
            String lmn = "";
            String lct = "";
            // Read under the class lock and cleared in the same block, so each recorded
            // interruption goes out with at most one event.
            synchronized(SessionInterruption.class) {
                if (SessionInterruption.enabled) {
                    useLIT = SessionInterruption.enabled;
                    lse = SessionInterruption.sessionEndTime;
                    lee = SessionInterruption.sessionStartTime;
                    // __lti is lee minus lse, or 0 when either is 0.
                    lti = (lse != 0L && lee != 0L) ? (lee - lse) : 0L;
                    lmn = SessionInterruption.deviceInfo;
                    lct = SessionInterruption.networkType;
                    SessionInterruption.enabled = false;
                }
            }

            if (useLIT) {
                pData._put("__lse", Long.toString(lse));
                pData._put("__lee", Long.toString(lee));
                pData._put("__lti", Long.toString(lti));
                pData._put("__lct", lct);
                pData._put("__lmn", lmn);
                CustomLogConfig config = CustomLogConfig.getInstance();
                // __ifl is 1 only when the config is paused and has recorded a first launch.
                boolean flagIFL = config.paused && config.firstLaunchRecorded;
                pData._put("__ifl", flagIFL?"1":"0");
            }
        }

        // send dwell.
        logger.logEvent("yssensanalytics_dwell", pData);
        logger.flush();

        // RESET PageStore.
        instance = pageSessions;
        // Looked up again under the lock, since the session was released while sending; reset
        // keeps this stop time as __lstop for the next dwell.
        synchronized(instance) {
            // get session.
            PageSession session = instance.getSession(type, subType);
            if (session != null) session.reset();
        }
    }

    /**
     * 指定日時を含む週の月曜日を取得する
     * @param epoch 日時(millisec)
     * @return String (yyyyMMdd)
     */
    public String getWeekStartDate(Long epoch) {

        Calendar weekStartDateCal = Calendar.getInstance();
        // With Monday as first day, setting DAY_OF_WEEK to Monday moves back within the same week,
        // so a Sunday maps to the Monday six days earlier.
        weekStartDateCal.setFirstDayOfWeek(Calendar.MONDAY);

        weekStartDateCal.setTimeInMillis(epoch);

        weekStartDateCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String weekStartDate = ft.format(weekStartDateCal.getTime().getTime());

        return weekStartDate;

    }

    /**
     * 「日付:値」形式の文字列から値の部分を取り出す
     * @param retValue 対象文字列
     * @return 値。形式が異なる場合は空文字
     */
    public String extractValue(String retValue) {
        String returnString = "";

        // e.g. "date:011" gives "011"; a string with no colon or with two colons gives "".
        String[] values = retValue.split(":",-1);
        if (values.length == 2) {
            returnString = values[1];
        }

        return returnString;
    }

    public void setFromPage(String type, String subType, String value) {
        if (CustomLogULTUtil.isValidValue(value)) {
            // スレッドセーフにするためsynchronized()を利用
            PageSessionStore instance = pageSessions;
            // The session is created on first use; getSession returns null both for a missing key
            // and for an empty store.
            synchronized (instance) {
                PageSession session = instance.getSession(type, subType);
                if (session == null) {
                    instance.createSession(type, subType);
                    session = instance.getSession(type, subType);
                }
                session.from = value;
            }
        }
    }

    public void setPageParam(String type, String subType, String key, String value){
        // Invalid keys or values are dropped silently; the key check inside the lock repeats this
        // one.
        if (CustomLogULTUtil.isValidKey(key) && CustomLogULTUtil.isValidPageParamKey(key) && CustomLogULTUtil.isValidValue(value)) {
            PageSessionStore instance = pageSessions;
            synchronized (instance) {
                PageSession session = instance.getSession(type, subType);
                if (session == null) {
                    instance.createSession(type, subType);
                    session = instance.getSession(type, subType);
                }
                Objects.requireNonNull(session);
                if (CustomLogULTUtil.isValidKey(key) && CustomLogULTUtil.isValidPageParamKey(key)) {
                    // Extras are merged into the sent map after the fixed fields, so a key of the
                    // same name replaces them, except __atvty.
                    session.extras.put(key, value);
                }
            }
        }
    }
}
