/*
 * Shows a chosen image in a crop view, lets the user pick a region and, on tapping crop, writes
 * that region to a JPEG file in app storage. onCreate reads the ChosenImage from the arguments,
 * and onCreateView sets up the crop view's drawables and tracking. It also starts loading the
 * picture on an io thread and hands the result to CropImageConsumer on the main thread. onClick
 * runs cropChosenImage the same way. cropChosenImage yields nothing until croppedBitmap,
 * chosenImage and the crop view's image and crop layer are all set.
 */
package app.crop2

import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import java.io.File
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.dispatch.DispatchAdapter
import app.quasalio.UltTracker
import apps.loader.BackgroundTask
import com.quabevik.appwidget.ActionDispatcher
import com.quabevik.aqua.launcher.app.animicon.CropView
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.SingleImageThemeCreatorActivity
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ChosenImage
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.UltConst
import jp.co.weltalin.android.ult.ual.ScreenName

class CropWallpaperFragment : Fragment(), View.OnClickListener {
    /**
     * Supplies only the page type and section passed to UltTracker.
     */
    private val viewModel = CropUltConstants()
    lateinit var simpleActivity: SingleImageThemeCreatorActivity
    lateinit var cropView: CropView
    @JvmField var croppedBitmap: Bitmap? = null
    @JvmField var chosenImage: ChosenImage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or wrongly typed argument leaves chosenImage null, so a later crop returns
        // null.
        val image = arguments?.getSerializable("crop_image_uri") as? ChosenImage ?: return
        chosenImage = image
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = layoutInflater.inflate(R.layout.fragment_crop_wallpaper, container, false)
        // The fragment must be hosted by SingleImageThemeCreatorActivity; any other host makes
        // this cast throw.
        simpleActivity = activity as SingleImageThemeCreatorActivity
        cropView = view.findViewById(R.id.cropView)
        context?.apply {
            cropView.setCornerImages(
                    androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_resizing_rect_grip),
                    androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_resizing_rect_grip_pressed))
            cropView.setHandleImages(
                    androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_resizing_rect_grip),
                    androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_resizing_rect_grip_pressed))
            cropView.setEdgeImages(
                    androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_crop_resizingrect_line),
                    androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_crop_resizingrect_line_pressed))
            androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_theme_front_1)?.let({
                cropView.setOverlayDrawable(it)
            })
        }
        view.findViewById<TextView>(R.id.button_crop).apply {
            UltTracker.logClickWithDefaults(context, viewModel.PAGE_TYPE, viewModel.SEC, UltConst.Slk.CROP)
            setOnClickListener(this@CropWallpaperFragment)
        }
        // Loads the picture off the main thread and delivers it back on the main thread; failures
        // go to DispatchAdapter.
        io.reactivex.internal.operators.maybe.MaybeFromCallable(BackgroundTask(this, 4))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(CropImageConsumer(this, 0), DispatchAdapter(this, 1))
        container?.id
        UltTracker.apply {
            // Clears the page's sender before logging the view.
            clearSender(viewModel.PAGE_TYPE)
            logViewForType(view.context, viewModel.PAGE_TYPE)
        }
        ScreenName.FORM_IMAGE_CROPPER.sendLog()
        return view
    }

    override fun onClick(v: View?) {
        if (v?.id != R.id.button_crop) {
            return
        }
        val dialog = simpleActivity.processDialog
        // Ignores taps while a save is already in progress.
        if (dialog.isShowing) return
        val message: String = getString(R.string.crop_wallpaper_dialog_saving)
        simpleActivity.showProcessDialog(message)
        // A Pair goes to ActionDispatcher, an error to CropImageConsumer, and a null result
        // completes the Maybe empty, which dismisses the dialog.
        io.reactivex.internal.operators.maybe.MaybeFromCallable { cropChosenImage() }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ActionDispatcher(this, 29), CropImageConsumer(this, 1), { simpleActivity.dismissProcessDialog() })
    }

    /**
     * Cuts the crop rect out of the loaded picture, writes it as the chosen image's crop file
     * (theme_material/background/<source hash>, as the gallery names it) and returns the rect in
     * the shown image's pixels with the file's uri. Null when no picture or image is loaded.
     */
    private fun cropChosenImage(): Pair<Rect, Uri>? {
        // Each missing piece returns null, which ends the Maybe empty instead of throwing.
        val source = croppedBitmap ?: return null
        val image = chosenImage ?: return null
        val shown = cropView.image ?: return null
        val fraction = cropView.cropLayer?.cropRect ?: return null
        // This rect is in the shown drawable's intrinsic pixels, with unclamped fractions. For
        // example, fractions 0.25 to 0.75 on an 800×600 drawable give Rect(200, 150, 600, 450).
        val rect = Rect((fraction.left * shown.intrinsicWidth).toInt(), (fraction.top * shown.intrinsicHeight).toInt(),
                (fraction.right * shown.intrinsicWidth).toInt(), (fraction.bottom * shown.intrinsicHeight).toInt())
        // The source cut uses fractions clamped to 0..1. On a source 1000 pixels wide, left 0.25
        // and right 0.75 give x 250 and width 500.
        val left = (fraction.left.coerceIn(0f, 1f) * source.width).toInt()
        val top = (fraction.top.coerceIn(0f, 1f) * source.height).toInt()
        // Coercing to at least 1 keeps createBitmap from getting a zero width or height when right
        // equals left.
        val width = ((fraction.right.coerceIn(0f, 1f) * source.width).toInt() - left).coerceAtLeast(1)
        val height = ((fraction.bottom.coerceIn(0f, 1f) * source.height).toInt() - top).coerceAtLeast(1)
        val cropped = Bitmap.createBitmap(source, left, top, width, height)
        val dir = File(simpleActivity.filesDir, "theme_material/background")
        dir.mkdirs()
        // The name comes from the source uri's hash, so cropping the same source again overwrites
        // the same file.
        val file = File(dir, image.sourceUri.hashCode().toString())
        // Uses JPEG at full quality; use closes the stream even if compress fails.
        file.outputStream().use { cropped.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return Pair(rect, Uri.fromFile(file))
    }
}
