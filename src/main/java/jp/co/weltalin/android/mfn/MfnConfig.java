/*
 * Process-wide mutable settings read by the load task and the fetcher: environment, connect
 * timeout, user id, extra headers, an init flag and keep-alive.
 */
package jp.co.weltalin.android.mfn;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class MfnConfig {

    static {
        // 正規表現でのアルファベット検証用
        Pattern.compile("^[A-Z0-9a-z_/]*$");
    }

    /**
     * With matches(), true for any string holding an ASCII control character from 0x00 to 0x1F or
     * 0x7F.
     */
    public final static Pattern controlCharPattern =
            Pattern.compile("^(?=.*[\\x00-\\x1F\\x7F]).*$",Pattern.DOTALL);

    /** 実行環境 **/
    public static Env env = Env.Production;

    /** 接続タイムアウト (ミリ秒) */
    public static int limit = 1000;

    /** ユーザID */
    public static String userId = null;

    public static Map<String, String> extraHeaders = new HashMap<String, String>();

    /** 初期化完了 */
    public static boolean initialized = false;

    /** Keep Alive*/
    public static boolean keepAlive = true;
}
