/*
 * Version step for code 1070410 that loads every badge record and matches each record's component
 * package against InfoBadgeManager.EMPTY_NAMES.
 */
package com.quabevik.aqua.launcher.app.version;

import com.quabevik.aqua.launcher.app.LauncherApplication;

import app.infobadge.BadgeRecord;
import app.infobadge.InfoBadgeManager;

import java.util.Collection;

/**
 * Deletes info badge entries whose target package is one of the listed packages.
 */
public class UpdaterEntryCleanup implements VersionUpgrade {
    @Override
    public void apply(int versionCode) {
        Collection<BadgeRecord> records = LauncherApplication.getInstance2().getInfoBadgeDao().findAll();
        // A null result from findAll leaves nothing to clean, and records without a component are
        // skipped.
        if (records != null) {
            for (BadgeRecord record : records) {
                if (record.component != null) {
                    for(String packageName : InfoBadgeManager.EMPTY_NAMES) {
                        if (packageName.equals(record.component.getPackageName())) {
                            // Deletion goes through the record's updaterId rather than through the
                            // record object.
                            LauncherApplication.getInstance2().getInfoBadgeDao().deleteByUpdaterId(record.updaterId);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getVersion() {
        return 1070410;
    }
}
