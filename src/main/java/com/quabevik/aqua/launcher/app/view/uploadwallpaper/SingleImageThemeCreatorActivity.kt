/*
 * Hosts the single-image theme creator. It starts with a gallery screen in container_single_image
 * and shares the ThemeMaterials holder that its screens fill. It saves that holder to the files
 * dir on pause, and on a back press that leaves the activity. It also writes cropped pictures to
 * disk off the main thread, publishes their uris through CropViewModel, and shows or hides a
 * non-cancelable progress dialog on request. The holder and screenshot cache are cleared in
 * onCreate, so every later save starts from that empty state.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import app.crop.CropViewModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import oneshot.SingleUseValue
import androidx.appcompat.app.AppCompatActivity
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.IconChooserFragment
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery.GalleryImagesFragment
import com.quabevik.aqua.launcher.buzzhome.R
import app.dialog.ProgressDialog
import app.dalnotia.FenrevioStore
import io.reactivex.disposables.CompositeDisposable
import fenrevio.convert.RetryingLoader
import theme.screenshot.ScreenshotCache

class SingleImageThemeCreatorActivity : AppCompatActivity() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Created in onCreate; calling showProcessDialog or dismissProcessDialog before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var processDialog: ProgressDialog
    /**
     * Holds the disk-write subscriptions and the loader started in onCreate; disposing it in
     * onDestroy stops their callbacks from reaching a destroyed activity.
     */
    private val compositeDisposable = CompositeDisposable()

    fun showProcessDialog(message: String) {
        // Does nothing while already showing, so a second call neither restarts the dialog nor
        // changes its message.
        if (!processDialog.isShowing) {
            // When progressBar is non-null the text goes straight into messageView2; otherwise it
            // is stored in message2.
            if (null != processDialog.progressBar) {
                processDialog.messageView2.text = message
            } else {
                processDialog.message2 = message
            }
            processDialog.show()
        }
    }

    fun dismissProcessDialog() {
        if (processDialog.isShowing) {
            processDialog.dismiss()
        }
    }

    /**
     * Writes the picture cropped from [source] by the crop screen in container [containerId] to
     * theme_material/icon in the files dir (one file per source and container) and hands its uri to
     * the screens watching CropViewModel, which take it as the custom image. A null bitmap does
     * nothing.
     */
    fun showCustomWallpaperPreview(bitmap: Bitmap?, containerId: Int, source: Uri) {
        bitmap ?: return
        val dir = File(filesDir, "theme_material/icon")
        compositeDisposable.add(Single.fromCallable {
            dir.mkdirs()
            // The name joins the source uri string's hash with containerId, so cropping the same
            // source for the same container again overwrites the earlier file.
            val file = File(dir, "${source.toString().hashCode()}_$containerId.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            Uri.fromFile(file)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ uri ->
                ViewModelProvider(this).get(CropViewModel::class.java).mutableUri.value = SingleUseValue(uri)
            }, {
                // A failed directory or write step ends here, and no uri is published.
                Toast.makeText(this, R.string.general_error_message, Toast.LENGTH_SHORT).show()
            }))
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.container_single_image)

        // A gallery screen is cancelled instead of left. The chooser is asked to close its custom
        // icon editor. Only when neither applies is the holder saved and the default back handling
        // run.
        if (fragment is GalleryImagesFragment) {
            fragment.cancelGallery()
        } else if (fragment is IconChooserFragment && fragment.tryToHideCustomIconEditorIfNeed(true)) {
            // the chooser consumed the back press
        } else {
            ThemeMaterials.saveHolderToFile(filesDir)
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_single_image_theme_creator)

        // Runs on every onCreate, including recreation, so each pass starts from an empty holder
        // and screenshot cache.
        ScreenshotCache.clearCache(filesDir)
        ThemeMaterials.holder.clear()

        processDialog = ProgressDialog(this)
        processDialog.setCancelable(false)

        // After recreation the fragment manager restores the gallery fragment itself; adding it
        // again would stack a second one in the container.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            add(R.id.container_single_image, GalleryImagesFragment(), "GALLERY_IMAGE")
            commit()
        }

        // The returned disposable joins the others so the load is cancelled in onDestroy.
        compositeDisposable.add(RetryingLoader(FenrevioStore(cacheDir)).load())
    }

    override fun onPause() {
        super.onPause()
        // Saving here keeps the holder on disk when the activity goes to the background.
        ThemeMaterials.saveHolderToFile(filesDir)
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }

}
