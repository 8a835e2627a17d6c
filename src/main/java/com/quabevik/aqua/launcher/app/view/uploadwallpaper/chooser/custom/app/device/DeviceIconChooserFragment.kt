/*
 * Lets the user pick a device image as a custom icon. Once the media images permission is held, it
 * lists gallery images in a three-column grid, and a tap opens the crop screen in place of the
 * current one. When a cropped uri arrives through CropViewModel, the holder's AppIcon whose id
 * equals the "target" argument takes that uri as its custom icon. AppIconViewModel is then
 * refreshed and the crop screen popped. Without arguments no view is returned.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.app.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.app.pager.OptionBarViewModel
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppIconCustomize
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery.GalleryImageLoader
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.SingleImage
import com.google.android.material.snackbar.Snackbar
import app.crop.CropViewModel
import app.crop.CropWallpaperFragment
import jp.co.weltalin.android.ult.UltConst
import app.material.AppIconViewModel
import oneshot.SingleUseValue
import app.permission.MediaImagesPermission
import app.permission.PermissionHelper
import app.ult.tracking.DeviceIconChooserTracking
import app.quasalio.UltTracker
import app.util3.CommonUtils2

class DeviceIconChooserFragment: Fragment() {
    /**
     * Set only when the loader returns a non-empty list; reading it earlier throws.
     */
    lateinit var images: List<SingleImage>

    /**
     * Id of the holder icon to replace, read from the "target" argument; -1 when the key is
     * missing.
     */
    var targetIconId: Int = -1
    private val tracker: DeviceIconChooserTracking = DeviceIconChooserTracking

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_device_icon, container, false)
        val context = view.context

        // With the permission already held the grid is built now; otherwise setupView is passed as
        // the request's callback.
        if (PermissionHelper.hasPermissions(context, MediaImagesPermission())) {
            setupView(view)
        } else {
            PermissionHelper().request(context, "permission_of_media_images") { setupView(view) }
        }

        val pageType = tracker.pageType
        UltTracker.clearSender(pageType)
        UltTracker.logViewForType(view.context, pageType)

        val bundle = this.arguments
        if (bundle != null) {
            targetIconId = bundle.getInt("target", -1)
        } else {
            // Without arguments there is no target icon, so the fragment returns no view.
            return null
        }
        return view
    }

    private fun setupView(view: View) {
        val noImageMsg = view.findViewById<TextView>(R.id.no_image_message)
        val galleryImages :RecyclerView?= view.findViewById(R.id.icons)
        galleryImages?.run {
            setHasFixedSize(true)
            layoutManager = GridLayoutManager(view.context, 3)
            // Turning off split touches keeps two cells from taking a touch at the same time.
            setMotionEventSplittingEnabled(false)

            GalleryImageLoader(view.context).loadImages {
                // An empty result shows the no-image message and leaves the grid without an
                // adapter.
                if (it.isEmpty()) {
                    noImageMsg.visibility = View.VISIBLE
                    return@loadImages
                }
                images = it
                noImageMsg.visibility = View.GONE

                val onImageClick: ((SingleImage) -> Unit) = {singleImage->

                    UltTracker.logClickWithDefaults(view.context, tracker.pageType, tracker.sec, UltConst.Slk.SELECT)

                    val viewModelProvider = ViewModelProvider(requireActivity())
                    val optionBarViewModel = viewModelProvider.get(OptionBarViewModel::class.java)
                    optionBarViewModel.mutableEvent.value = SingleUseValue(false)

                    // once the cropped image arrives, use it as the target icon and close the cropper
                    viewModelProvider.get(CropViewModel::class.java).uri.observe(viewLifecycleOwner, {handler->
                        handler?.take()?.let {
                            // A null handler or a null take() result skips everything. If no
                            // AppIcon matches targetIconId nothing is changed, but the list is
                            // still refreshed and the crop screen popped.
                            ThemeMaterials.holder.appIcons.find { appIcon -> appIcon.id == targetIconId }?.run {
                                customIconBitmap = it.toString()
                                custom = AppIconCustomize.ICON
                            }
                            viewModelProvider.get(AppIconViewModel::class.java).refresh()
                            activity?.supportFragmentManager?.run {
                                // Pops the crop fragment added below, bringing back the screen it
                                // replaced.
                                popBackStack()
                            }
                        }
                    })

                    val cropWallpaperFragment = CropWallpaperFragment().apply {

                        // The picked image's content uri reaches the crop screen under
                        // crop_image_uri.
                        arguments = CommonUtils2.pairsToBundle("crop_image_uri" to singleImage.contentUri)
                    }

                    activity?.supportFragmentManager?.beginTransaction()?.run {
                        replace(R.id.container_single_image, cropWallpaperFragment)
                        // The back stack entry, named after the crop fragment's class, is what
                        // popBackStack and the back button undo.
                        addToBackStack(CropWallpaperFragment::class.java.canonicalName)
                        commit()
                    }
                }
                // The adapter gets the same list stored in images and passes onImageClick on to
                // every view holder.
                galleryImages.adapter = SingleImageAdapter(it, this@DeviceIconChooserFragment, onImageClick)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Builds a 5000 ms snackbar whose content is the error_load_image_snackbar_layout view,
        // with the default padding removed.
        val snackbar = Snackbar.make(this.view ?: return, "", 5000)
        (snackbar.view as Snackbar.SnackbarLayout).run {
            addView(LayoutInflater.from(context).inflate(R.layout.error_load_image_snackbar_layout, null, false))
            setPadding(0, 0, 0, 0)
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
