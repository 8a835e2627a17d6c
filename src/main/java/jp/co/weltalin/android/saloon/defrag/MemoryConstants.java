/*
 * Holds the project's fixed strings and uses the compile-time _DEBUG_ flag to choose between
 * production and _TEST ad identifiers. Each ad spot has getters for its publisher, media and spot
 * IDs, plus a register method. That method passes the three IDs, in that order, to
 * ImobileSdkAd.registerSpotFullScreen or registerSpotInline along with the given Activity.
 * MemoryDefragger reads the PACKAGENAME_ constants as packages it leaves out of optimization.
 */
package jp.co.weltalin.android.saloon.defrag;

import android.app.Activity;

import jp.co.imobile.sdkads.android.ImobileSdkAd;

public class MemoryConstants {

	/**
	 * Compile-time constant: while false every getter below returns the non-_TEST constant, and
	 * flipping it switches all three spots to their _TEST values at once.
	 */
	public static final boolean _DEBUG_ = false;

	public static final String PROJECT_NAME = "Saloon";

	public static final String TAG = PROJECT_NAME;

    public static final String ENCODING_UTF8  = "UTF-8";

	public static final String RECTANGLE_BANNER_MEDIA_ID = "IMOBILE_MEDIA_ID";
	public static final String RECTANGLE_BANNER_MEDIA_ID_TEST  = "IMOBILE_MEDIA_ID_TEST";
	public static final String RECTANGLE_BANNER_PUBLISHER_ID = "IMOBILE_PUBLISHER_ID";
	public static final String RECTANGLE_BANNER_PUBLISHER_ID_TEST = "IMOBILE_PUBLISHER_ID_TEST";
	public static final String RECTANGLE_BANNER_SPOT_ID = "IMOBILE_RECTANGLE_SPOT_ID";
	public static final String RECTANGLE_BANNER_SPOT_ID_TEST = "IMOBILE_RECTANGLE_SPOT_ID_TEST";
	
	/** 女子向け広告の設定 */
	public static final String RECTANGLE_BANNER_MEDIA_FEMALE_ID = "IMOBILE_MEDIA_ID";
	/**
	 * The female publisher and media IDs hold the same strings as the plain rectangle ones, so in
	 * production only the spot ID distinguishes the two inline spots.
	 */
	public static final String RECTANGLE_BANNER_PUBLISHER_FEMALE_ID = "IMOBILE_PUBLISHER_ID";
	public static final String RECTANGLE_BANNER_SPOT_FEMALE_ID = "IMOBILE_RECTANGLE_FEMALE_SPOT_ID";


	/** アドネットワーク */
	public static final String IMOBILE_INTERSTITIAL_MEDIA_ID = "IMOBILE_MEDIA_ID";
	public static final String IMOBILE_INTERSTITIAL_MEDIA_ID_TEST = "IMOBILE_MEDIA_ID_TEST";
	public static final String IMOBILE_INTERSTITIAL_PUBLISHER_ID = "IMOBILE_PUBLISHER_ID";
	public static final String IMOBILE_INTERSTITIAL_PUBLISHER_ID_TEST = "IMOBILE_PUBLISHER_ID_TEST";
	public static final String IMOBILE_INTERSTITIAL_SPOT_ID = "IMOBILE_INTERSTITIAL_SPOT_ID";
	public static final String IMOBILE_INTERSTITIAL_SPOT_ID_TEST = "IMOBILE_INTERSTITIAL_SPOT_ID_TEST";

	/**
	 * Same string as the package name that MemoryDefragger puts first in its ignore list.
	 */
	public  static final String AUTHORITY = "jp.co.weltalin.android.saloon.defrag";

	/**
	 * These six names are added to MemoryDefragger's ignore list in its static initializer; the
	 * value of PACKAGENAME_COLETTOCALENDAR also appears in MemoryAdManager.getFemaleAppHashSet.
	 */
	public static final String PACKAGENAME_BUZZWIDGET = "com.quabevik.aqua.appwidget.clock";
    public static final String PACKAGENAME_YJAPP = "jp.co.weltalin.android.yjtop";
    public static final String PACKAGENAME_SOLCALENDAR = "net.daum.android.solcalendar";
    public static final String PACKAGENAME_COLETTOCALENDAR = "com.cfinc.coletto";
    public static final String PACKAGENAME_WEATHER = "jp.co.weltalin.android.weather.type1";
    public static final String PACKAGENAME_YCALENDAR = "jp.co.weltalin.android.ycalendar";

	private MemoryConstants(){
		// Static Object
	}

	/**
	 * アドネットワークPublisherIDを返します
	 *
	 * @return String Publisher
	 */
	public static String getImobileInterstitialPId(){
		return MemoryConstants._DEBUG_ ?
				IMOBILE_INTERSTITIAL_PUBLISHER_ID_TEST :
				IMOBILE_INTERSTITIAL_PUBLISHER_ID;
	}

