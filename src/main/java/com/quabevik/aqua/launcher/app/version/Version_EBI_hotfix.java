package com.quabevik.aqua.launcher.app.version;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeData;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeManager;

import java.util.Collection;

public class Version_EBI_hotfix implements VersionUpdateData {

    /**
     * Runs after Version_EBI (1070400) whenever both versions fall in the upgrade range.
     */
    public final int VersionEBI_HOTFIX = 1070410;

    public Version_EBI_hotfix() {
    }

    @Override
    public void update() {
        Collection<InfoBadgeData> infoBadgeDataCollection = LauncherApplication.getInstance().getInfoBadgeDao().findAll();
        if (infoBadgeDataCollection != null) {
            for (InfoBadgeData infoBadgeData : infoBadgeDataCollection) {
                if (infoBadgeData.getComponentName() != null) {
                    for (String ignorePakageName : InfoBadgeManager.ignorePackageNames) {
                        if (ignorePakageName.equals(infoBadgeData.getComponentName().getPackageName())) {
                            LauncherApplication.getInstance().getInfoBadgeDao().deleteByUpdaterId(infoBadgeData.getUpdaterId());
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getVersion() {
        return VersionEBI_HOTFIX;
    }

}
