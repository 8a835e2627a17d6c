/*
 * Handles entry into the page session identified by type and subtype. It gets or creates that
 * session in the shared CustomLogAnalyticsImpl.pageSessions store and calls onEnter while holding
 * the store's lock. A non-zero result is read as the visit time in seconds and used, with stored
 * preferences, to compute day, week and month return values through the analytics object. Each
 * value is written back under a fresh lock with a new lookup, because the session may be removed
 * while the lock is released. Any exception is reported, not thrown.
 */
package jp.co.weltalin.android.customlog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SessionActiveTask implements Runnable {
    public final CustomLogAnalyticsImpl analytics;
    public final String type;
    public final String subtype;

    public SessionActiveTask(CustomLogAnalyticsImpl analytics, String type, String subtype) {
        this.analytics = analytics;
        this.type = type;
        this.subtype = subtype;
    }

    @Override
    public void run() {
        PageSessionStore.PageSession session;
        try {
            long returnTime;
            // Lookup and creation share one locked block, so another task holding this lock cannot
            // create the same session between the lookup and createSession.
            synchronized (CustomLogAnalyticsImpl.pageSessions) {
                session = CustomLogAnalyticsImpl.pageSessions.getSession(this.type, this.subtype);
                if (session == null) {
                    CustomLogAnalyticsImpl.pageSessions.createSession(this.type, this.subtype);
                    session = CustomLogAnalyticsImpl.pageSessions.getSession(this.type, this.subtype);
                }
                returnTime = session.onEnter();
            }
            // Zero means no new session started, and nothing else is done.
            if (returnTime != 0) {
                CustomLogUtils.logDebug("新規セッションが開始されました。滞在時間の計測を開始します。（type = " + this.type + ", subtype = " + this.subtype + "）");
                // Seconds to milliseconds, since Date and getWeekStartDate receive milliseconds.
                long visitTime = returnTime * 1000;
                Date visit = new Date(visitTime);
                String month = new SimpleDateFormat("yyyyMM", Locale.getDefault()).format(visit);
                // The three preference keys differ only in their last character: 'd', 'w' or 'm'.
                String previousDay = this.analytics.getPreference(CustomLogAnalyticsImpl.makeKey(this.type, this.subtype, 'd'));
                String returnDay = this.analytics.buildReturnValue(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(visit), previousDay, 'd');
                synchronized (CustomLogAnalyticsImpl.pageSessions) {
                    PageSessionStore.PageSession session2 = CustomLogAnalyticsImpl.pageSessions.getSession(this.type, this.subtype);
                    if (session2 != null) {
                        session2.dayReturn = returnDay;
                    }
                }
                String previousWeek = this.analytics.getPreference(CustomLogAnalyticsImpl.makeKey(this.type, this.subtype, 'w'));
                String returnWeek = this.analytics.buildReturnValue(this.analytics.getWeekStartDate(visitTime), previousWeek, 'w');
                synchronized (CustomLogAnalyticsImpl.pageSessions) {
                    PageSessionStore.PageSession session3 = CustomLogAnalyticsImpl.pageSessions.getSession(this.type, this.subtype);
                    if (session3 != null) {
                        session3.weekReturn = returnWeek;
                    }
                }
                String previous = this.analytics.getPreference(CustomLogAnalyticsImpl.makeKey(this.type, this.subtype, 'm'));
                String returnValue = this.analytics.buildReturnValue(month, previous, 'm');
                synchronized (CustomLogAnalyticsImpl.pageSessions) {
                    PageSessionStore.PageSession session4 = CustomLogAnalyticsImpl.pageSessions.getSession(this.type, this.subtype);
                    if (session4 != null) {
                        session4.monthReturn = returnValue;
                    }
                }
            }
        } catch (Exception e) {
            CustomLogUtils.reportException("CustomLogAnalytics.sessionActive", e);
        }
    }
}
