package jp.co.weltalin.android.customlog;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * セッション情報と起動要因を記録するクラスです。<br/>
 *
 */
public class CustomLogAnalytics {

    /**
     * Every static entry point below routes through this one shared instance.
     */
    public static CustomLogAnalyticsImpl analyticsImple = new CustomLogAnalyticsImpl();

    private static final ExecutorService taskExecutor = Executors.newSingleThreadExecutor();

    // サービスからの起動要因を指定する場合に使用します。
    // Push
    public static final String SENDER_TYPE_PUSH = "push";
    // アプリ内
    public static final String SENDER_TYPE_APP = "app";
    // ウィジェット
    public static final String SENDER_TYPE_WIDGET = "widget";
    // ウェアラブル端末
    public static final String SENDER_TYPE_WEAR = "wear";
    // バックグラウンドタスク
    public static final String SENDER_TYPE_BGTASK = "bgtask";

    // アプリの起動要因を指定する場合に使用します。
    // 通常（アプリのアイコンをクリック、再開など）
    public static final String FROM_TYPE_APP = "app";
    // プッシュからの起動
    public static final String FROM_TYPE_PUSH = "push";
    // ウェブからの起動
    public static final String FROM_TYPE_WEB = "web";
    // アイコンからの起動
    public static final String FROM_TYPE_ICON = "icon";
    // ウィジェットからの起動
    public static final String FROM_TYPE_WIDGET = "widget";
    // ウェアラブル端末からの起動
    public static final String FROM_TYPE_WEAR = "wear";
    // app indexingからの起動
    public static final String FROM_TYPE_APP_INDEXING = "appindexing";
    // その他の起動
    public static final String FROM_TYPE_OTHER = "other";

    /**
     * 起動要因 app でユーザーを計測します。<br/>
     */
    public static void countUser() {
        countUser(SENDER_TYPE_APP, "");
    }

    /**
     * ユーザーを計測します。<br/>
     * type が空の場合は app として扱います。
     *
     * @param type アプリの起動要因を定数で指定
     * @param subtype セッションを識別することができるユニークな文字列
     */
    public static void countUser(String type, String subtype) {
        // Failures are reported with the method's label and never rethrown, so callers never see
        // an exception.
        try {
            if(!CustomLogUtils.isNotEmpty(type)) {
                type = SENDER_TYPE_APP;
            }
            if (!CustomLogUtils.isNotEmpty(type)) {
                CustomLogUtils.logDebug("type \u306e\u5024\u306f\u5165\u529b\u5fc5\u9808\u3067\u3059\u3002\u7a7a\u6587\u5b57\u5217\u3001null\u306f\u5229\u7528\u3067\u304d\u307e\u305b\u3093\u3002");
            } else {
                // Tasks run one at a time on a shared single-thread executor, in the order they
                // were submitted. The method returns before counting happens.
                taskExecutor.execute(new UserCountEventTask(analyticsImple, type, subtype, null));
            }

        } catch (Exception e) {
            CustomLogUtils.reportException("CustomLogAnalytics.countUser(String type, String subtype)", e);
        }
    }

    /**
     * ウィジェットごとにユーザーを計測します。<br/>
     *
     * @param subtype セッションを識別することができるユニークな文字列
     * @param widgetIds ウィジェットのID列
     */
    public static void countWidgetUser(String subtype, int[] widgetIds) {
        // A null array fails here and is reported. If one ID throws, the remaining IDs are
        // skipped, but the earlier ones stay counted.
        try {
            for (int widgetId : widgetIds) {
                analyticsImple.sendWidgetCount(subtype, widgetId);
            }
        } catch (Exception e) {
            CustomLogUtils.reportException("CustomLogAnalytics.countWidgetUser(String subtype, int[] widgetIds)", e);
        }
    }

    /**
     * ウィジェットのユーザーを計測します。<br/>
     *
     * @param subtype セッションを識別することができるユニークな文字列
     * @param widgetId ウィジェットのID
     */
    public static void countWidgetUser(String subtype, int widgetId) {
        try {
            analyticsImple.sendWidgetCount(subtype, widgetId);
        } catch (Exception e) {
            CustomLogUtils.reportException("CustomLogAnalytics.countWidgetUser(String subtype, int widgetId)", e);
        }
    }

    /**
     * 起動要因 app でセッションの開始を通知します。
     *
     * @param context Context
     */
    public static void sessionActive(Context context) {
        sessionActive(context, SENDER_TYPE_APP, "");
    }

