/*
 * Builds and sends one "yssensanalytics_usercount" event for a type and an optional subtype. For
 * each of day, week and month, it reads the value stored under makeKey(type, subType, period) and
 * lets analytics.buildReturnValue combine it with the current period. The extracted result is sent
 * as __dret, __wret or __mret, and the new value is saved back. The task then adds the install
 * date, the caller's extra parameters and a DB-creation flag, logs the event and flushes.
 * Exceptions are reported instead of thrown.
 */
package jp.co.weltalin.android.customlog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserCountEventTask implements Runnable {

    public final CustomLogAnalyticsImpl analytics;
    public final String type;
    public final String subType;
    public final HashMap extraParams;

    public UserCountEventTask(final CustomLogAnalyticsImpl analytics, final String type, final String subType, final HashMap extraParams) {
        this.analytics = analytics;
        this.type = type;
        this.subType = subType;
        this.extraParams = extraParams;
    }

    @Override
    public void run() {

        try {
            String targetDate;
            String returnValue;

            // パラメタ作成
            CustomLogPageData sendData = new CustomLogPageData();
            sendData._put("__type", type);
            // subtype は空でない場合のみ追加する
            if (CustomLogUtils.isNotEmpty(subType)) {
                sendData._put("__stype", subType);
            }

            // 回帰日数、週、月の計算
            Long now = System.currentTimeMillis();
            // One timestamp feeds all three periods, so the day, week and month values are
            // computed for the same instant.
            targetDate = new SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault()).format(new Date(now));
            String dItemValue = analytics.getPreference(CustomLogAnalyticsImpl.makeKey(type, subType, 'd'));
            returnValue = analytics.buildReturnValue(targetDate, dItemValue, 'd');

            // 週の計算
            String wItemValue = analytics.getPreference(CustomLogAnalyticsImpl.makeKey(type, subType, 'w'));
            String returnValueWeek = analytics.buildReturnValue(analytics.getWeekStartDate(now), wItemValue, 'w');

            targetDate = new SimpleDateFormat("yyyyMM", java.util.Locale.getDefault()).format(new Date(now));
            String mItemValue = analytics.getPreference(CustomLogAnalyticsImpl.makeKey(type, subType, 'm'));
            String returnValueMonth = analytics.buildReturnValue(targetDate, mItemValue, 'm');
            // An empty result is neither sent nor saved, so the stored value for that period stays
            // as it was.
            if (CustomLogUtils.isNotEmpty(returnValue)) {
                sendData._put("__dret", analytics.extractValue(returnValue));
                analytics.savePreference(CustomLogAnalyticsImpl.makeKey(type, subType, 'd'), returnValue);
            }
            if (CustomLogUtils.isNotEmpty(returnValueWeek)) {
                sendData._put("__wret", analytics.extractValue(returnValueWeek));
                analytics.savePreference(CustomLogAnalyticsImpl.makeKey(type, subType, 'w'), returnValueWeek);
            }
            if (CustomLogUtils.isNotEmpty(returnValueMonth)) {
                sendData._put("__mret", analytics.extractValue(returnValueMonth));
                analytics.savePreference(CustomLogAnalyticsImpl.makeKey(type, subType, 'm'), returnValueMonth);
            }

            // インストール日が未取得であれば取得して保持しておく
            if (analytics.getInstallTime() == 0L) {
                // The install time is cached on analytics once it is nonzero, so preferences are
                // read again only while it is still 0.
                analytics.installTime = CustomLogUtils.getInstallTime(analytics.context);
            }

            // ユーザーカウントログの場合は __fdt もセット
            Long installTime = analytics.getInstallTime();
            if (installTime != 0L) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault());
                // The stored install time is multiplied by 1000 because Date takes milliseconds; a
                // value of 0 leaves __fdt out.
                sendData._put("__fdt", sdf.format(new Date(installTime * 1000)));
            }

            // 追加パラメタ
            if (extraParams != null) {
                // Extra keys must be Strings; any other key makes the cast throw, and the whole
                // event is reported as an exception instead of sent.
                for (Iterator<?> it = extraParams.entrySet().iterator(); it.hasNext();) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
                    sendData._put((String) entry.getKey(), entry.getValue());
                }
            }

            // DB初期化の結果を通知
            if (analytics.getPreference("makedb").equals("1")) {
                sendData._put("__mkdb", "1");
            }

            // ログ送信
            analytics.logger.logEvent("yssensanalytics_usercount", sendData);
            // 送信処理の実行
            analytics.logger.flush();

        } catch (Exception e) {
            CustomLogUtils.reportException("CustomLogAnalytics.sendCountUserEventLog", e);
        }
    }
}
