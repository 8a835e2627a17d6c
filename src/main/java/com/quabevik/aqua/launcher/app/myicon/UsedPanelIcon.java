/*
 * A used icon that also records a panel's BackgroundSourceInfo; equality is inherited from
 * UsedIcon and still compares only the URI.
 */
package com.quabevik.aqua.launcher.app.myicon;

import com.quabevik.aqua.launcher.model.BackgroundSourceInfo;

public class UsedPanelIcon extends UsedIcon {
    /**
     * Serialized along with the object, so a non-null value must itself be serializable or writing
     * fails with NotSerializableException.
     */
    private BackgroundSourceInfo backgroundSourceInfo;

    public UsedPanelIcon() {
        backgroundSourceInfo = null;
    }

    public BackgroundSourceInfo getBackgroundSourceInfo() {
        return backgroundSourceInfo;
    }

    public void setBackgroundSourceInfo(BackgroundSourceInfo backgroundSourceInfo) {
        this.backgroundSourceInfo = backgroundSourceInfo;
    }

    public UsedPanelIcon(String uriString, BackgroundSourceInfo backgroundSourceInfo) {
        super(uriString);
        this.backgroundSourceInfo = backgroundSourceInfo;
    }
}