    /**
     * セッションの開始を通知します。<br/>
     * senderType が空の場合は app として扱います。
     *
     * @param context Context
     * @param senderType サービスの起動要因を定数で指定
     * @param subtype セッションを識別することができるユニークな文字列
     */
    public static void sessionActive(Context context, String senderType, String subtype) {
        try {
            String type = senderType;
            if(!CustomLogUtils.isNotEmpty(type)) {
                type = SENDER_TYPE_APP;
            }
            // A session is keyed by the (type, subtype) pair. sessionInactive must be called with
            // the same pair to end it.
            taskExecutor.execute(new SessionActiveTask(analyticsImple, type, subtype));
        } catch (Exception e) {
            CustomLogUtils.reportException("CustomLogAnalytics.sessionActive(String type, String subtype)", e);
        }
    }

    /**
     * プッシュからの起動時のセッションの開始を通知します。<br/>
     *
     * @param context Context
     */
    public static void sessionActivePush(Context context) {
        // Push sessions use type "app" with subtype "push", so they are kept apart from the plain
        // ("app", "") session.
        sessionActive(context, SENDER_TYPE_APP, SENDER_TYPE_PUSH);
    }

    /**
     * 起動要因 app でセッションの終了を通知します。<br/>
     *
     * @param context Context
     */
    public static void sessionInactive(Context context) {
        sessionInactive(context, SENDER_TYPE_APP, "");
    }

    /**
     * プッシュからの起動時のセッションの終了を通知します。<br/>
     *
     * @param context Context
     */
    public static void sessionInactivePush(Context context) {
        // This must use the same pair as sessionActivePush, or it ends a different session.
        sessionInactive(context, SENDER_TYPE_APP, SENDER_TYPE_PUSH);
    }

    /**
     * セッションの終了を通知します。<br/>
     * senderType が空の場合は app として扱います。
     *
     * @param context Context
     * @param senderType サービスの起動要因を定数で指定
     * @param subtype セッションを識別することができるユニークな文字列
     */
    public static void sessionInactive(Context context, String senderType, String subtype) {
        try {
            String type = senderType;
            if(!CustomLogUtils.isNotEmpty(type)) {
                type = SENDER_TYPE_APP;
            }
            taskExecutor.execute(new SessionEndTask(analyticsImple, type, subtype));
        } catch (Exception e) {
            CustomLogUtils.reportException("CustomLogAnalytics.sessionInactive(String type, String subtype)", e);
        }
    }

    /**
     * アプリの起動元を指定します。<br/>
     *
     * @param from 起動元を定数で指定
     */
    public static void sessionFlowFrom(String from) {
        sessionFlowFrom(from, SENDER_TYPE_APP, "");
    }

    /**
     * アプリの起動元を指定します。<br/>
     * senderType が空の場合は app として扱います。
     *
     * @param from 起動元を定数で指定
     * @param senderType サービスの起動要因を定数で指定
     * @param subtype メッセージの種類や、ウィジェットの ID など、セッションを識別することができるユニークな文字列
     */
    public static void sessionFlowFrom(String from, String senderType, String subtype) {
        try {
            String type = senderType;
            if(!CustomLogUtils.isNotEmpty(type)) {
                type = SENDER_TYPE_APP;
            }
            analyticsImple.setFromPage(type, subtype, from);
        } catch (Exception e) {
            CustomLogUtils.reportException("CustomLogAnalytics.sessionFlowFrom(String from, String type, String subtype)", e);
        }
    }

    /**
     * app indexing からの起動を起動元として指定します。<br/>
     */
    public static void sessionFlowFromAppIndexing() {
        try {
            analyticsImple.setFromPage(SENDER_TYPE_APP, "", CustomLogAnalytics.FROM_TYPE_APP_INDEXING);
        } catch (Exception e) {
            CustomLogUtils.reportException("CustomLogAnalytics.sessionFlowFromAppIndexing()", e);
        }
    }

