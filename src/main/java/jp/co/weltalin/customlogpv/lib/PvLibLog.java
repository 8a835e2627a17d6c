/*
 * Wraps android.util.Log under one tag, with a pair of static methods per level that all route
 * through showLog. A shared static test flag controls filtering. While the flag is false, only
 * INFO, WARN and ERROR are written and the lower levels return -1. setTestFlg(true) also lets
 * VERBOSE and DEBUG through.
 */
package jp.co.weltalin.customlogpv.lib;

import android.util.Log;

/**
 * ロガークラス
 * <P>
 * デバッグ用のクラスです。
 * </P>
 */
public class PvLibLog {
	private static final String TAG = "YJPvLibrary";
	/**
	 * Defaults to false, so debug output stays suppressed until setTestFlg(true) is called.
	 */
	private static boolean mTestFlg;
	private static final int RESULT_ERROR = -1;
    public static int verbose(String msg) { return showLog(Log.VERBOSE, msg, null); }
    public static int verbose(String msg, Throwable throwable) { return showLog(Log.VERBOSE, msg, throwable); }
    public static int debug(String msg) { return showLog(Log.DEBUG, msg, null); }
    public static int debug(String msg, Throwable throwable) { return showLog(Log.DEBUG, msg, throwable); }
	public static int info(String msg) { return showLog(Log.INFO, msg, null); }
	public static int info(String msg, Throwable throwable) { return showLog(Log.INFO, msg, throwable); }
	public static int warn(String msg) { return showLog(Log.WARN, msg, null); }
    public static int warn(String msg, Throwable throwable) { return showLog(Log.WARN, msg, throwable); }
	public static int error(String msg) { return showLog(Log.ERROR, msg, null); }
    public static int error(String msg, Throwable throwable) { return showLog(Log.ERROR, msg, throwable); }
	/**
	 * ログを指定されたレベルで出力する。
	 * 
	 * @param level ログレベル
	 * @param msg ログメッセージ
	 */
	private static int showLog(int level, String msg, Throwable throwable) {
		int result = RESULT_ERROR;
		if (!getTestFlg()) {
			// Log level constants rise with severity, so DEBUG (3) is below INFO (4) and is
			// dropped here.
			if (Log.INFO > level) {
				return result;
			}
		}
		switch (level) {
		case Log.VERBOSE:
			result = Log.v(TAG, msg, throwable);
			break;
		case Log.DEBUG:
			result = Log.d(TAG, msg, throwable);
			break;
		case Log.ERROR:
			result = Log.e(TAG, msg, throwable);
			break;
		case Log.INFO:
			result = Log.i(TAG, msg, throwable);
			break;
		case Log.WARN:
			result = Log.w(TAG, msg, throwable);
			break;
		// The public methods pass only the five levels handled above, so this branch is reached
		// only by an unexpected level, which is logged before -1 is returned.
		default:
			Log.e(TAG, "Invalid Tag : " + level);
			result = RESULT_ERROR;
			break;
		}
		return result;
	}
	private static boolean getTestFlg() {
		return mTestFlg;
	}
	public static void setTestFlg(boolean testFlg) {
		mTestFlg = testFlg;
	}
}
