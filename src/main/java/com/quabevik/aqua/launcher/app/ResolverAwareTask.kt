package com.quabevik.aqua.launcher.app

import android.content.ContentResolver
import app.cache.SettingsWatcher

/**
 * A SettingsObserver built on the given ContentResolver, also holding the application.
 */
class ResolverAwareTask(val application: LauncherApplication, resolver: ContentResolver) : SettingsWatcher.SettingsObserver(resolver) {
}
