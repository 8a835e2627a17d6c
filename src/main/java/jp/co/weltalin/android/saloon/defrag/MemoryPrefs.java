/*
 * Declares typed preference keys with defaults: notification on, no ad-targeting gender, and a
 * refresh time of zero.
 */
package jp.co.weltalin.android.saloon.defrag;

import com.quabevik.common.util.PrefsHelper;

public class MemoryPrefs extends PrefsHelper {

    public static final BoolKey MEMORY_NOTIFICATON_SETTING = new BoolKey("memory_notification_setting", true);
    public static final StringKey MEMORY_AD_TARGETING_GENDER = new StringKey("memory_ad_targeting_gender", null);
    public static final LongKey MEMORY_GTM_REFRESH_TIME = new LongKey("memory_gtm_refresh_time", 0L);
}