    /**
     * アプリの起動元となるscheme値を記録し、app indexing からの起動を起動元として指定します。<br/>
     *
     * @param scheme scheme値
     */
    public static void sessionFlowFromAppIndexing(String scheme) {
        try {
            if (CustomLogUtils.isNotEmpty(scheme)) {
                PageSessionStore sessions = CustomLogAnalyticsImpl.pageSessions;
                // The lock makes the lookup, the create-then-get and the scheme write one step for
                // other code that locks sessions.
                synchronized (sessions) {
                    PageSessionStore.PageSession session = sessions.getSession(SENDER_TYPE_APP, "");
                    // セッションが無ければ作成する
                    if (session == null) {
                        sessions.createSession(SENDER_TYPE_APP, "");
                        session = sessions.getSession(SENDER_TYPE_APP, "");
                    }
                    session.scheme = scheme;
                }
            }
            // The from page is set even when the scheme is invalid and no scheme was stored.
            analyticsImple.setFromPage(SENDER_TYPE_APP, "", CustomLogAnalytics.FROM_TYPE_APP_INDEXING);
        } catch (Exception e) {
            CustomLogUtils.reportException("CustomLogAnalytics.sessionFlowFromAppIndexing(String scheme)", e);
        }
    }

    /**
     * 遷移先を指定します。<br/>
     *
     * @param to 遷移先
     */
    public static void sessionFlowTo(String to) {
        sessionFlowTo(to, SENDER_TYPE_APP, "");
    }

    /**
     * 遷移先を指定します。<br/>
     * senderType が空の場合は app として扱います。
     *
     * @param to 遷移先
     * @param senderType サービスの起動要因を定数で指定
     * @param subtype メッセージの種類や、ウィジェットの ID など、セッションを識別することができるユニークな文字列
     */
    public static void sessionFlowTo(String to, String senderType, String subtype) {
        try {
            String type = senderType;
            if(!CustomLogUtils.isNotEmpty(type)) {
                type = SENDER_TYPE_APP;
            }
            // An invalid destination changes nothing and creates no session.
            if (CustomLogUtils.isNotEmpty(to)) {
                PageSessionStore sessions = CustomLogAnalyticsImpl.pageSessions;
                PageSessionStore.PageSession session = sessions.getSession(type, subtype);
                // セッションが無ければ作成する
                if (session == null) {
                    sessions.createSession(type, subtype);
                    session = sessions.getSession(type, subtype);
                }
                session.to = to;
            }

        } catch (Exception e) {
            CustomLogUtils.reportException("CustomLogAnalytics.sessionFlowTo(String from, String type, String subtype)", e);
        }
    }

    /**
     * スクリーンビューごとの任意のキー／値ペアを設定します。
     *
     * @param key キー
     * @param value キーに対応する値
     */
    public static void setSessionData(String key, String value) {
        // The empty senderType falls back to "app", so this writes to the ("app", "") session.
        setSessionData(key, value, "", "");
    }

    /**
     * スクリーンビューごとの任意のキー／値ペアを設定します。<br/>
     * senderType が空の場合は app として扱います。
     *
     * @param key キー
     * @param value キーに対応する値
     * @param senderType サービスの起動要因を定数で指定
     * @param subtype メッセージの種類や、ウィジェットの ID など、セッションを識別することができるユニークな文字列
     */
    public static void setSessionData(String key, String value, String senderType, String subtype) {
        try {
            String type = senderType;
            if(!CustomLogUtils.isNotEmpty(type)) {
                type = SENDER_TYPE_APP;
            }
            analyticsImple.setPageParam(type, subtype, key, value);
        } catch (Exception e) {
            CustomLogUtils.reportException("CustomLogAnalytics.setSessionData(String key, String value, String type, String subtype)", e);
        }
    }

    /**
     * 設定したキー／値ペアを削除します。
     *
     * @param key キー
     */
    public static void unsetSessionData(String key) {
        unsetSessionData(key, "", "");
    }

    /**
     * 設定したキー／値ペアを削除します。<br/>
     * senderType が空の場合は app として扱います。
     *
     * @param key キー
     * @param senderType サービスの起動要因を定数で指定
     * @param subtype メッセージの種類や、ウィジェットの ID など、セッションを識別することができるユニークな文字列
     */
    public static void unsetSessionData(String key, String senderType, String subtype) {
        try {
            String type = senderType;
            if(!CustomLogUtils.isNotEmpty(type)) {
                type = SENDER_TYPE_APP;
            }
            PageSessionStore sessions = CustomLogAnalyticsImpl.pageSessions;
            // Removing a key from a session that does not exist still leaves an empty session
            // created for that pair.
            synchronized (sessions) {
                PageSessionStore.PageSession session = sessions.getSession(type, subtype);
                // セッションが無ければ作成する
                if (session == null) {
                    sessions.createSession(type, subtype);
                    session = sessions.getSession(type, subtype);
                }
                session.extras.remove(key);
            }
        } catch (Exception e) {
            CustomLogUtils.reportException("CustomLogAnalytics.unsetSessionData(String key, String type, String subtype)", e);
        }
    }
}
