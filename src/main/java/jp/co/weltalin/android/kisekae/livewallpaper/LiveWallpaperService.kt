/*
 * Runs a live wallpaper that draws the first image in IconManager's lock-screen directory, scaled
 * for the surface and centered. Each engine re-reads the current wallpaper, default-launcher and
 * keyguard state when it becomes visible, or when its surface gets a positive size while visible.
 * From that state it picks a LiveWallpaperDisplayPattern. Then it either draws, or, when this app
 * is not the default launcher, clears itself as the wallpaper and posts a notification. The
 * companion's isRunning flag is read by WallpaperActivityCallbacks.
 */
package jp.co.weltalin.android.kisekae.livewallpaper

import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder

import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.notification.BuzzNotificationChannelId
import com.quabevik.aqua.launcher.view.ViewUtils
import com.quabevik.common.util.BitmapUtils

import androidx.core.app.NotificationCompat

import app.fenrevio.icons.IconManager

import java.io.File
import java.io.IOException

import jp.co.weltalin.android.kisekae.notification.livewallpaper.LiveWallpaperNotificationStepActivity
import jp.co.weltalin.android.saloon.notification.NotificationId
import jp.co.weltalin.android.ult.UltConst.EventName
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Slk

import logging.ErrorLogger

import app.notification.channel.PullNotification

import app.quasalio.UltTracker

import app.cache.SystemUtil

