/*
 * Keeps one mutable dwell-time record per screen, keyed by type and subType, in a single shared
 * store. onEnter and onExit keep a depth count so nested entries count as one visit: the first
 * entry stamps start times and the last exit stamps the stop time and active seconds. Time spent
 * while an access token is present is tracked as segments, summed into innerSeconds and listed in
 * intervals. toMap turns the record into the parameters CustomLogAnalyticsImpl sends, after which
 * reset clears it.
 */
package jp.co.weltalin.android.customlog;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * 画面ごとのセッション情報を保持するSingleton
 */
public class PageSessionStore {
    /**
     * Process-wide instance; CustomLogAnalyticsImpl locks on it around every lookup and creation.
     */
    public static PageSessionStore instance = new PageSessionStore();

    /**
     * Wall-clock seconds serve as timestamps and uptime seconds as durations, so clock changes do
     * not distort durations.
     */
    public class PageSession {
        public String type;
        public String subType;
        public int activeSeconds = 0;
        public int innerSeconds = 0;
        public String intervals = "";
        public long startTime = 0;
        public long stopTime = 0;
        public long lastStop = 0;
        public String from;
        public String scheme;
        public String to;
        public String dayReturn;
        public String weekReturn;
        public String monthReturn;

        public boolean tracking = false;
        public long startUptime = 0;
        public long segmentStart = 0;
        public long segmentUptime = 0;
        public int depth = 0;
        public int activityCount = 0;

        public HashMap<String, String> extras = new HashMap<String, String>();

        /**
         * Always writes __type, __sec and __atvty; other fields appear only when non-empty or
         * positive.
         */
        public HashMap<String, String> toMap() {
            HashMap<String, String> result = new HashMap<String, String>();

            result.put("__type",type);
            if (CustomLogUtils.isNotEmpty(subType)) result.put("__stype",subType);

            result.put("__sec", Integer.toString(activeSeconds));
            if (innerSeconds > 0) result.put("__insec", Integer.toString(innerSeconds));
            if (startTime > 0) result.put("__strtts",Long.toString(startTime));
            if (stopTime > 0) result.put("__stopts",Long.toString(stopTime));
            if (lastStop > 0) result.put("__lstop",Long.toString(lastStop));
            if (CustomLogUtils.isNotEmpty(intervals)) result.put("__ints", intervals);
            if (CustomLogUtils.isNotEmpty(from)) result.put("__from", from);
            if (CustomLogUtils.isNotEmpty(scheme)) result.put("__scheme",scheme);
            if (CustomLogUtils.isNotEmpty(to)) result.put("__to",to);
            if (CustomLogUtils.isNotEmpty(dayReturn)) result.put("__dret",dayReturn);
            if (CustomLogUtils.isNotEmpty(weekReturn)) result.put("__wret",weekReturn);
            if (CustomLogUtils.isNotEmpty(monthReturn)) result.put("__mret",monthReturn);

            if (extras.size() > 0) {
                result.putAll(extras);
            }

            result.put("__atvty",Integer.toString(activityCount));

            return result;
        }

        public PageSession(String type, String subType) {
            this.type = CustomLogUtils.isNotEmpty(type)?type:"app";
            this.subType = subType;
        }

        public synchronized Long onEnter() {
            long onTime = System.currentTimeMillis() / 1000;
            long nowUptime = SystemClock.uptimeMillis() / 1000;
            Long result = 0L;

            // Only the outermost entry sets the start times and returns the start time; nested
            // entries return 0.
            if (depth == 0) {
                startTime = onTime;
                startUptime = nowUptime;

                result = onTime;
            }

            depth++;
            activityCount++;

            // A segment is open while an access token exists: the token appearing opens one, and
            // its absence at a later entry closes it.
            boolean hasYdi = CustomLogUtils.isNotEmpty(CustomLogUtils.getAccessToken2());

            // 滞在時間のセグメント終了
            if (tracking && !hasYdi) {
                // Uptime delta in seconds; SystemClock.uptimeMillis stops during deep sleep, so
                // sleep time is not counted.
                innerSeconds += (nowUptime - segmentUptime);

                StringBuilder builder = new StringBuilder();
                if (intervals.length() > 0) {
                    builder.append(intervals);
                    builder.append(',');
                }
                builder.append(segmentStart);
                builder.append('-');
                builder.append(onTime);
                // intervals is capped at 300 characters: a segment that would exceed it is not
                // listed, though its seconds are still added.
                if (builder.length() <= 300) intervals = builder.toString();

                tracking = false;
                segmentUptime = 0;
            }
            // 滞在時間のセグメント開始
            else if (!tracking && hasYdi) {
                tracking = true;
                segmentStart = onTime;
                segmentUptime = nowUptime;
            }

            return result;
        }

        public synchronized Long onExit() {
            Long nowtime = System.currentTimeMillis() / 1000;
            Long nowUptime = SystemClock.uptimeMillis() / 1000;
            Long result = 0L;

            depth--;
            // More exits than entries clear the session instead of letting depth go negative.
            if (depth < 0) {
                depth = 0;
                reset();
            }
            else if (depth == 0) {
                stopTime = nowtime;
                // Active seconds span the outermost entry to the last exit, measured on uptime.
                activeSeconds = (int) (nowUptime - startUptime);

                // 滞在時間の終了
                if (tracking) {
                    innerSeconds += (nowUptime - segmentUptime);

                    StringBuilder builder = new StringBuilder();
                    if (intervals.length() > 0) {
                        builder.append(intervals);
                        builder.append(',');
                    }
                    builder.append(segmentStart);
                    builder.append('-');
                    builder.append(nowtime);
                    if (builder.length() <= 300) intervals = builder.toString();
                }

                result = nowtime;
            }
            return result;
        }

        public synchronized void reset() {
            // Keeps type and subType; the previous stop time moves to lastStop and is sent as
            // __lstop with the next dwell.
            lastStop = stopTime;
            from = "";
            scheme = "";
            to = "";
            activeSeconds = 0;
            innerSeconds = 0;
            intervals = "";
            tracking = false;
            segmentStart = 0;
            segmentUptime = 0;
            startTime = 0;
            stopTime = 0;
            startUptime = 0;
            dayReturn = "";
            weekReturn = "";
            monthReturn = "";
            depth = 0;
            activityCount = 0;
            extras.clear();
        }
    }

    /**
     * Keyed by makeSessionKey, so an empty type shares the app session.
     */
    public HashMap<String, PageSession> sessions = new HashMap<String, PageSession>();

    public PageSession getSession(String type, String subType) {
        String key = CustomLogAnalyticsImpl.makeSessionKey(type, subType);
        return (sessions.size() > 0)?sessions.get(key):null;
    }

    /**
     * Replaces any session already under the same key.
     */
    public synchronized void createSession(String type, String subType) {
        String key = CustomLogAnalyticsImpl.makeSessionKey(type, subType);
        sessions.put(key,new PageSession(type, subType));
    }
}
