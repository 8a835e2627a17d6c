package com.quabevik.aqua.launcher.app.shrunk;

/**
 * An app class the shrinker had moved into a kotlin.* library package: the content intent factory of the
 * default-home setting notification. Its one method (the intent to
 * DefaultSuggestionNotificationStepActivity with the logs value) was inlined into
 * LauncherHelper.buildDefaultHomeNotification, which only checks that a factory is present.
 */
public class r_2 {
    public r_2() {
    }
}
