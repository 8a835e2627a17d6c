/*
 * Fetches the advertising ID through Google Play services' AdvertisingIdClient, logging failures
 * and returning an empty string instead of throwing.
 */
package jp.co.weltalin.customlogpv.lib;

import ads.banner.MiscUtils;

import app.text.TextBuilders;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Google Play Services を利用したAPI群
 */
public class PlayServices {

	/**
	 * 広告IDを取得します。
	 * @param c コンテキスト
	 * @return 広告ID (失敗時は空文字)
	 */
	public static String getAdvertisingId(Context c) {
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(c.getApplicationContext());
		} catch (GooglePlayServicesRepairableException
				| IOException
				| RuntimeException e) {
			PvLibLog.warn("Can't get Advertising ID by " + e.getClass().getName());
		} catch (GooglePlayServicesNotAvailableException e) {
			// Logs a message in the same form as the branch above, naming the exception class.
			PvLibLog.warn(MiscUtils.appendClassName(GooglePlayServicesNotAvailableException.class, TextBuilders.startBuilder("Can't get Advertising ID by ")));
		}
		// adInfo is still null after any caught exception, and callers such as
		// IFAManager.getSeedId treat the resulting empty string as failure.
		String result = (adInfo != null) ? adInfo.getId() : "";
        PvLibLog.debug("Advertising ID is " + result);
        return result;
	}
}
