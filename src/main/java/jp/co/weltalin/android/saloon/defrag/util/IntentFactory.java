package jp.co.weltalin.android.saloon.defrag.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.saloon.defrag.service.AnalyticsService;

/**
 * {@link Intent} を生成するユーティリティです。
 */
public class IntentFactory {

	private static final String SUFFIX = "jp.co.weltalin.android.saloon.defrag.intent";
	/**
	 * ACTION_SEND becomes "jp.co.weltalin.android.saloon.defrag.intent.action.SEND".
	 */
	private static final String SUFFIX_ACTION = SUFFIX + ".action";

	/** 送信用の {@link Intent} のAction */
	public static final String ACTION_SEND = SUFFIX_ACTION + ".SEND";

	private IntentFactory() {
	}

	/**
	 * 解析ログサービス {@link AnalyticsService} を操作する {@link Intent} を作成します。
	 *
	 * @param context {@link Context}
	 * @param action {@link String} {@link Intent#getAction()}
	 * @param uriStr {@link String} {@link Intent#getData()} に設定するURI文字列
	 * @return 作成された {@link Intent}
	 */
	public static Intent getAnalyticsServiceIntent(Context context, String action, String uriStr) {
		// The context is needed to target the service class, so null is rejected up front.
		if (context == null) {
			throw new IllegalArgumentException("Context must not be null");
		}

		Intent intent = new Intent(action);
		intent.setClass(context, AnalyticsService.class);
		// uriStr must not be null. Uri.parse throws on null.
		intent.setData(Uri.parse(uriStr));
		return intent;
	}

}
