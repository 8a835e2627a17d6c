/*
 * Derives a BCookie seed string. getBCookieSeed takes an ID from getSeedId, which prefers the
 * advertising ID from PlayServices and falls back to the device's ANDROID_ID. It then appends
 * HASHSTRING to the ID and returns the SHA-1 digest as hex. All members are static and share no
 * mutable state, and a hashing failure yields null instead of an exception.
 */
package jp.co.weltalin.customlogpv.lib;

import ads.banner.MiscUtils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * IFAからBCookie用文字列を取得するクラス
 */
public class IFAManager {
    /** 特定の文字列とIDをハッシュ化する際に付加する文字列 */
	private static final String HASHSTRING = "ysmaudid";
	
	/**
	 * getAndroidId returns this value in place of ANDROID_ID whenever isEmulator reports true.
	 */
	private static final String ANDROID_ID_EMULATOR = "9774d56d682e549c";
	
	/**
     * BCookie用文字列を取得します。(IDハッシュ化含む)
     * @param context コンテキスト
     * @return BCookie用文字列
     */
	public static String getBCookieSeed(Context context) {
		String seedId = getSeedId(context);
		if(seedId == null) {
			return null;
		} else {
			return hashWithSHA1(seedId);
		}
	}
	
	/**
	 * BCookie Seed用のIDを取得します。 <br>
     * 広告IDを取得できた場合は広告IDを、そうでない場合は AndroidId を使用します。
	 * @param context コンテキスト
	 * @return ID
	 */
	private static String getSeedId(Context context) {
		String adid = PlayServices.getAdvertisingId(context);
		// PlayServices returns an empty string rather than null on failure, so isEmpty covers both
		// a failed lookup and an absent ID.
		if(!TextUtils.isEmpty(adid)) {
			PvLibLog.debug("BCookie Seed is : Advertising ID");
			return adid;
		} else {
			PvLibLog.debug("BCookie Seed is : Android ID");
			return getAndroidId(context);
		}
	}

    /**
	 * AndroidIDを取得します。 <br>
	 * 本APIでエミュレータの判定ロジックを設けるが読み取った値がエミュレータだった場合は ANDROID_ID_EMULATOR を返します。
	 * @return AndroidID
	 */
	private static String getAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// isEmulator is true only for a null ANDROID_ID, so this path never returns null.
		if (isEmulator(androidId)) {
			PvLibLog.debug("ANDROID_ID is " + ANDROID_ID_EMULATOR + " (dummy)");
			return ANDROID_ID_EMULATOR;
		}
		PvLibLog.debug("ANDROID_ID is " + androidId);
		return androidId;
	}

    /**
     * セットされたIdかどうかをエミュレータ固有の値と比較して判定します。
     */
	private static boolean isEmulator(String androidId) {
		if(androidId == null){ return true; }
        return false;
	}

	/**
	 * SHA1でハッシュ化します。
	 * @param context
	 * @return context.concat(HASHSTRING).digest <br>
     * ハッシュ値 | null(context.concat(HASHSTRING)がnull, もしくは生成失敗の場合)
	 */
	private static String hashWithSHA1(String context) {
		// %040x zero-pads the 160-bit digest to 40 hex digits, so a digest starting with byte 0x0a
		// keeps its leading "0".
		final String hashed = hashCon(MiscUtils.concat(context, HASHSTRING), "SHA-1", "%040x");
        PvLibLog.debug("Hashed ID is " + hashed);
		return hashed;
	}


	private static String hashCon(String context, String algorithm, String formatter) {
		String hashString = null;
		if (context != null && context.length() > 0) {
			try {
				MessageDigest alg = MessageDigest.getInstance(algorithm);
				alg.update(context.getBytes(), 0, context.length());
				// Signum 1 makes BigInteger read the digest as unsigned, so a first byte with its
				// high bit set does not give a negative number.
				hashString = String.format(formatter, new BigInteger(1, alg.digest()));
				
			} catch (Exception ee) {
				PvLibLog.warn("Could not generate hash of " + context, ee);
			}
		}
		PvLibLog.debug("create hash : " + hashString);
		return hashString;
	}
}
