package com.quabevik.aqua.launcher.app;

import android.content.Context;

import com.quabevik.common.util.PrefsHelper;

/**
 * "New" marks shown on a tab until the user has seen them once; each mark remembers in the
 * preferences that it was shown.
 */
public class TabMarks {
    public static class TabMark {
        public final PrefsHelper.BoolKey markedKey;

        public TabMark(String prefsName) {
            markedKey = new PrefsHelper.BoolKey(prefsName, Boolean.FALSE);
        }

        public boolean isNeeded() {
            return true;
        }

        public boolean isMarked(Context context) {
            return markedKey.getValue(context);
        }

        public void mark(Context context) {
            markedKey.setValue(context, Boolean.TRUE);
        }
    }

    public static final TabMark NEW_TAB_MARK = new TabMark("itemicon_new_tab_marked");
}
