package com.quabevik.aqua.launcher.app.controller;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the intents whose targets differ between builds.
 */
public interface IntentController {
    Intent createNotificationHelpPageIntent(Context context);
}
