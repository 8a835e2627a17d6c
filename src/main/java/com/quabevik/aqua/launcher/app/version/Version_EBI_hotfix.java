/*
 * Upgrade step at version 1070410 that deletes stored info badge records whose component package
 * name matches an entry of InfoBadgeManager.EMPTY_NAMES. It takes no Context and reaches the badge
 * DAO through the application singleton.
 */
package com.quabevik.aqua.launcher.app.version;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import app.infobadge.BadgeRecord;
import app.infobadge.InfoBadgeManager;

import java.util.Collection;

public class Version_EBI_hotfix implements VersionUpdateData {

    public final int VersionEBI_HOTFIX = 1070410;

    public Version_EBI_hotfix() {
    }

    @Override
    public void update() {
        Collection<BadgeRecord> infoBadgeDataCollection = LauncherApplication.getInstance().getInfoBadgeDao().findAll();
        if (infoBadgeDataCollection != null) {
            // A null collection deletes nothing and records with a null component are kept; a
            // match deletes by updaterId, and the inner loop keeps scanning, so a name listed
            // twice repeats the delete.
            for (BadgeRecord infoBadgeData : infoBadgeDataCollection) {
                if (infoBadgeData.component != null) {
                    for (String ignorePakageName : InfoBadgeManager.EMPTY_NAMES) {
                        if (ignorePakageName.equals(infoBadgeData.component.getPackageName())) {
                            LauncherApplication.getInstance().getInfoBadgeDao().deleteByUpdaterId(infoBadgeData.updaterId);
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
