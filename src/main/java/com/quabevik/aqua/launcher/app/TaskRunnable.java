/*
 * A deferred task whose integer kind decides how its target and argument are cast and what it
 * does. Kind 0 deletes an item through the package update manager's item DAO. Kind 1 finishes
 * automatic widget binding for a theme chooser panel's loader. Any other kind counts down a
 * workspace load session and reports the loaded workspace when the count reaches zero.
 */
package com.quabevik.aqua.launcher.app;

import com.quabevik.aqua.launcher.app.appwidget.AppWidgetLoader;
import com.quabevik.aqua.launcher.app.appwidget.ThemeChooserPanel;
import com.quabevik.aqua.launcher.app.loader.LoadSession;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Workspace;

import app.function.ThrowingRunnable;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import logging.ErrorLogger;

public final class TaskRunnable implements ThrowingRunnable {
    public final int kind;

    public final Object target;
    public final Object arg;

    public TaskRunnable(Object target, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((PackageUpdateManager)target).itemDao.delete((AbsItem) arg);
                return;
            case 1:
                ThemeChooserPanel themeChooserPanel = (ThemeChooserPanel)target;
                Function1 completeRunningBindingContext = (Function1) arg;
                Intrinsics.checkNotNullParameter(themeChooserPanel, "this$0");
                Intrinsics.checkNotNullParameter(completeRunningBindingContext, "$completeRunningBindingContext");
                ErrorLogger.instance.debug("AppWidgetAutoBinding completed, in waiting thread", new Object[0]);
                AppWidgetLoader appWidgetLoader = (AppWidgetLoader)themeChooserPanel.getContainer();
                // The binding context is cleared before the completion callback runs, so the
                // callback sees a loader with no binding in progress.
                appWidgetLoader.setBindingContext(null);
                completeRunningBindingContext.invoke(appWidgetLoader);
                return;
            default:
                LoadSession loadSession = (LoadSession)target;
                Workspace workspace = (Workspace) arg;
                Intrinsics.checkNotNullParameter(loadSession, "$workspaceLoader");
                Intrinsics.checkNotNullParameter(workspace, "$workspace");
                // Each task decrements activeCount once, and only the task that brings it to
                // exactly zero notifies the callbacks. For example, with 3 pending tasks the third
                // run drops the count from 1 to 0 and fires onWorkspaceLoaded.
                int i = loadSession.activeCount - 1;
                loadSession.activeCount = i;
                if (i == 0) {
                    loadSession.callbacks.onWorkspaceLoaded(workspace);
                }
                return;
        }
    }
}
