package com.quabevik.aqua.launcher.app.shrunk;

/**
 * An app class the shrinker had moved into a kotlin.* library package: the content intent factory of the
 * default-home setting notification. Its one method (the intent to
 * DefaultSuggestionNotificationStepActivity with the logs value) was inlined into
 * LauncherHelper.buildDefaultHomeNotification, which only checks that a factory is present.
 */
public class r_2 {
    /** WormProgressView's attributes, read by index: 0 the normal dot image, 1 the orange one. */
    public static final int[] WORM_PROGRESS_VIEW_ATTRS = com.quabevik.aqua.launcher.buzzhome.R.styleable.WormProgressView;

    public r_2() {
    }
}
