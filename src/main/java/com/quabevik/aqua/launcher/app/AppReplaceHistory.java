package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which app took the place of which on the home screen: ItemEditView adds an entry when a
 * shortcut's app is replaced by one of another package. Kept in its own preferences file, one
 * entry per replaced package with the latest replacement winning; the file and that form are my
 * choice, as nothing in this tree reads the history yet.
 */
public class AppReplaceHistory {
    private static final String NAME_PREFERENCE = "app_replace_history";

    private final SharedPreferences prefs;

    public AppReplaceHistory(Context context) {
        this.prefs = context.getSharedPreferences(NAME_PREFERENCE, Context.MODE_PRIVATE);
    }

    public void addReplacement(String oldPackageName, String newPackageName) {
        prefs.edit().putString(oldPackageName, newPackageName).apply();
    }
}
