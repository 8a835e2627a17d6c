/*
 * Provides three separate orderings in one Comparator, chosen by type through the shared
 * constants: icon styles by numeric id in descending order, Crashlytics custom attributes by key
 * in ascending order, and files by name in descending order.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle;

import com.quabevik.aqua.homepackbuzz.client.api.response.IconStyleInfo;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.File;
import java.util.Comparator;


public final class IconStyleComparator implements Comparator {
    public final int type;
    public static final IconStyleComparator BY_ID_DESC = new IconStyleComparator(0);
    public static final IconStyleComparator BY_CRASH_REPORT_KEY = new IconStyleComparator(1);
    public static final IconStyleComparator BY_FILE_NAME_DESC = new IconStyleComparator(2);

    public IconStyleComparator(int type) {
        this.type = type;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.type) {
            case 0:
                IconStyleInfo iconStyleInfo = (IconStyleInfo) obj;
                IconStyleInfo iconStyleInfo2 = (IconStyleInfo) obj2;
                IconStyleCache iconStyleCache = IconStyleCache.INSTANCE;
                // Ids are parsed as ints, so numeric order applies: compare(id 9, id 10) returns
                // 10 - 9 = 1, which puts 10 first; a non-numeric id throws NumberFormatException.
                return Integer.parseInt(iconStyleInfo2.getId()) - Integer.parseInt(iconStyleInfo.getId());
            case 1:
                CrashlyticsReport.CustomAttribute first = (CrashlyticsReport.CustomAttribute) obj;
                CrashlyticsReport.CustomAttribute second = (CrashlyticsReport.CustomAttribute) obj2;
                return first.getKey().compareTo(second.getKey());
            default:
                File file = (File) obj;
                File file2 = (File) obj2;
                // Arguments are swapped relative to case 1, giving reverse lexicographic order,
                // for example b.json before a.json.
                return file2.getName().compareTo(file.getName());
        }
    }
}
