/*
 * Upgrade step at version 1070500 that copies the gender value read from the prefs controller into
 * the AD_TARGET_IS_WOMEN preference.
 */
package com.quabevik.aqua.launcher.app.version;

import android.content.Context;

import com.quabevik.aqua.launcher.app.ImobileAdsHelper;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.controller.YahooJapanDefragLibCorePrefsController;

public class Version_OTORO implements VersionUpdateData {

    private final Context context;

    public Version_OTORO(Context context) {
        this.context = context;
    }

    @Override
    public void update() {
        YahooJapanDefragLibCorePrefsController defragLibCorePrefsController = LauncherApplication.getInstance().getControllerLoader().createDefragLibCorePrefsController(context);
        // Stores true only when the gender value equals the controller's female string; any other
        // value, including null, stores false, because equals is called on the female string.
        ImobileAdsHelper.ADTarget.AD_TARGET_IS_WOMEN.setValue(context, defragLibCorePrefsController.getStringFemale().equals(defragLibCorePrefsController.getValueAdTargetingGender()));
    }

    @Override
    public int getVersion() {
        return 1070500;
    }
}
