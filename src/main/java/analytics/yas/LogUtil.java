/*
 * Holds shared helpers for the view logger: the list of parameter keys that ViewFinder keeps from
 * a view's params tag, and two identifiers read once from YasCore's sender when the class loads.
 * It also provides logging gated on the debug level and random ID generation.
 */
package analytics.yas;

import android.os.Build;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import jp.co.weltalin.android.yas.core.YasCore;

public class LogUtil {
    /**
     * Only these keys survive from a view's params map into ViewState params; any other key is
     * dropped with a debug message.
     */
    public static final List<String> allowedKeys = Arrays.asList(
        "content_id", "id_type", "mtestid", "ss_join_id", "ss_join_id_type", "element_id", "view_type"
    );
    public static final String clientId;
    public static final String VERSION_NAME;
    public static final String osVersion = android.os.Build.VERSION.RELEASE;

    static {
        // Both identifiers are read once, when the class is first loaded; if YasCore.getInstance()
        // returns null, class initialisation fails.
        Objects.requireNonNull(YasCore.getInstance());
        clientId = YasCore.sender.getToken();
        Objects.requireNonNull(YasCore.getInstance());
        VERSION_NAME = YasCore.sender.getUid();
    }

    /**
     * ログ（Debug）を出力する<br>
     * デバッグレベルが20以上の場合のみ出力する
     * @param message メッセージ
     */
    public static void logDebug(String message) {
        // YasTracker.debugLevel is read on every call, so changing the level takes effect on the
        // next message.
        if (YasTracker.debugLevel >= 20) {
            Log.d("UserActionLogger", message);
        }
    }

    /**
     * スタックトレースを出力する<br>
     * デバッグレベルが20以上の場合のみ出力する
     * @param e Throwable型
     */
    public static void logException(Throwable e) {
        if (YasTracker.debugLevel >= 20) {
            e.printStackTrace();
        }
    }

    /**
     * IDの生成<br>
     * ランダムなUUIDを返す。生成に失敗した場合は現在時刻を返す
     * @return UUIDを文字列にしたもの
     */
    public static String generateId() {
        String id;
        try {
            id = UUID.randomUUID().toString();
        } catch (Exception e) {
            id = Long.toString(System.currentTimeMillis());
        }
        return id;
    }

}
