/*
 * Static accessors over the private "preference_saloon_settings" SharedPreferences file, giving
 * defaults when a key is absent: notification setting true, ad-targeting gender an empty string,
 * refresh time 0.
 */
package jp.co.weltalin.android.saloon.defrag;

import android.content.Context;
import android.content.SharedPreferences;

public class MemorySettings {

	/**
	 * Static-only holder; the private constructor blocks instances.
	 */
	private MemorySettings() {
		super();
	}

	public static final String KEY_MEMORY_NOTIFICATON_SETTING = "memory_notification_setting";
    public static final String KEY_AD_TARGETING_GENDER = "ad_targeting_gender";
    public static final String KEY_GTM_REFRESH_TIME = "gtm_refresh_time";

	private static final String PREFERENCE_NAME = "preference_saloon_settings";

	public static Boolean getMemoryNotificationSetting(Context pContext) {
		return getPreference(pContext).getBoolean(KEY_MEMORY_NOTIFICATON_SETTING, true);
	}

    public static String getAdTargetingGender(Context pContext) {
        return getPreference(pContext).getString(KEY_AD_TARGETING_GENDER, "");
    }

    public static long getGtmRefreshTime(Context pContext){
        return getPreference(pContext).getLong(KEY_GTM_REFRESH_TIME, 0);
    }

	private static SharedPreferences getPreference(Context pContext) {
		// MODE_PRIVATE limits the file to this app's user ID.
		return pContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor getEditor(Context pContext) {
		return getPreference(pContext).edit();
	}

	/**
	 * Deletes one key by name; removing an absent key is a no-op, and commit writes synchronously
	 * before returning.
	 */
	public static void removePreference(Context pContext, String pKey) {
		SharedPreferences.Editor editor = getEditor(pContext);
		editor.remove(pKey).commit();
	}

}
