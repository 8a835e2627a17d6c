/*
 * Declares two long-valued preference keys for stored times, both created with a default of 0.
 */
package com.quabevik.aqua.launcher.app.settings;

import com.quabevik.common.util.PrefsHelper;

import jp.co.weltalin.android.saloon.preference.PrefsKey;

public class CoachmarkPrefs extends PrefsHelper {
    public static final PrefsHelper.LongKey firstHomescreenShownTime;
    public static final PrefsHelper.LongKey lastDefaultHomeSettingCoachmarkShownTime;
    static {
        PrefsKey prefsKey = PrefsKey.FIRST_HOMESCREEN_SHOWN_TIME;
        Long l = 0L;
        firstHomescreenShownTime = new PrefsHelper.LongKey(prefsKey, l);
        lastDefaultHomeSettingCoachmarkShownTime = new PrefsHelper.LongKey(PrefsKey.LAST_DEFAULT_HOME_SETTING_COACHMARK_SHOWN_TIME, l);
    }
}
