package jp.co.weltalin.android.saloon.defrag.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * ログの出力や制御を行うクラスです。
 *
 * <p>このクラスはアプリケーションで一貫性のあるログを出力するために
 * ロガーのラッパーとして実装されています。</p>
 */
public class Logger {

	/**
	 * ログタグ共通文字列定数
	 */
	private static final String TAG = "Saloon";

	/**
	 * パッケージセパレータ <br />
	 * 主にパッケージ文字列を区切り文字列で分割するために使用します
	 */
	private static final String PACKAGE_SEPARATOR = ".";

	/**
	 * スタックトレース上の呼び出し元要素の位置
	 */
	private static final int CALLER_ELEMENT_INDEX = 6;

	/**
	 * Stands in for the caller when the stack has no element at the caller index.
	 */
	private static final String ANONYMOUS_CALLER = "<anonymous>";

	private Logger() {
	}

	/**
	 * DEBUGログ出力。
	 * Formatを指定しないときのメソッド。
	 */
	public static void debug() {
		log(Log.DEBUG, null, null);
	}

	/**
	 * DEBUGログ出力。
	 *
	 * @param format フォーマット文字列
	 * @param args ログの引数
	 */
	public static void debug(String format, Object... args) {
		log(Log.DEBUG, null, format, args);
	}

	/**
	 * INFOログ出力
	 *
	 * @param format フォーマット文字列
	 * @param args ログの引数
	 */
	public static void info(String format, Object... args) {
		log(Log.INFO, null, format, args);
	}

	/**
	 * WARNログ出力
	 *
	 * @param format フォーマット文字列
	 * @param args ログの引数
	 */
	public static void warn(String format, Object... args) {
		log(Log.WARN, null, format, args);
	}

	/**
	 * 例外をERRORログ出力
	 *
	 * @param throwable 例外オブジェクト
	 */
	public static void error(Throwable throwable) {
		log(Log.ERROR, throwable, null);
	}

	/**
	 * ERRORログ出力 <br />
	 *
	 * @param format フォーマット文字列
	 * @param args ログの引数
	 */
	public static void error(String format, Object... args) {
		log(Log.ERROR, null, format, args);
	}

	/**
	 * 例外とERRORログ出力 <br />
	 *
	 * @param throwable 例外オブジェクト
	 * @param format フォーマット文字列
	 * @param args ログの引数
	 */
	public static void error(Throwable throwable, String format, Object... args) {
		log(Log.ERROR, throwable, format, args);
	}

	/**
	 * ロガー出力カーネル <br />
	 * 出力はすべてこのメソッドを経由します。現在は何も出力しません。
	 *
	 * @param priority ログレベルの識別子
	 * @param throwable 例外オブジェクト
	 * @param format ログメッセージのフォーマット文字列
	 * @param args フォーマット文字列の引数
	 */
	private static void log(int priority, Throwable throwable, String format, Object... args) {
	}

	/**
	 * ログメッセージを作成する。
	 *
	 * @param format フォーマット文字列
	 * @param args フォーマット文字列の引数
	 *
	 * @return 呼び出し元情報とフォーマットされた文字列か、フォーマットに失敗した時はフォーマット文字列本体
	 */
	private static String buildMessage(String format, Object... args) {
		StringBuilder sb = new StringBuilder();
		appendCallerInformation(sb);

		// フォーマットに失敗した場合はフォーマット文字列をそのまま使う
		String message;
		try {
			// A null format makes String.format throw. The catch then leaves message null, and
			// only the caller information is returned.
			message = String.format(format, args);
		} catch (Exception e) {
			message = format;
		}
		// An empty or null message omits the ": " separator.
		if (!TextUtils.isEmpty(message)) {
			sb.append(": ").append(message);
		}

		return sb.toString();
	}

	private static void appendCallerInformation(StringBuilder sb) {
		// StackTraceからの呼び出し元情報抽出
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();

		// CALLER_ELEMENT_INDEX counts the frames from getStackTrace up to the code that called a
		// public method. Adding or removing a wrapper level between them points the log at the
		// wrong caller.
		if (elements.length < CALLER_ELEMENT_INDEX) {
			sb.append(ANONYMOUS_CALLER);
		} else {
			StackTraceElement element = elements[CALLER_ELEMENT_INDEX];

			// 要約されたFQCNの構築
			String className = element.getClassName();

			try {
				// lastIndexOf gives -1 when there is no dot, so +1 keeps the whole name.
				// "a.b.Foo$1" becomes "Foo$1".
				int index = className.lastIndexOf(PACKAGE_SEPARATOR) + 1;
				className = className.substring(index);
			} catch (Exception e) {
				// 要約に失敗した場合はFQCNで代替する
				className = element.getClassName();
			}

			// The result looks like "Foo.bar(Foo.java:42)".
			sb.append(className).append(PACKAGE_SEPARATOR);
			sb.append(element.getMethodName()).append("(");
			sb.append(element.getFileName()).append(":");
			sb.append(element.getLineNumber()).append(")");
		}
	}

}
