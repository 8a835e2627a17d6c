/*
 * Preference accessors for the defrag library core: the ad-targeting gender key, its value, its
 * female and non-target strings, and the memory notification setting.
 */
package com.quabevik.aqua.launcher.app.controller;

import com.quabevik.common.util.PrefsHelper;

public interface YahooJapanDefragLibCorePrefsController {

    PrefsHelper.StringKey getMemoryAdTargetingGenderPrefsHelper();
    PrefsHelper.BoolKey getMemoryNotificationSettingPrefsHelper();

    String getStringFemale();
    String getStringNonTarget();

    String getValueAdTargetingGender();
    void setValueAdTargetingGender(String value);

}
