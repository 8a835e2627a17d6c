/*
 * Takes an image URI from the fragment arguments, decodes it on an io thread and shows it in a
 * CropView for cropping. The crop button builds a cropped bitmap off the main thread and passes
 * it, with the URI, to the hosting SingleImageThemeCreatorActivity for a preview. Both Rx
 * subscriptions go into one CompositeDisposable that is cleared in onDestroyView, so results that
 * arrive after the view is gone are dropped. Page-view logging runs on every onCreateView.
 */
package app.crop

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.ult.tracking.IconImageCropperTracking
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.app.animicon.CropView
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.SingleImageThemeCreatorActivity
import com.quabevik.aqua.launcher.buzzhome.R
import androidx.core.content.ContextCompat as ContextColorCompat
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import jp.co.weltalin.android.ult.UltConst
import jp.co.weltalin.android.ult.ual.ScreenName

@Suppress("DEPRECATION")
class CropWallpaperFragment: Fragment() {
    var imageUri: Uri? = null
    private var bitmap: Bitmap? = null
    @JvmField var activity: SingleImageThemeCreatorActivity? = null
    private val tracker = IconImageCropperTracking
    private val disposables = CompositeDisposable()

    private lateinit var cropView: CropView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without the "crop_image_uri" argument, the fragment returns no view and none of the
        // setup below runs.
        imageUri = arguments?.getParcelable<Uri>("crop_image_uri") ?: return null
        val content = layoutInflater.inflate(R.layout.fragment_crop_wallpaper, container,false)
        // The host must be a SingleImageThemeCreatorActivity. Otherwise no view is created, and
        // the field keeps its earlier value because the assignment is skipped.
        activity = getActivity() as? SingleImageThemeCreatorActivity ?: return null
        cropView = content.findViewById(R.id.cropView)
        val context = context
        // The grip and edge drawables are applied only while a context is attached; otherwise
        // these setters are skipped.
        if (context != null) {
            cropView.apply {
                setCornerImages(ContextColorCompat.getDrawable(context, R.drawable.ic_resizing_rect_grip),
                    ContextColorCompat.getDrawable(context, R.drawable.ic_resizing_rect_grip_pressed))
                setHandleImages(ContextColorCompat.getDrawable(context, R.drawable.ic_resizing_rect_grip),
                    ContextColorCompat.getDrawable(context, R.drawable.ic_resizing_rect_grip_pressed))
                setEdgeImages(ContextColorCompat.getDrawable(context, R.drawable.ic_crop_resizingrect_line),
                    ContextColorCompat.getDrawable(context, R.drawable.ic_crop_resizingrect_line_pressed))
            }
        }

        val btnCrop = content.findViewById<TextView>(R.id.button_crop)
        btnCrop.setOnClickListener { button ->
            // Logs the crop link on each tap.
            UltTracker.logClickWithDefaults(btnCrop.context, IconImageCropperTracking.pageType,
                IconImageCropperTracking.sec, UltConst.Slk.CROP)
            // The button is disabled so repeated taps cannot start overlapping crops. It is
            // enabled again on an error or a null bitmap, and stays disabled once the preview is
            // shown.
            button.isEnabled = false
            cropView.getCroppedBitmapFromOriginal2()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        bitmap = it
                        // With no host activity the result is dropped and the button stays
                        // disabled.
                        val activity = activity ?: return@subscribe
                        val uri = imageUri
                        if( bitmap == null || uri == null ) {
                            button.isEnabled = true
                            Toast.makeText(button.context, R.string.general_error_message, Toast.LENGTH_SHORT).show()
                        } else {
                            // id here is this fragment's own id property.
                            activity.showCustomWallpaperPreview(bitmap, id, uri)
                        }
                    },
                    { button.isEnabled = true }
                ).also { disposables.add(it) }
        }

        // Decode the selected image off the main thread, then show it for cropping
        Maybe.fromCallable {
            // imageUri was set non-null at the top of onCreateView. If openInputStream or
            // decodeStream yields null, the Maybe completes empty and neither handler runs. A
            // thrown exception, such as a missing file, reaches the error handler, which finishes
            // the activity.
            requireContext().contentResolver.openInputStream(imageUri!!)?.use { BitmapFactory.decodeStream(it) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ cropView.imageBitmap = it }, { activity?.finish() })
            .also { disposables.add(it) }

        val containerId = container?.id
        UltTracker.setPageType(IconImageCropperTracking.pageType)
        UltTracker.logViewForType(content.context, IconImageCropperTracking.pageType)
        ScreenName.FORM_ICON_CROPPER.sendLog()
        return content
    }

    override fun onDestroyView() {
        // clear() disposes the current subscriptions but leaves the container usable, so a view
        // created again later can add new ones. After dispose(), every later add would be disposed
        // at once.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        const val REQUEST_CODE = 0
    }
}
