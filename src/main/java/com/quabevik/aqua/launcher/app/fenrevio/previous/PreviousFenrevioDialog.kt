/*
 * Shows a dialog that previews the saved previous home and lets the user restore it. On creation
 * it decodes the screenshot files in fenrevioDir off the main thread and adds one ImageView page
 * for each to a PagedView. On confirm it clears this app's live wallpaper if it is active, then
 * runs PreviousFenrevioController.restoreHome, dismisses itself and passes the result to the
 * listener. Dismissal disposes any pending decoding and clears the tracker sender.
 */
package com.quabevik.aqua.launcher.app.fenrevio.previous

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.quabevik.aqua.launcher.app.fenrevio.previous.PreviousFenrevioController.HomeRestoreCallbackApi
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.view.PageIndicatorView
import com.quabevik.aqua.launcher.view.PagedView
import app.dialog.TrackingDialog
import logging.ErrorLogger
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import jp.co.weltalin.android.kisekae.livewallpaper.LiveWallpaperService
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import app.quasalio.UltTracker
import app.cache.DialogUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

class PreviousFenrevioDialog(
        context: Context?,
        private val workspaceView: WorkspaceView,
        private val fenrevioDir: File,
        private val listener: HomeRestoreCallbackApi) : TrackingDialog(context, R.style.Theme_BuzzAlertDialog) {
    companion object {
        /**
         * Resets the system wallpaper and disables the LiveWallpaperService component.
         * DONT_KILL_APP keeps this app's process alive while the component state changes.
         */
        private fun clearLiveWallpaper(context: Context) {
            (context.getSystemService(Context.WALLPAPER_SERVICE) as WallpaperManager).clear()
            context.packageManager.setComponentEnabledSetting(
                ComponentName(context, LiveWallpaperService::class.java),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP)
        }

        /**
         * True only when the current wallpaper is a live wallpaper whose component is this app's
         * LiveWallpaperService. A static wallpaper has null wallpaperInfo, so it yields false.
         */
        private fun isActiveLiveWallpaper(context: Context): Boolean {
            val definedWallpaper = ComponentName(context, LiveWallpaperService::class.java)
            val wallpaperInfo = (context.getSystemService(Context.WALLPAPER_SERVICE) as WallpaperManager).wallpaperInfo
            return (wallpaperInfo != null
                    && wallpaperInfo.component == definedWallpaper)
        }
    }

    internal fun onConfirmClicked(view: View) {
        //過去ホームの復元　ログ送信
        UltTracker.logClickWithDefaults(context, PageType.PREVIOUS_FENREVIO_DIALOG, Sec.PRV_DLG, Slk.OK, null, 16)

        // Clicks on the confirm view are turned off so a second tap cannot start another restore
        // while this one runs.
        view.isClickable = false
        if (isActiveLiveWallpaper(context)) {
            clearLiveWallpaper(context)
        }

        // The dialog stays open until restoreHome reports back. It is dismissed before the
        // listener gets the success flag.
        PreviousFenrevioController().restoreHome(context, workspaceView) { success ->
            DialogUtils.dismissDialog(this@PreviousFenrevioDialog)
            listener.onResult(success)
        }
    }

    override fun cancel() {
        // Dialog.cancel also dismisses, so cancelling runs the cleanup in dismiss as well.
        super.cancel()
        UltTracker.logClickWithDefaults(context, PageType.PREVIOUS_FENREVIO_DIALOG, Sec.PRV_DLG, Slk.CANCEL, null, 16)
    }

    private val disposables = CompositeDisposable()

    override fun dismiss() {
        super.dismiss()
        // This stops a decoding result that arrives after dismissal from adding views.
        disposables.dispose()
        UltTracker.clearSender(PageType.PREVIOUS_FENREVIO_DIALOG)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.previous_fenrevio_dialog)

        findViewById<View>(R.id.confirm).setOnClickListener { onConfirmClicked(it) }
        findViewById<View>(R.id.cancel).setOnClickListener { cancel() }

        val pagedView = findViewById<PagedView>(R.id.previous_fenrevio_screenshots).also {
            it.setPageIndicatorView(findViewById<View>(R.id.page_indicator) as PageIndicatorView)
        }
        // Decoding runs on the io scheduler and views are added on the main thread. A failure is
        // only logged, which leaves the pager empty.
        disposables.add(
                Single.fromCallable<List<Bitmap>> {
                    // Decodes every screenshot image saved in the fenrevio directory
                    fenrevioDir.listFiles()?.filter {
                        // Any file whose name contains screenshot is picked. If fenrevioDir is not
                        // a readable directory, listFiles returns null and the result is an empty
                        // list.
                        it.name.contains("screenshot")
                    }?.map {
                        // A file that cannot be opened or read is logged and becomes null, as does
                        // one BitmapFactory cannot decode. filterNotNull drops these, so a bad
                        // file loses only its own page.
                        try {
                            FileInputStream(it).use { fis ->
                                BitmapFactory.decodeStream(fis)
                            }
                        } catch (e: FileNotFoundException) {
                            ErrorLogger.log(e)
                            null
                        } catch (e: IOException) {
                            ErrorLogger.log(e)
                            null
                        }
                    }?.filterNotNull() ?: emptyList()
                }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ bitmaps: List<Bitmap> ->
                            for (bitmap in bitmaps) {
                                // Each bitmap becomes its own page of the PagedView, which also
                                // drives the page indicator set above.
                                val imageView = ImageView(context)
                                imageView.setImageBitmap(bitmap)
                                pagedView.addView(imageView)
                            }
                        }) {
                    ErrorLogger.log(it)
                }
        )

        UltTracker.logViewForType(context, PageType.PREVIOUS_FENREVIO_DIALOG)
    }
}
