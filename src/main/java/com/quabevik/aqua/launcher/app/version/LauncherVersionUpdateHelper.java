/*
 * Runs one-time upgrade steps whose versions lie above the previous app version and at or below
 * the new one, lowest first. updateValues keeps asking getNextVersionData for the first listed
 * step past the version reached so far, runs it, and moves on.
 */
package com.quabevik.aqua.launcher.app.version;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LauncherVersionUpdateHelper {

    private Context context;
    private final List<VersionUpdateData> versionDataList = new ArrayList<VersionUpdateData>();

    public LauncherVersionUpdateHelper(Context context) {
        this.context = context;
        initVersionData();
    }

    private void initVersionData() {
        // The 1050104 step is LauncherMenuShortcutUpgrade. (A 1050211 step, Version1_5_2_11, exists
        // nowhere, and the later step list in LauncherHelper.addVersionTasks has none between
        // 1050208 and 1060200, so none is run there.)
        versionDataList.add(new LauncherMenuShortcutUpgrade(context));
        versionDataList.add(new Version1_5_1_12(context));
        versionDataList.add(new Version1_5_2_8(context));
        versionDataList.add(new Version1_6_2_0(context));
        versionDataList.add(new Version1_6_9_0(context));
        versionDataList.add(new Version_EBI(context));
        versionDataList.add(new Version_EBI_hotfix());
        versionDataList.add(new Version_OTORO(context));
    }

    /**
     * Each step raises curVersion strictly, so the loop ends. For example, among the numbered
     * steps, going from 1060200 to 1070410 runs 1060900, 1070400 and 1070410, but not 1060200.
     */
    public void updateValues(final int version, final int lastVersion) {
        int curVersion = version;
        for (VersionUpdateData nextVersionData = getNextVersionData(curVersion, lastVersion);
             nextVersionData != null; nextVersionData = getNextVersionData(curVersion, lastVersion)) {
            curVersion = nextVersionData.getVersion();
            nextVersionData.update();
        }
    }

    /**
     * Returns the first match in list order, so the list must stay sorted by version; a higher
     * step listed earlier would make the lower ones be skipped.
     */
    private VersionUpdateData getNextVersionData(final int version, final int lastVersion) {
        for (VersionUpdateData data : versionDataList) {
            if (data.getVersion() > version && data.getVersion() <= lastVersion) {
                return data;
            }
        }
        return null;
    }
}
