/*
 * Version step for code 1090200 that writes null to BrowserPrefs.searchBrowserSettingKey, whatever
 * the previous version was.
 */
package com.quabevik.aqua.launcher.app.version;

import android.content.Context;

import jp.co.weltalin.android.saloon.util.BrowserPrefs;

public class SaloonSettingClear implements VersionUpgrade {

    public final Context context;

    public SaloonSettingClear(Context context) {
        this.context = context;
    }

    @Override
    public void apply(int prevVersion) {
        BrowserPrefs.searchBrowserSettingKey.setValue(context, null);
    }

    @Override
    public int getVersion() {
        return 1090200;
    }
}
