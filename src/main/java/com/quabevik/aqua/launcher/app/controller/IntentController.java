package com.quabevik.aqua.launcher.app.controller;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the intents whose target differs between builds.
 */
public interface IntentController {
    Intent createNotificationHelpPageIntent(Context context);
}
