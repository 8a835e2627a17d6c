/*
 * Lets the user crop an image given by the intent's data URI. onCreate sets the CropView's
 * handles, borders and aspect lock from the "uniform" extra, reads the output size limits, shows a
 * non-cancelable progress dialog and starts an RxJava Single that loads the image off the main
 * thread and delivers the outcome on it. The activity is also the ImageLoadCallback: it copies a
 * content URI or downloads a URL into a file, decodes that file downscaled to about one megapixel
 * with rotation applied, and records the file path. The subscription sits in a CompositeDisposable
 * that onDestroy disposes, and a failed load is reported by a toast at the next onStop.
 */
package com.quabevik.appwidget.imagecropper

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Toast

import com.quabevik.appwidget.ActionClickListener
import com.quabevik.appwidget.ActionDispatcher
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.common.ui.imagecrop.CropView
import com.quabevik.common.util.TimberLog
import androidx.core.content.ContextCompat as ContextColorCompat
import app.clicks.ClickDispatcher
import app.clicks.ImageLoadTask
import app.dialog.ProgressDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL

class ImageCropperActivity : Activity(), LoadImageFromMediaStore.ImageLoadCallback {

    /**
     * When true, onStop shows the cannot-load toast and then clears the flag, so each failure is
     * reported at most once.
     */
    var loadFailed = false

    lateinit var progressDialog: ProgressDialog
    lateinit var cropView: CropView
    /**
     * lateinit, so reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var bitmap: Bitmap

    /**
     * Output limits from the intent extras, defaulting to 1080 by 720 when absent; both stay 0 if
     * onCreate finishes early for a missing URI.
     */
    var maxWidth: Int = 0
    var maxHeight: Int = 0
    /**
     * Copied from the "uniform" extra into the CropView's keepAspectRatio.
     */
    private var uniform = false
    /**
     * Starts empty; setFilePath overwrites it only with a non-null path.
     */
    @JvmField var filePath = ""
    /**
     * Holds the load subscription so onDestroy can cancel it and no result reaches a destroyed
     * activity.
     */
    private var disposables = io.reactivex.disposables.CompositeDisposable();

    /**
     * Streams the URL's content into file in 1024-byte chunks until read returns -1. If the
     * connection gives no input stream it returns without creating the file; IOExceptions reach
     * the caller after the finally block closes whatever was opened.
     */
    @Throws(IOException::class)
    override fun downloadImage(url: URL, file: File) {
        var fos: FileOutputStream? = null
        var stream: InputStream? = null
        try {
            val connection = url.openConnection()
            stream = connection.inputStream
            if (stream == null) {
                return;
            }

            fos = FileOutputStream(file)
            val buffer = ByteArray(1024)

            var bytesRead = stream.read(buffer)
            while (bytesRead != -1) {
                fos.write(buffer, 0, bytesRead)
                bytesRead = stream.read(buffer)
            }
        } finally {
            fos?.close()
            stream?.close()
        }
    }

    /**
     * Opens the file twice because the first stream is consumed by the bounds-only pass in
     * calculateInSampleSize. Returns null when the file can't be opened or decoding fails;
     * otherwise the result is scaled to about 1024*1024 pixels at most and rotated, unless that
     * transform fails, in which case the sampled bitmap is returned unchanged.
     */
    override fun decodeBitmap(file: File, rotation: Int): Bitmap? {
        val inSampleSize: Int
        val stream: FileInputStream
        try {
            val sizeStream = FileInputStream(file)
            inSampleSize = calculateInSampleSize(sizeStream)
            sizeStream.close()
            stream = FileInputStream(file)
        } catch (e: FileNotFoundException) {
            TimberLog.w(TAG, e)
            return null
        } catch (e: IOException) {
            TimberLog.w(TAG, e)
            return null
        }

        val options = BitmapFactory.Options()
        options.inDither = true
        // With 2, each side is decoded at half size, a quarter of the pixels; 0 or 1 decode at
        // full size.
        options.inSampleSize = inSampleSize
        var bitmap = BitmapFactory.decodeStream(stream, null, options)
        try {
            stream.close()
        } catch (e: IOException) {
            TimberLog.e(TAG, e.toString())
        }

        if (bitmap == null) {
            return null
        }

        var size = bitmap.width * bitmap.height
        TimberLog.d(TAG, "decoded bitmap : ${bitmap.width},${bitmap.height}(${size})")

        // Downscale to at most 1024*1024 pixels and apply the rotation
        if (size > 1024 * 1024 || rotation != 0) {
            var width = bitmap.width;
            var height = bitmap.height;
            // Area-based factor: for 2048x2048, scale = sqrt(1048576 / 4194304) = 0.5, giving
            // 1024x1024. It is capped at 1 so an image that only needs rotation is never enlarged.
            var scale = Math.sqrt((1024 * 1024).toDouble() / (width * height).toDouble()).toFloat();
            if (scale > 1.0f) {
                scale = 1.0f;
            }

            var bitmapNew: Bitmap? = null
            try {
                val matrix = Matrix()
                // Scaling comes before rotation; createBitmap sizes the output to the transformed
                // bounds, so a 90-degree turn swaps width and height.
                matrix.postScale(scale, scale)

                if (rotation != 0) {
                    matrix.postRotate(rotation.toFloat());
                }

                bitmapNew = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            } catch (e: IllegalArgumentException) {
                TimberLog.w(TAG, e)
            } catch (e: OutOfMemoryError) {
                TimberLog.w(TAG, e)
            }

            // createBitmap can return the source itself when the matrix changes nothing; recycling
            // it then would destroy the bitmap being returned.
            if (bitmapNew != null && bitmapNew != bitmap) {
                bitmap.recycle();
                bitmap = bitmapNew;

                size = bitmap.width * bitmap.height;
                TimberLog.d(TAG, "scaled bitmap : ${bitmap.width},${bitmap.height}(${size})");
            }
        }

        return bitmap
    }

