/*
 * Orders two kinds of values by mode. In mode 0 it compares font entries through a supplied
 * two-argument function. In any other mode it compares component names by the titles of their
 * entries in a map.
 */
package com.quabevik.appwidget.font;

import android.content.ComponentName;

import app.quatalio.AppListBuilder;

import kotlin.jvm.functions.Function2;

import java.util.Comparator;
import java.util.Map;

public final class ComparatorAdapter implements Comparator {
    public final int mode;
    public final Object source;

    public ComparatorAdapter(Object source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.mode) {
            case 0:
                // The function's Number result is truncated by intValue, so 0.7 becomes 0 and
                // means equal.
                return ((Number) ((Function2) source).invoke((FontEntry) first, (FontEntry) second)).intValue();
            default: {
                Map presetAppInfos = (Map) this.source;
                AppListBuilder.AppInfoEntry firstInfo = (AppListBuilder.AppInfoEntry) presetAppInfos.get((ComponentName) first);
                AppListBuilder.AppInfoEntry secondInfo = (AppListBuilder.AppInfoEntry) presetAppInfos.get((ComponentName) second);
                int result;
                // Names missing from the map sort first and two missing names are equal, e.g.
                // (missing, present) gives -1.
                if (firstInfo == null && secondInfo == null) {
                    result = 0;
                } else if (firstInfo == null) {
                    result = -1;
                } else if (secondInfo == null) {
                    result = 1;
                } else {
                    // Titles are compared with compareTo, so the order is case-sensitive.
                    result = firstInfo.title.compareTo(secondInfo.title);
                }
                return result;
            }
        }
    }
}