	/**
	 * アドネットワークMediaIDを返します
	 *
	 * @return String Media
	 */
	public static String getImobileInterstitialMId(){
		return MemoryConstants._DEBUG_ ?
				IMOBILE_INTERSTITIAL_MEDIA_ID_TEST :
				IMOBILE_INTERSTITIAL_MEDIA_ID;
	}

	/**
	 * アドネットワークSpotを返します
	 *
	 * @return String Spot
	 */
	public static String getImobileInterstitialSId(){
		return MemoryConstants._DEBUG_ ?
				IMOBILE_INTERSTITIAL_SPOT_ID_TEST :
				IMOBILE_INTERSTITIAL_SPOT_ID;
	}

	/**
	 * アドネットワークのフルスクリーンバナーの登録を行います
	 *
     * @param activity Activity
	 */
	public static void registerSpotFullScreen(Activity activity){

		// Argument order is publisher, media, spot. All three getters pick production or _TEST
		// values from the same _DEBUG_ flag, so the two kinds never mix in one registration.
		ImobileSdkAd.registerSpotFullScreen(
				activity,
				MemoryConstants.getImobileInterstitialPId(),
				MemoryConstants.getImobileInterstitialMId(),
				MemoryConstants.getImobileInterstitialSId());
	}

	/**
	 * アドネットワークPublisherIDを返します
	 *
	 * @return String Publisher
	 */
	public static String getImobileRectanglePId(){
		return MemoryConstants._DEBUG_        ?
				RECTANGLE_BANNER_PUBLISHER_ID_TEST :
				RECTANGLE_BANNER_PUBLISHER_ID;
	}

	/**
	 * アドネットワークMediaIDを返します
	 *
	 * @return String Media
	 */
	public static String getImobileRectangleMId(){
		return MemoryConstants._DEBUG_        ?
				RECTANGLE_BANNER_MEDIA_ID_TEST :
				RECTANGLE_BANNER_MEDIA_ID;
	}

	/**
	 * アドネットワークSpotを返します
	 *
	 * @return String Spot
	 */
	public static String getImobileRectangleSId(){
		return MemoryConstants._DEBUG_        ?
				RECTANGLE_BANNER_SPOT_ID_TEST :
				RECTANGLE_BANNER_SPOT_ID;
	}

	/**
	 * アドネットワークのインライン(レクタングル)バナーの登録を行います
	 *
     * @param activity Activity
	 */
	public static void registerSpotRectangle(Activity activity){

		// Registers the plain rectangle spot through the inline API, with the same publisher,
		// media, spot order as the full-screen registration.
		ImobileSdkAd.registerSpotInline(
				activity,
				MemoryConstants.getImobileRectanglePId(),
				MemoryConstants.getImobileRectangleMId(),
				MemoryConstants.getImobileRectangleSId());
	}
	/**
	 * アドネットワークPublisherIDを返します
	 *
	 * @return String Publisher
	 */
	public static String getImobileRectangleFemalePId(){
		// In debug mode the female getters return the same _TEST constants as the plain rectangle
		// getters, so both inline spots then share identifiers.
		return MemoryConstants._DEBUG_        ?
				RECTANGLE_BANNER_PUBLISHER_ID_TEST :
				RECTANGLE_BANNER_PUBLISHER_FEMALE_ID;
	}

	/**
	 * アドネットワークMediaIDを返します
	 *
	 * @return String Media
	 */
	public static String getImobileRectangleFemaleMId(){
		return MemoryConstants._DEBUG_        ?
				RECTANGLE_BANNER_MEDIA_ID_TEST :
				RECTANGLE_BANNER_MEDIA_FEMALE_ID;
	}

	/**
	 * アドネットワークSpotを返します
	 *
	 * @return String Spot
	 */
	public static String getImobileRectangleFemaleSId(){
		return MemoryConstants._DEBUG_        ?
				RECTANGLE_BANNER_SPOT_ID_TEST :
				RECTANGLE_BANNER_SPOT_FEMALE_ID;
	}

	/**
	 * アドネットワークの女子向けインライン(レクタングル)バナーの登録を行います
	 *
     * @param activity Activity
	 */
	public static void registerSpotRectangleFemale(Activity activity){

		// Registers the female spot inline; in production it differs from registerSpotRectangle
		// only in the spot ID.
		ImobileSdkAd.registerSpotInline(
				activity,
				MemoryConstants.getImobileRectangleFemalePId(),
				MemoryConstants.getImobileRectangleFemaleMId(),
				MemoryConstants.getImobileRectangleFemaleSId());
	}

}
