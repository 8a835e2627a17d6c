/*
 * Matches resolved activities whose class name contains "SearchGuideActivity";
 * queryLauncherActivities removes such entries with it.
 */
package app.cache;

import android.content.pm.ResolveInfo;

import java.util.function.Predicate;

public final class SearchGuideFilter implements Predicate {
    public static final SearchGuideFilter INSTANCE = new SearchGuideFilter();

    @Override
    public final boolean test(Object obj) {
        return ((ResolveInfo) obj).activityInfo.name.contains("SearchGuideActivity");
    }
}