class LiveWallpaperService : WallpaperService() {

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy; as a plain static it starts false in every new
         * process.
         */
        var isRunning = false
    }

    override fun onCreate() {
        super.onCreate();
        isRunning = true
    }

    override fun onDestroy() {
        super.onDestroy();
        isRunning = false
    }

    override fun onCreateEngine(): Engine? {
        // Each call makes a new engine with its own size and previewShown state, so a preview
        // engine and the set wallpaper's engine share neither.
        return WallpaperEngine()
    }

    inner class WallpaperEngine : Engine() {
        /**
         * Holds the last size from onSurfaceChanged, which is 0 until the first call; loadBitmap
         * scales against it and drawCentered centers on it.
         */
        private var surfaceWidth = 0
        private var surfaceHeight = 0
        /**
         * Set once a preview frame has been drawn; after that, this engine ignores further updates
         * while it stays in the system preview case.
         */
        private var previewShown = false

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            surfaceWidth = width
            surfaceHeight = height
            // A hidden engine draws nothing here and waits for onVisibilityChanged(true), which
            // redraws without checking the size.
            if (surfaceWidth > 0 && surfaceHeight > 0 && isVisible) {
                updateWallpaper()
            }
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            if (visible) {
                updateWallpaper()
            }
        }

        private fun updateWallpaper() {
            val context = applicationContext
            // wallpaperInfo is null while a static image wallpaper is set, so that case also gives
            // SYSTEM_PREVIEW_SCREEN below.
            val wallpaperInfo = (context.getSystemService(Context.WALLPAPER_SERVICE) as WallpaperManager).wallpaperInfo
            // Example: with another app's wallpaper or a static one set, the result is
            // SYSTEM_PREVIEW_SCREEN. With a wallpaper from this package set and the launcher
            // default, a locked keyguard gives LOCK_SCREEN and an unlocked one HOME_SCREEN. With
            // another home app as default, the result is NEED_DEFAULT.
            val displayPattern = when {
                wallpaperInfo?.packageName != context.packageName -> LiveWallpaperDisplayPattern.SYSTEM_PREVIEW_SCREEN
                SystemUtil.isDefaultLauncher(context) -> {
                    val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
                    // A missing KeyguardManager counts as unlocked.
                    if (keyguardManager?.isKeyguardLocked == true)
                        LiveWallpaperDisplayPattern.LOCK_SCREEN
                    else
                        LiveWallpaperDisplayPattern.HOME_SCREEN
                }
                else -> LiveWallpaperDisplayPattern.NEED_DEFAULT
            }

            when (displayPattern) {
                LiveWallpaperDisplayPattern.NEED_DEFAULT -> {
                    run {
                        val wallpaperComponentName = ComponentName(context, LiveWallpaperService::class.java)
                        val wallpaperManager = context.getSystemService(Context.WALLPAPER_SERVICE) as WallpaperManager
                        // The full component is compared, not just the package, so only this exact
                        // service being the set wallpaper triggers the reset.
                        if (wallpaperManager.wallpaperInfo?.component == wallpaperComponentName) {
                            // ランチャーがデフォルトでないのにこのライブ壁紙が設定されている場合は、
                            // ライブ壁紙を解除してライブ壁紙サービスを無効化する
                            (context.getSystemService(Context.WALLPAPER_SERVICE) as WallpaperManager).clear()
                            // The wallpaper is cleared first, then the component is disabled;
                            // DONT_KILL_APP keeps this process from being killed by the change,
                            // and the service cannot be bound again until it is re-enabled.
                            val component = ComponentName(context, LiveWallpaperService::class.java)
                            context.packageManager.setComponentEnabledSetting(
                                component,
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP
                            )
                        }
                    }

                    // This runs whether or not the reset above happened, so every visible update
                    // in NEED_DEFAULT posts the notification again.
                    run {
                        // ライブ壁紙の通知を表示する
                        val notificationContext = applicationContext
                        val channelId = BuzzNotificationChannelId.LIVE_WALLPAPER_CHANNEL_ID.id
                        // The channel is created only when add returns true, which means the id
                        // was not yet recorded in createdChannelIds.
                        if (PullNotification.createdChannelIds.add(channelId)) {
                            val channel = NotificationChannel(
                                channelId,
                                notificationContext.getString(R.string.live_wallpaper_notification_channel_name),
                                NotificationManager.IMPORTANCE_HIGH
                            )
                            notificationContext.getSystemService(NotificationManager::class.java)
                                .createNotificationChannel(channel)
                        }
                        val builder = NotificationCompat.Builder(notificationContext, channelId)
                        PullNotification.applyIconAndColor(notificationContext, builder)
                        builder.setTicker(notificationContext.getString(R.string.live_wallpaper_notification_text))
                        builder.setWhen(System.currentTimeMillis())
                        builder.setShowWhen(true)
                        // A fixed id means notify replaces the earlier notification instead of
                        // stacking another one on each update.
                        val notificationId = NotificationId.LIVE_WALLPAPER
                        builder.setGroup(notificationId.toString())
                        builder.setAutoCancel(true)
                        builder.setDefaults(Notification.DEFAULT_ALL)
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
                        // posts; FLAG_IMMUTABLE is required on Android 12 and later unless
                        // FLAG_MUTABLE is given.
                        builder.setContentIntent(PendingIntent.getActivity(
                            notificationContext,
                            0,
                            Intent(notificationContext, LiveWallpaperNotificationStepActivity::class.java),
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        ))
                        builder.setVibrate(longArrayOf(0L))
                        builder.setContentTitle(notificationContext.getString(jp.co.weltalin.android.customlog.R.string.app_name))
                        builder.setContentText(notificationContext.getString(R.string.live_wallpaper_notification_text))
                        val style = NotificationCompat.BigTextStyle()
                        style.bigText(notificationContext.getString(R.string.live_wallpaper_notification_text))
                        builder.setStyle(style)
                        val notification: Notification = builder.build()
                        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                        notificationManager?.notify(notificationId.id, notification)

                        // One tracker event is recorded per post, so repeated visible updates
                        // record repeatedly.
                        UltTracker.logEventKey(applicationContext,
                            PageType.HOMESCREEN,
                            EventName.NOTIFY_LOCKSCREEN,
                            Key.ACTION,
                            Slk.IMP.value)
                    }
                }
                LiveWallpaperDisplayPattern.SYSTEM_PREVIEW_SCREEN -> {
                    // The return leaves updateWallpaper entirely; a failed load keeps previewShown
                    // false, so the next update tries again.
                    if (previewShown) return
                    loadBitmap()?.let {
                        previewShown = true
                        drawCentered(it)
                    }
                }
                LiveWallpaperDisplayPattern.HOME_SCREEN -> {
                    // The home screen and lock screen draw the same way, reloading and rescaling
                    // the file from disk on every update.
                    loadBitmap()?.let { drawCentered(it) }
                }
                LiveWallpaperDisplayPattern.LOCK_SCREEN -> {
                    loadBitmap()?.let { drawCentered(it) }
                }
            }
        }

        /**
         * ロック画面用ディレクトリの先頭の画像を読み込み、画面サイズに合わせて変換する
         */
        private fun loadBitmap(): Bitmap? {
            // listFiles gives null for a missing or unreadable directory, and its order is
            // unspecified, so the first entry is whichever one the file system lists first; an
            // empty directory also ends in null.
            val fileNameInfo = IconManager.getLockscreenDir().listFiles()
                ?.takeIf { it.isNotEmpty() }
                ?.get(0)?.name
            val bm = if (fileNameInfo != null) {
                val fileName = fileNameInfo
                val file = File(IconManager.getLockscreenDir(), fileName)
                if (file.exists()) {
                    try {
                        // Files whose names start with "local" go through BitmapUtils. Others are
                        // opened through IconManager.openIconReader and decoded, and use closes
                        // the stream. decodeStream gives null for undecodable data, and an
                        // IOException is logged and also gives null.
                        if (file.name.startsWith("local")) {
                            BitmapUtils.getBitmap(file, 0)
                        } else {
                            IconManager.openIconReader(fileName, file).use { imageIn ->
                                BitmapFactory.decodeStream(imageIn, null, BitmapFactory.Options())
                            }
                        }
                    } catch (e: IOException) {
                        ErrorLogger.log(e)
                        null
                    }
                } else {
                    null
                }
            } else {
                null
            }

            if (bm == null) {
                return null
            }
            // Example: if the matrix built for a 1080x1920 surface scales by 0.5, a 2000x1000
            // image becomes a 1000x500 bitmap, which drawCentered places at (40, 710).
            if (bm.width > 0 && bm.height > 0) {
                val imageWidth = bm.width
                val imageHeight = bm.height
                val dst = RectF()
                val drawMatrix = Matrix()
                dst.set(0f, 0f, imageWidth.toFloat(), imageHeight.toFloat())
                ViewUtils.setFitCenterMatrix(
                    imageWidth, imageHeight, surfaceWidth, surfaceHeight, drawMatrix
                )
                ViewUtils.mapRectF(drawMatrix, false, dst)
                // createBitmap returns a new bitmap sized to the matrix-mapped bounds, smoothed
                // because filter is true; placing it is left to drawCentered.
                return Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, drawMatrix, true)
            }
            return null
        }

        private fun drawCentered(bitmap: Bitmap) {
            val holder = surfaceHolder
            var canvas: Canvas? = null
            try {
                // lockCanvas gives null when the surface is not ready, and then nothing is drawn;
                // the finally block posts only a canvas that was actually locked, even if
                // drawBitmap throws.
                canvas = holder.lockCanvas()
                if (canvas != null) {
                    // A bitmap larger than the surface gets negative offsets and is cropped evenly
                    // on both sides.
                    canvas.drawBitmap(
                        bitmap,
                        (surfaceWidth - bitmap.width) / 2f,
                        (surfaceHeight - bitmap.height) / 2f,
                        null
                    )
                }
            } finally {
                if (canvas != null) holder.unlockCanvasAndPost(canvas)
            }
        }

    }


}
