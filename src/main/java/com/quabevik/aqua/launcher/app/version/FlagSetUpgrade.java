/*
 * Version step whose code and action depend on type: type 0 maps to 1050208 and sets the
 * pull-notification help-page-entered flag, and any other type maps to 1070400 and does nothing.
 */
package com.quabevik.aqua.launcher.app.version;

import android.content.Context;

import app.notification.channel.PullNotiPrefs;

public class FlagSetUpgrade implements VersionUpgrade {
    public final int type;

    public FlagSetUpgrade(Context context, int type) {
        this.type = type;
    }

    @Override
    public int getVersion() {
        switch (type) {
            case 0:
                return 1050208;
            default:
                return 1070400;
        }
    }

    @Override
    public void apply(int prevVersion) {
        switch (type) {
            case 0:
                PullNotiPrefs prefs = PullNotiPrefs.getInstance();
                // The in-memory field is checked first, so an already set flag causes no write;
                // when it is not set, the field and the stored key are both set to true.
                if (!prefs.isHelpPageEntered) {
                    prefs.isHelpPageEntered = true;
                    PullNotiPrefs.isHelpPageEnteredKey.setValue(prefs.context, true);
                }
                break;
            default:
                break;
        }

    }
}
