/*
 * Orders application items newest first by the later of last launch and first install time. For
 * example, an app installed at 100 and never launched ranks as 100.
 */
package com.quabevik.aqua.launcher.app.usagetracker;

import com.quabevik.aqua.launcher.model.ApplicationItem;

import java.util.Comparator;

public class AppItemSimpleFavoriteComparator implements Comparator<ApplicationItem>{
    @Override
    public int compare(ApplicationItem lhs, ApplicationItem rhs) {
        long lhsTime = Math.max(lhs.getLastLaunchTime(), lhs.getFirstInstallTime());
        long rhsTime = Math.max(rhs.getLastLaunchTime(), rhs.getFirstInstallTime());
        return lhsTime > rhsTime ? -1 : (lhsTime == rhsTime ? 0 : 1);
    }
}
