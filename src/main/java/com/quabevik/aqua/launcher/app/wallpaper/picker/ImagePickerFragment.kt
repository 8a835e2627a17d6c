/*
 * Runs the image picker screen: once media image permission is held or the request callback runs,
 * it wires a folder spinner and a three-column grid, then loads all images. The load callback
 * fills the spinner with distinct folder names and creates a fresh ImagePickerAdapter; spinner
 * choices call filterByFolder on it. Each item click toggles the image in the adapter's
 * selectedImages and re-filters by the spinner's current item to redraw the checks. It logs page
 * views and clicks, and LauncherIntents.chooserListener is set only while its view exists.
 */
package com.quabevik.aqua.launcher.app.wallpaper.picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.LauncherIntents
import listener.GalleryListener
import app.folder.spinner.FolderSpinnerAdapter
import app.permission.MediaImagesPermission
import app.permission.PermissionHelper
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery.GalleryImageLoader
import com.quabevik.aqua.launcher.buzzhome.R
import com.google.android.material.snackbar.Snackbar
import jp.co.weltalin.android.ult.UltConst
import jp.co.weltalin.android.ult.ual.ScreenName
import pickerlog.PickerLogHelper

class ImagePickerFragment : Fragment() {

    companion object {
        const val INITIAL_POSITION = 0
    }

    /**
     * Null until the load callback runs with images; each such run replaces it with a new adapter
     * whose selection starts empty.
     */
    var imageAdapter: ImagePickerAdapter? = null
    @JvmField
    val trackingHelper = PickerLogHelper()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_image_picker, container, false)
        val context = view.context

        // Without permission, setupView runs only from the callback given to the request, so the
        // returned view has no listeners or grid content until then.
        if (PermissionHelper.hasPermissions(context, MediaImagesPermission())) {
            setupView(view)
        } else {
            PermissionHelper().request(context, "permission_of_media_images") {
                setupView(view)
            }
        }

        // Page view logging happens whether or not permission is already held.
        UltTracker.clearSender(trackingHelper.getPageType())
        UltTracker.logViewForType(context, trackingHelper.getPageType())
        ScreenName.IMAGE_PICKER.sendLog()

        // Cleared in onDestroyView, so it lasts only as long as this fragment's view.
        LauncherIntents.chooserListener = GalleryListener()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LauncherIntents.chooserListener = null
    }

    fun setupView(view: View) {
        val noImageMessage = view.findViewById<TextView>(R.id.no_image_message)
        // Cancel closes the picker (OK does so after handing on the picked images).
        view.findViewById<View>(R.id.cancel_chooser).setOnClickListener {
            parentFragmentManager.popBackStack()
        }

        val folderSpinner = view.findViewById<Spinner>(R.id.folder_spinner)
        val folderAdapter = FolderSpinnerAdapter(layoutInflater)
        folderSpinner.adapter = folderAdapter

        val galleryList = view.findViewById<RecyclerView>(R.id.gallery_list)
        galleryList.setHasFixedSize(true)
        // Three columns match the adapter's third-of-width cell height and its every-third-item
        // margin rule.
        galleryList.layoutManager = GridLayoutManager(view.context, 3)
        // Keeps a touch from being split across two cells at once.
        galleryList.isMotionEventSplittingEnabled = false
        // No item animations, so the full redraw after each toggle happens without animation.
        galleryList.itemAnimator = null

        folderSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                UltTracker.logClickWithDefaults(
                    folderSpinner.context,
                    trackingHelper.getPageType(),
                    trackingHelper.sec,
                    UltConst.Slk.FOLDER
                )

                // Any pick other than the first spinner item also logs a directory event.
                if (position != 0) {
                    UltTracker.logEventSlk(
                        folderSpinner.context,
                        trackingHelper.getPageType(),
                        UltConst.EventName.DIRECTORY_OTHER,
                        UltConst.Key.CLICK,
                        UltConst.Slk.OK
                    )
                }

                val folder = folderAdapter.items[position]
                // Does nothing before the first load has created imageAdapter.
                imageAdapter?.filterByFolder(folder)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // do nothing
            }
        }

        GalleryImageLoader(view.context).loadImages { images ->
            noImageMessage.visibility = if (images.isEmpty()) View.VISIBLE else View.GONE

            // An empty result shows the message and leaves the spinner and grid as they were.
            if (images.isEmpty()) return@loadImages

            // update ui
            val firstTime = folderAdapter.isEmpty()
            // Folder names keep first-seen order with duplicates dropped; emptiness is checked
            // before this, so the spinner is forced to item 0 only on the first non-empty load.
            folderAdapter.setItems(images.map { it.folderName }.distinct().toList())
            if (firstTime) folderSpinner.setSelection(0)

            imageAdapter = ImagePickerAdapter(images, this) { image ->
                UltTracker.logClickWithDefaults(
                    view.context,
                    trackingHelper.getPageType(),
                    trackingHelper.sec,
                    UltConst.Slk.ITEM
                )
                // After the toggle, re-filtering by the spinner's selected item redraws the grid
                // with the new check state; a null selection shows all images.
                val adapter = imageAdapter
                // Membership here uses list containment, not the adapter's id comparison.
                if (image in (adapter?.selectedImages ?: listOf())) {
                    adapter?.selectedImages?.remove(image)
                } else {
                    adapter?.selectedImages?.add(image)
                }
                (galleryList.adapter as? ImagePickerAdapter)?.filterByFolder(folderSpinner.selectedItem?.toString())
            }
            // The click lambda reads imageAdapter only when tapped, so it sees the adapter
            // assigned here.
            galleryList.adapter = imageAdapter
        }
        // OK hands the picked images to the host as the "add_images" result (WallpaperPickerClickListener kind 0).
        view.findViewById<View>(R.id.commit_chooser).setOnClickListener(WallpaperPickerClickListener(this, 0))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Builds a 5000 ms snackbar on this view and puts the error_load_image layout inside it.
        super.onViewCreated(view, savedInstanceState)
        (this.view?.let { Snackbar.make(it, "", 5000) })?.apply {
            (this.view as Snackbar.SnackbarLayout).addView(
                LayoutInflater.from(this@ImagePickerFragment.context)
                    .inflate(R.layout.error_load_image_snackbar_layout, null, false)
            )
            // Clearing the padding lets the added layout fill the snackbar edge to edge.
            this.view.setPadding(0, 0, 0, 0)
        }
    }
}
