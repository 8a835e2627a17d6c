/*
 * Decides whether a native ad may be shown and, if so, registers, starts and requests it through
 * ImobileSdkAd, stopping it later on request. canShowAds combines two remote config values with
 * the install time and the last-shown time. The start and stop methods share isStarted, so stop
 * acts only after a start, and ids are chosen by DEBUG and the stored ADTarget flag.
 */
package com.quabevik.aqua.launcher.app;

import android.app.Activity;
import android.content.Context;

import com.quabevik.aqua.launcher.analytics.BeaconEventHelper;
import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.quabevik.common.util.PrefsHelper;

import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

public class ImobileAdsHelper {

	public static PrefsHelper.LongKey LAST_SHOWN_TIME_IMOBILE_ADS = new PrefsHelper.LongKey("last_shown_time_imobile_ads", 0L);

	private static final String mediaIdForTest = "YOUR_IMOBILE_TEST_MEDIA_ID";
	private static final String mediaIdForFemale = "YOUR_IMOBILE_MEDIA_ID";
	private static final String mediaId = "YOUR_IMOBILE_MEDIA_ID";
	private static final String pidForTest = "YOUR_IMOBILE_TEST_PUBLISHER_ID";
	private static final String pIdForFemale = "YOUR_IMOBILE_PUBLISHER_ID";
	private static final String pId = "YOUR_IMOBILE_PUBLISHER_ID";
	private static final String spotIdForTest = "YOUR_IMOBILE_TEST_SPOT_ID";
	private static final String spotIdForFemale = "YOUR_IMOBILE_FEMALE_SPOT_ID";
	private static final String spotId = "YOUR_IMOBILE_SPOT_ID";

	public static boolean DEBUG = LauncherApplication.DEBUG;
	private boolean isStarted=false;

	public boolean registerSpotInlineAndStart(final Activity activity, ImobileSdkAdListener listener) {
		boolean canShowAds = canShowAds(activity);

		if(canShowAds){
			ImobileSdkAd.registerSpotInline(activity, getPublisherId(activity), getMediaId(activity), getSpotId(activity));
			ImobileSdkAd.start(getSpotId(activity));

			ImobileSdkAd.getNativeAdData(activity, getSpotId(activity), listener);
			isStarted = true;
		}

		return canShowAds;
	}

	public void stopSpotInline(Context context) {
		if(isStarted){
			ImobileSdkAd.stop(getSpotId(context));
			isStarted = false;
		}
	}

	/**
	 * The same DEBUG and target checks pick every id, so register, start and stop name one spot
	 * only while neither changes between calls.
	 */
	public String getSpotId(Context context){
		return DEBUG ? spotIdForTest :
		ADTarget.isWomen(context) ? spotIdForFemale : spotId;
	}

	private String getPublisherId(Context context){
		return DEBUG ? pidForTest :
			ADTarget.isWomen(context) ? pIdForFemale : pId;
	}

	private String getMediaId(Context context){
		return DEBUG ? mediaIdForTest :
		ADTarget.isWomen(context) ? mediaIdForFemale : mediaId;
	}

	/**
	 * A remote day count of 0 disables ads outright, while -1 is treated as 0 days of waiting.
	 */
	public boolean canShowAds(Context context) {
		boolean willShow = UserEventTrackingHelper.getConfigValueAsBoolean("NativeAd_Display_Flag");
		if (willShow) {
			long period = UserEventTrackingHelper.getConfigValueAsLong("NativeAd_Display_InstallDate");
			if (period == -1) { // no waiting period after install
				period = 0;
			} else if (period == 0) {
				return false;
			}

			long installed = BeaconEventHelper.LAUNCHER_INSTALLED_TIME.getValue(context);

			// period is a long, so the product is computed in long arithmetic: a period of 3
			// requires now to reach installed + 259,200,000 ms.
			boolean checkAdsRemainSecond = System.currentTimeMillis() >= installed + (period * 24 * 60*60*1000);
			if (!checkAdsRemainSecond) 
				return false;

		// A stored 0 (never shown) passes at once; otherwise a full day must have passed since the
		// last show. This method only reads that time and never updates it.
		if (LAST_SHOWN_TIME_IMOBILE_ADS.getValue(context) == 0 ||
							   System.currentTimeMillis() >= LAST_SHOWN_TIME_IMOBILE_ADS.getValue(context) + (24*60*60*1000))
				return true;
		}
		return false;
	}

	public static class ADTarget {
		public static PrefsHelper.BoolKey AD_TARGET_IS_WOMEN = new PrefsHelper.BoolKey("imobile_target_is_women", false);

		public static boolean isWomen(Context context) {
			return AD_TARGET_IS_WOMEN.getValue(context);
		}
	}
}
