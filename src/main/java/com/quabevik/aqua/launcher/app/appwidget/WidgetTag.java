package com.quabevik.aqua.launcher.app.appwidget;

/**
 * The widget host a LauncherAppWidgetHostView is created by (LauncherAppWidgetHost or
 * AppWidgetHostWrapper); the view keeps it to ask whether the host is restarting.
 */
public interface WidgetTag {
}