    /**
     * Same chunked copy as downloadImage but read through the ContentResolver; a null stream
     * returns without creating the file, and exceptions propagate after both streams are closed.
     */
    @Throws(IOException::class)
    override fun copyFromContentUri(fileUri: Uri, file: File) {
        var fos: FileOutputStream? = null
        var stream: InputStream? = null
        try {
            stream = contentResolver.openInputStream(fileUri)
            if (stream == null) {
                return;
            }

            fos = FileOutputStream(file)
            val buffer = ByteArray(1024)

            var bytesRead = stream.read(buffer)
            while (bytesRead != -1) {
                fos.write(buffer, 0, bytesRead)
                bytesRead = stream.read(buffer)
            }
        } finally {
            fos?.close()
            stream?.close()
        }
    }

    /**
     * Null keeps the current path rather than clearing it.
     */
    override fun setFilePath(filePath: String?) {
        if (filePath != null) {
            this.filePath = filePath
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_image_cropper)

        intent?.extras?.let {
            uniform = it.getBoolean("uniform", false)
        }

        findViewById<View>(R.id.btnLeft).setOnClickListener(ActionClickListener(this, 2))
        findViewById<View>(R.id.btnOk).setOnClickListener(ClickDispatcher(this, 0))

        // keepAspectRatio depends on uniform, so this block has to follow the extras read above.
        cropView = findViewById<CropView>(R.id.crop_view).apply {
            keepAspectRatio = uniform

            val normalHandle = ContextColorCompat.getDrawable(this@ImageCropperActivity, R.drawable.ic_resizing_rect_grip)
            val pressedHandle = ContextColorCompat.getDrawable(this@ImageCropperActivity, R.drawable.ic_resizing_rect_grip_pressed)
            cropRectLayer.apply {
                // Edge handles use the normal grip; the four corners use the pressed grip.
                topHandle = normalHandle
                leftHandle = normalHandle
                rightTopHandle = pressedHandle
                leftTopHandle = pressedHandle

                rightHandle = normalHandle
                bottomHandle = normalHandle
                rightBottomHandle = pressedHandle
                leftBottomHandle = pressedHandle
            }

            val normalBorder = ContextColorCompat.getDrawable(this@ImageCropperActivity, R.drawable.resizing_rect_line)
            val pressedBorder = ContextColorCompat.getDrawable(this@ImageCropperActivity, R.drawable.resizing_rect_line_pressed)
            cropRectLayer.apply {
                borderDrawable = normalBorder
                overlayDrawable = pressedBorder
            }
        }

        // With no data URI there is nothing to crop, so the activity closes before the dialog or
        // the load starts, leaving maxWidth, maxHeight and progressDialog unset.
        val uri = intent?.data
        if (uri == null) {
            finish();
            return;
        }

        maxWidth = intent.getIntExtra("output_max_width", 1080)
        maxHeight = intent.getIntExtra("output_max_height", 720)

        // Not cancelable, so back can't dismiss it while the load runs.
        progressDialog = ProgressDialog(this).apply {
            setMessage(R.string.loading_msg)
            style = 1
            setIndeterminateMode(false)
            setCancelable(false)
        }
        com.quabevik.aqua.launcher.app.shrunk.e_2.safeShow(progressDialog)

        // The loader holds this activity as its ImageLoadCallback, so the download, copy, decode
        // and path methods above are what it can call on.
        val callback = LoadImageFromMediaStore(this, this)
        // The callable runs on the io scheduler, and both success and error are observed on the
        // main thread, where views and the dialog may be touched.
        val disposable = io.reactivex.internal.operators.single.SingleFromCallable(ImageLoadTask(callback, uri, 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ActionDispatcher(this, 4), androidx.room.c_2(this, 5))
        disposables.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels a load still in flight; the composite also disposes anything added to it
        // afterwards.
        disposables.dispose()
    }

    override fun onStop() {
        super.onStop()

        if (loadFailed) {
            val message = getString(R.string.error_cannot_load_image)
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            loadFailed = false
        }
    }

    companion object {
        /**
         * Returns the largest power of two strictly below the smaller of width/1024 and
         * height/1024 once that ratio exceeds 1. For 5000x4200 the ratio is min(4, 4) = 4, tmp
         * climbs 1, 2, 4 and the shift gives 2; for 4000x3000 the ratio 2 gives 1. If the bounds
         * can't be read (outWidth or outHeight is -1) it stays 1, and an image under 1024 on a
         * side yields 0, which BitmapFactory treats as 1. The stream is read and not reset, so the
         * caller must not reuse it.
         */
        private fun calculateInSampleSize(stream: InputStream): Int {
            // First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeStream(stream, null, options)

            // Calculate inSampleSize
            var sampleSize = 1
            val photoWidth = options.outWidth
            val photoHeight = options.outHeight

            if (photoWidth != -1 && photoHeight != -1) {
                sampleSize = Math.min(photoWidth / 1024, photoHeight / 1024)
                if (sampleSize > 1) {
                    var tmp = 1;
                    while (sampleSize > tmp) {
                        tmp = tmp shl 1;
                    }

                    sampleSize = tmp shr 1;
                }
            }

            return sampleSize
        }

        private const val TAG = "ImageCropperActivity"
    }
}
