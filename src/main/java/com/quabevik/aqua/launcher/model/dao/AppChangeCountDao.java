package com.quabevik.aqua.launcher.model.dao;

import android.content.ComponentName;

/**
 * Counts how often an app on the home screen was changed to a given candidate app.
 */
public interface AppChangeCountDao {
    void addOrIncrement(ComponentName appComponentName, ComponentName candidateComponentName);

    int getCountByComponentNames(ComponentName appComponentName, ComponentName candidateComponentName);

    void resetCount(ComponentName appComponentName, ComponentName candidateComponentName);

    int count();

    void clear();
}
