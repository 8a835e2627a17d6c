/*
 * Handles pin requests that arrive in LauncherApps.EXTRA_PIN_ITEM_REQUEST. A widget request is
 * accepted and stored in LauncherUtils.pendingAppWidgetRequest. A shortcut request is accepted
 * only when the launcher holds shortcut host permission and PackageFreshness reports the package
 * stale. If the shortcut manager then returns shortcuts for that package, an install intent
 * carrying the label, an icon bitmap, the id and the package is enqueued through
 * InstallShortcutReceiver. Whatever happened before, the activity ends by starting
 * LauncherActivity and finishing.
 */
package com.quabevik.aqua.launcher.app

import android.app.Activity
import android.content.Intent
import android.content.pm.LauncherApps
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Process
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity
import jp.co.weltalin.android.saloon.util.PackageFreshness
import app.util.LauncherUtils

class ShortcutReceiverActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.let { it ->
            val pinItemRequest = it.getParcelableExtra<LauncherApps.PinItemRequest>(LauncherApps.EXTRA_PIN_ITEM_REQUEST)
            if (pinItemRequest != null) {
                // Pin request types other than widget and shortcut are ignored.
                when (pinItemRequest.requestType) {
                    LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET -> {
                        pinItemRequest.accept()
                        LauncherUtils.pendingAppWidgetRequest = pinItemRequest
                    }
                    LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT -> {
                        pinItemRequest.shortcutInfo?.let { shortcutInfo ->
                            (getSystemService(LAUNCHER_APPS_SERVICE) as? LauncherApps)?.let { launcherApps ->
                                if (launcherApps.hasShortcutHostPermission()) {
                                    val packageName = shortcutInfo.`package`
                                    val packageFreshness = PackageFreshness(this, packageName)
                                    // If the package is not stale, the request is neither accepted
                                    // nor enqueued.
                                    if (packageFreshness.isStale) {
                                        pinItemRequest.accept()
                                        // The shortcuts come from the launcher's own shortcut
                                        // manager for the current user. If that list is null or
                                        // empty, nothing is enqueued even though the request was
                                        // already accepted.
                                        val shortcuts = LauncherApplication.HomeSettingsHelper.requireInstance().shortcutManager.value.getShortcuts(packageName, Process.myUserHandle())
                                        if (!shortcuts.isNullOrEmpty()) {
                                            // The icon is fetched at the screen's density, so its
                                            // intrinsic size is in pixels for this display.
                                            val icon = launcherApps.getShortcutIconDrawable(shortcutInfo, resources.displayMetrics.densityDpi)
                                            val resultIntent = Intent(Intent.ACTION_MAIN).apply {
                                                addCategory("com.quabevik.aqua.launcher.home.intent.category.PINNED_SHORTCUT")
                                                putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutInfo.shortLabel)
                                                // Render the shortcut icon into a bitmap of its intrinsic size
                                                if (icon != null && icon.intrinsicWidth > 0 && icon.intrinsicHeight > 0) {
                                                    // An icon that is null or has no positive size adds
                                                    // no icon extra, and the shortcut is still enqueued.
                                                    val bitmap = Bitmap.createBitmap(icon.intrinsicWidth, icon.intrinsicHeight, Bitmap.Config.ARGB_8888)
                                                    val canvas = Canvas(bitmap)
                                                    // A drawable's bounds start empty, so without this
                                                    // call draw() would paint nothing into the bitmap.
                                                    icon.setBounds(0, 0, canvas.width, canvas.height)
                                                    icon.draw(canvas)
                                                    putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap)
                                                }
                                                putExtra("com.quabevik.aqua.launcher.home.intent.extra.SHORTCUT_ID", shortcutInfo.id)
                                                putExtra("com.quabevik.aqua.launcher.home.intent.extra.SHORTCUT_PACKAGENAME", shortcutInfo.`package`)
                                            }
                                            // The enqueuer receives the intent both as its URI
                                            // string, built with no flags, and as the intent
                                            // object.
                                            InstallShortcutReceiver.ShortcutEnqueuer().enqueue(resultIntent.toUri(0), resultIntent)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else -> { }
                }
            }
        }
        // The launcher is brought up even when the request was empty or rejected.
        LauncherUtils.startLauncherIntent(this, Intent(this, LauncherActivity::class.java), false, null)
        finish()
    }
}
