/*
 * Turns a shortcut request intent into a ShortcutItem and hands it to a callback, or hands it null
 * when the request can't be used. Intents without a pin item request are read through the legacy
 * shortcut extras. Intents with one use the request's ShortcutInfo and its LauncherApps icon, and
 * fall back to a launcher intent that carries the shortcut id and package. Every path calls the
 * callback exactly once.
 */
package com.quabevik.aqua.launcher.app

import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.ShortcutItem

class PinnedShortcutHelper {
    companion object {
        fun parseShortcutIntent(context: Context, data: Intent?, callback: (ShortcutItem?) -> Unit) {
            if (data == null) {
                callback(null)
                return
            }

            // A non-null PinItemRequest means the newer pin-request flow; null falls back to the
            // legacy extras.
            val api26ItemRequest = data.getParcelableExtra<LauncherApps.PinItemRequest>(LauncherApps.EXTRA_PIN_ITEM_REQUEST)

            if (api26ItemRequest == null) {
                val originalIntent = data.getParcelableExtra<Intent?>(Intent.EXTRA_SHORTCUT_INTENT)
                val originalTitle = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)

                var icon: Icon? = null
                // An icon resource takes priority over a bitmap. With neither, or with no shortcut
                // intent, the callback gets null.
                val iconRes = data.getParcelableExtra<Intent.ShortcutIconResource?>(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)
                if (iconRes != null) {
                    icon = Icon.ResourceIcon(iconRes)
                } else {
                    val bitmap = data.getParcelableExtra<Bitmap?>(Intent.EXTRA_SHORTCUT_ICON)
                    if (bitmap != null) {
                        icon = Icon.BitmapIcon(bitmap)
                    }
                }

                if (icon != null && originalIntent != null) {
                    val item = ShortcutItem()
                    item.originalIntent = originalIntent
                    item.originalTitle = originalTitle
                    item.originalIcon = icon
                    callback(item)
                } else {
                    callback(null)
                }
                return
            }

            val shortcutInfo = api26ItemRequest.shortcutInfo
            if (shortcutInfo == null) {
                callback(null)
                return
            }

            val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as? LauncherApps
            // Without shortcut host permission the icon can't be fetched, so the request is
            // dropped.
            if (launcherApps == null || !launcherApps.hasShortcutHostPermission()) {
                callback(null)
                return
            }

            val launcherIcon: Drawable? = launcherApps.getShortcutIconDrawable(shortcutInfo, context.resources.displayMetrics.densityDpi)
            // A zero or negative intrinsic size is rejected because Bitmap.createBitmap in
            // drawableToBitmap throws for such sizes.
            if (launcherIcon == null || launcherIcon.intrinsicWidth <= 0 || launcherIcon.intrinsicHeight <= 0) {
                callback(null)
                return
            }

            var originalIntent = shortcutInfo.intent
            // A shortcut without its own intent is stored as a main intent with this launcher's
            // pinned-shortcut category, so the item still has an intent and records the shortcut's
            // id and package.
            if (originalIntent == null) {
                originalIntent = Intent(Intent.ACTION_MAIN)
                originalIntent.addCategory("com.quabevik.aqua.launcher.home.intent.category.PINNED_SHORTCUT")
                originalIntent.putExtra("com.quabevik.aqua.launcher.home.intent.extra.SHORTCUT_ID", shortcutInfo.id)
                originalIntent.putExtra("com.quabevik.aqua.launcher.home.intent.extra.SHORTCUT_PACKAGENAME", shortcutInfo.`package`)
            }

            val item = ShortcutItem()
            item.originalIntent = originalIntent
            item.originalTitle = shortcutInfo.shortLabel?.toString()
            val bitmap = drawableToBitmap(launcherIcon)
            item.originalIcon = Icon.BitmapIcon(bitmap)
            callback(item)

            // The request is accepted only after the callback has the item, and never on a failure
            // path.
            api26ItemRequest.accept()
        }

        private fun drawableToBitmap(drawable: Drawable): Bitmap {
            // The bitmap has the drawable's intrinsic size, so a 192x192 icon gives a 192x192
            // ARGB_8888 bitmap, and the bounds are set to fill it before drawing.
            val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }
    }
}
