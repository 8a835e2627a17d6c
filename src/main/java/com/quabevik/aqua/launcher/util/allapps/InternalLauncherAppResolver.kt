/*
 * Holds three swappable factories that build a ResolveInfo, a ComponentName from package and class
 * names, and a launcher-category IntentFilter; the defaults construct real platform objects.
 */
package com.quabevik.aqua.launcher.util.allapps

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ResolveInfo

class InternalLauncherAppResolver(
    val resolveInfoFactory: () -> ResolveInfo = { ResolveInfo() },
    val componentNameFactory: (String, String) -> ComponentName = { pkgName, clsName -> ComponentName(pkgName, clsName) },
    val intentFilterFactory: () -> IntentFilter = { IntentFilter(Intent.CATEGORY_LAUNCHER) }
)
