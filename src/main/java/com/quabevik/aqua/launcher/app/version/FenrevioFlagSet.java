/*
 * Version step for code 1090500 that stores true under HomepackbuzzActivity.IS_ENTERED_KEY,
 * whatever the previous version was.
 */
package com.quabevik.aqua.launcher.app.version;

import android.content.Context;

import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;

public class FenrevioFlagSet implements VersionUpgrade {

    public final Context context;

    public FenrevioFlagSet(Context context) {
        this.context = context;
    }

    @Override
    public void apply(int prevVersion) {
        HomepackbuzzActivity.IS_ENTERED_KEY.setValue(context, true);
    }

    @Override
    public int getVersion() {
        return 1090500;
    }
}
