/*
 * Interface with two Context-taking hooks: one receives installed apps' component names for a
 * first-installed sort, the other returns component names to exclude.
 */
package com.quabevik.aqua.launcher.app.controller;

import android.content.ComponentName;
import android.content.Context;

import java.util.Collection;
import java.util.List;

public interface AllAppsController {

    void onSortAllAppsFirstInstalled(Context context, List<ComponentName> installedApps);

    Collection<ComponentName> getExcludeComponentNames(Context context);
}
