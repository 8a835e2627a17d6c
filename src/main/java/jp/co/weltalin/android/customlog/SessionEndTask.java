/*
 * Looks up the page session for a type and subtype, ends it, and hands the dwell time to
 * analytics.sendDwell. Lookup and onExit run while holding the lock on the shared pageSessions
 * store, so code that also locks it cannot act between the check and the exit. A missing session
 * gives a dwell of 0, and nothing is sent.
 */
package jp.co.weltalin.android.customlog;

/**
 * 指定された type, subtype のセッションを終了し、滞在時間ログを送信するタスク
 */
public class SessionEndTask implements Runnable {

    public final CustomLogAnalyticsImpl analytics;
    public final String type;
    public final String subType;

    public SessionEndTask(final CustomLogAnalyticsImpl analytics, final String type, final String subType) {
        this.analytics = analytics;
        this.type = type;
        this.subType = subType;
    }

    @Override
    public void run() {
        try {
            Long dwell;
            synchronized (CustomLogAnalyticsImpl.pageSessions) { // ロックを取っておき、判定と終了の間に処理が入らないようにする
                PageSessionStore.PageSession page = CustomLogAnalyticsImpl.pageSessions.getSession(type, subType);
                if (page != null) {
                    // セッションの終了
                    dwell = page.onExit();
                } else {
                    CustomLogUtils.logError("type, subtype が一致するactiveなsessionが存在しませんでした。");
                    dwell = 0L;
                }
            }
            if (dwell != 0L) {

                CustomLogUtils.logDebug("セッションが終了しました。滞在時間の計測を終了してログを送信します。（type = " + type + ", subtype = " + subType + "）");
                // 送信前に少し待つ
                try {
                    // The 100 ms pause comes after the lock is released, so other session work is
                    // not held up by it; an interrupt just cuts the pause short.
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                // セッション滞在ログの送信
                analytics.sendDwell(type, subType, dwell);
            }

        } catch (Exception e) {
            CustomLogUtils.reportException("CustomLogAnalytics.sessionActive", e);
        }
    }

}
