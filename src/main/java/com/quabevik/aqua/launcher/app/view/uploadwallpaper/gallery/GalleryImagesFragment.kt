/*
 * Shows the device's gallery images in a three-column grid, filtered by a folder spinner, and lets
 * the user pick up to nine backgrounds into the shared ThemeMaterials.holder before moving on to
 * the icon chooser. onCreateView checks media-image permission and runs setupView either directly
 * or from the permission request's callback. setupView loads the images, fills the spinner and
 * builds an adapter whose click handler toggles selections. New picks are stored through a lazily
 * created ChosenBackgroundAddingService on an IO coroutine, and each finished add re-filters the
 * grid. onViewCreated can offer a snackbar that restores holder contents from a saved working
 * bench file, and back-stack depth decides how cancel and next behave.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.d0
import app.material.AppIconViewModel
import com.bumptech.glide.Glide
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.IconChooserFragment
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery.service.ChosenBackgroundAddingService
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery.service.DisplayMetricsHolder
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery.service.ImageFileCompressorService
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.SingleImage
import com.google.android.material.snackbar.Snackbar
import confirm.ConfirmDialogHelper
import confirm.ConfirmViewModel
import app.folder.spinner.FolderSpinnerAdapter
import app.ads.LauncherIntents
import jp.co.weltalin.android.ult.UltConst
import jp.co.weltalin.android.ult.ual.ScreenName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listener.GalleryListener
import logging.ErrorLogger
import app.permission.MediaImagesPermission
import app.permission.PermissionHelper
import theme.storage.WorkingBenchStore
import app.quasalio.UltTracker
import app.snackbar.SnackbarHelper
import java.io.IOException

class GalleryImagesFragment : Fragment() {

    companion object {
        /**
         * Re-applies the adapter's folder filter so the grid reflects the current selection state;
         * nothing happens while the list has no GalleryImageAdapter, for example before images
         * have loaded.
         */
        private fun filterImages(fragment: GalleryImagesFragment, recyclerView: RecyclerView, selectedFolder: String?) {
            (recyclerView.adapter as? GalleryImageAdapter)?.filterByFolder(selectedFolder)
        }
    }

    private val galleryHelper = GalleryUltLogger()

    /**
     * Kept so that openIconChooser and the cancel confirmation can dismiss the restore snackbar.
     */
    private var snackbar: Snackbar? = null

    /**
     * Built on the first pick and reused for later picks, so its store and compressor persist for
     * the rest of this fragment's life.
     */
    private var backgroundAddingService: ChosenBackgroundAddingService? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(
            R.layout.fragment_gallery_images,
            container,
            false
        )
        val host = context
        if (host != null) {
            // When context is null nothing is set up. Otherwise the grid is built either right
            // away or from the callback passed to the permission request.
            if (!PermissionHelper.hasPermissions(host, MediaImagesPermission())) {
                PermissionHelper().request(host, "permission_of_media_images") {
                    setupView(view)
                }
            } else {
                setupView(view)
            }
        }
        // Resets the tracker's sender for this page type before logging the page view.
        UltTracker.clearSender(GalleryUltLogger.pageType)
        UltTracker.logViewForType(view.context, GalleryUltLogger.pageType)
        ScreenName.FORM_IMAGE_CHOOSER.sendLog()
        // A new listener is installed each time the view is created; the click handler adds and
        // removes selected image ids on it, and onDestroyView clears it.
        LauncherIntents.chooserListener = GalleryListener()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Inflates the image-load error layout into a five-second snackbar's own layout and
        // removes that layout's padding.
        this.view?.let {
            (Snackbar.make(it, "", 5000).view as Snackbar.SnackbarLayout).apply {
                addView(
                    LayoutInflater.from(this@GalleryImagesFragment.context)
                        .inflate(R.layout.error_load_image_snackbar_layout, null, false)
                )

                setPadding(0, 0, 0, 0)
            }
        }


        activity?.let {
            val eventViewModel = d0.getViewModel(it, GalleryEventViewModel::class.java) as GalleryEventViewModel

            // Each refresh event rebinds every gallery cell. The lookup goes through the
            // fragment's current root view, so nothing happens once that view is gone.
            eventViewModel.refreshTrigger.observe(viewLifecycleOwner, Observer {
                view?.let { recyclerView ->
                    val galleryList: RecyclerView? = recyclerView.findViewById(R.id.gallery_list)

                    galleryList?.adapter?.notifyDataSetChanged()
                }
            })
        }
        val workingBenchFile = ThemeMaterials.themeMaterialFileService
            .getWorkingBenchFile(view.context.filesDir)

        // A bench file shorter than 200 bytes is treated like a missing one, so no restore is
        // offered.
        val isWorkingBenchFileValid = workingBenchFile.exists() && workingBenchFile.length() >= 200
        if (!isWorkingBenchFileValid) {
            return
        }
        val supportManager = activity?.supportFragmentManager
        val previousThemeBuilderCountInPager = supportManager?.backStackEntryCount ?: 0
        // Example: with 0 or 1 back-stack entries the restore snackbar is built; with 2 or more
        // the method returns early.
        val shouldShowRestoreThemeButton = previousThemeBuilderCountInPager <= 1
        if (!shouldShowRestoreThemeButton) {
            return
        }
        snackbar = SnackbarHelper.make(
            view,
            R.string.message_option_bottom_bar_restart_theme_builder,
            R.string.restart,
            {
                val filesDir = view.context.filesDir
                val fileService = ThemeMaterials.themeMaterialFileService
                val holder = ThemeMaterials.holder
                val file = fileService.getWorkingBenchFile(filesDir)
                // Existence is checked again at click time because the file is read only when the
                // user taps restart.
                if (file.exists()) {
                    run restore@{
                        // A parse failure is logged and skips the restore, but the click is still
                        // logged and the icon chooser is still attempted.
                        val saved = try {
                            fileService.mapper.readValue(file, ThemeMaterials::class.java)
                        } catch (e: Exception) {
                            ErrorLogger.log(e)
                            return@restore
                        }
                        // A working bench saved by another app version is discarded instead of restored
                        if (saved.appVersionCode != 3023100) {
                            try {
                                file.delete()
                            } catch (e: IOException) {
                                ErrorLogger.log(e)
                            }
                        } else {
                            // Each holder collection is cleared before it is refilled, so restored
                            // items replace the current picks instead of merging with them.
                            holder.appIcons.clear()
                            holder.appIcons.addAll(saved.appIcons)
                            holder.appWidgets.clear()
                            holder.appWidgets.putAll(saved.appWidgets)
                            holder.backgrounds.clear()
                            holder.backgrounds.addAll(saved.backgrounds)
                            holder.presetResources = saved.presetResources
                        }
                    }
                }
                // Runs whether or not a restore happened; openIconChooser then refuses with a
                // message if the holder still has no backgrounds.
                UltTracker.sendClick(
                    requireContext(),
                    GalleryUltLogger.pageType,
                    GalleryUltLogger.section,
                    UltConst.Slk.RESTORE
                )

                openIconChooser()
            }
        )
        snackbar?.show()
    }

    fun cancelGallery() {
        // With more than one back-stack entry the user must confirm. Confirming dismisses the
        // snackbar, clears every chosen material, pops the back stack and refreshes the app icon
        // model. With fewer entries the activity finishes without asking.
        if ((activity?.supportFragmentManager?.backStackEntryCount
                ?: 0) > 1) {
            val model =
                ViewModelProvider(this).get(ConfirmViewModel::class.java)
            val helper = ConfirmDialogHelper(
                model,
                viewLifecycleOwner,
            ) {
                snackbar?.dismiss()

                ThemeMaterials.holder.clear()
                activity?.supportFragmentManager?.popBackStack()
                ViewModelProvider(requireActivity())
                    .get(AppIconViewModel::class.java)
                    .refresh()
            }
            // The helper observes the model's dismiss event for the lifetime of this view, which
            // is how the dialog's outcome reaches the confirm callback.
            model.dismissEvent.observe(viewLifecycleOwner, helper)
            helper.show(this)
        } else {
            activity?.finish()
        }
    }

    private fun openIconChooser() {
        // At least one chosen background is required before leaving the gallery.
        if (ThemeMaterials.holder.backgrounds.isNullOrEmpty()) {
            view?.let {
                Snackbar.make(
                    it,
                    it.resources.getText(R.string.message_should_choose_image),
                    Snackbar.LENGTH_SHORT
                ).show()
            }
            return
        }
        snackbar?.dismiss()

        val fragment = IconChooserFragment()
        val tag = IconChooserFragment::class.java.canonicalName
        val size = activity?.supportFragmentManager?.backStackEntryCount ?: 0
        // With fewer than two entries, the chooser is added into container_single_image and pushed
        // under its canonical class name. Otherwise no new chooser is created: the app icon model
        // is refreshed and the top entry is popped.
        if (size < 2) {
            activity?.supportFragmentManager?.run {
                beginTransaction().apply {
                    add(
                        R.id.container_single_image,
                        fragment, tag
                    )
                    addToBackStack(tag)
                }.commit()
            }
        } else {
            ViewModelProvider(requireActivity())
                .get(AppIconViewModel::class.java)
                .refresh()
            parentFragmentManager.popBackStack()
        }
    }

    fun setupView(view: View) {
        val noImageMessage: TextView = view.findViewById(R.id.no_image_message)

        val btnCancel = view.findViewById<TextView>(R.id.cancel)
        btnCancel.setOnClickListener {
            cancelGallery()
        }

        val folderSpinner = view.findViewById<Spinner>(R.id.folder_spinner)
        val spinnerAdapter = FolderSpinnerAdapter(layoutInflater)
        folderSpinner.adapter = spinnerAdapter

        val galleryList = view.findViewById<RecyclerView>(R.id.gallery_list)

        // Three fixed columns. Disabling motion-event splitting stops two cells taking touches at
        // once, and removing the item animator keeps re-filtering from animating.
        galleryList.setHasFixedSize(true)
        galleryList.layoutManager = GridLayoutManager(view.context, 3)
        galleryList.setMotionEventSplittingEnabled(false)
        galleryList.itemAnimator = null

        // Filters by the spinner item at the chosen position; before the adapter exists the safe
        // cast fails and the selection has no effect.
        folderSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                itemView: View?,
                position: Int,
                id: Long
            ) {
                (galleryList.adapter as? GalleryImageAdapter)?.filterByFolder(spinnerAdapter.items[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing.
            }
        }

        val imageLoader = GalleryImageLoader(view.context)

        imageLoader.loadImages { galleryImages ->
            if (galleryImages.isEmpty()) {
                noImageMessage.visibility = View.VISIBLE
                return@loadImages
            } else {
                noImageMessage.visibility = View.GONE
            }
            // Read before setItems so that position 0 is selected only on the first load, and
            // later loads keep the user's folder.
            val isFirst = spinnerAdapter.isEmpty

            // Removes duplicate folder names while keeping the order in which they are first seen,
            // for example Camera, Screenshots, Camera becomes Camera, Screenshots.
            val allFolders = galleryImages.map { it.folderName }.toSet().toList()
            spinnerAdapter.setItems(allFolders)
            if (isFirst) {
                folderSpinner.setSelection(0)
            }

            val onItemClick: (image: SingleImage) -> Unit = onItemClick@{ image ->
                // log
                galleryHelper.sendItemClickLog(view.context)

                // Clicking an image that is already chosen deselects it: it is removed from the
                // holder, the grid is re-filtered with the current folder and its id is dropped
                // from the listener.
                val index = ThemeMaterials.holder.indexOfBackground(image)
                if (index != -1) {
                    ThemeMaterials.holder.removeBackgroundAt(index)
                    val selectedFolder = folderSpinner.selectedItem?.toString()

                    filterImages(
                        this@GalleryImagesFragment,
                        galleryList,
                        selectedFolder
                    )
                    LauncherIntents.chooserListener?.selectedIds?.remove(image.id)
                    return@onItemClick
                }

                // The limit check comes after the deselect branch, so deselecting still works with
                // nine chosen, while a tenth pick only shows a message.
                if (ThemeMaterials.holder.backgrounds.size >= 9) {
                    Snackbar.make(
                        view,
                        view.resources.getText(R.string.message_limit_background_choice),
                        Snackbar.LENGTH_SHORT
                    ).show()

                    return@onItemClick
                }
                LauncherIntents.chooserListener?.selectedIds?.add(image.id)

                // The onFinished callback reads the spinner when an add completes, so the grid is
                // re-filtered with whichever folder is selected at that moment.
                if (backgroundAddingService == null) {
                    val container = WorkingBenchStore()
                    val compressorService = ImageFileCompressorService(
                        Glide.with(this),
                        DisplayMetricsHolder(resources.displayMetrics)
                    )
                    val filesDir = view.context.filesDir
                    backgroundAddingService = ChosenBackgroundAddingService(
                        container, compressorService, filesDir,
                        onFinished = {
                            filterImages(
                                this@GalleryImagesFragment,
                                galleryList,
                                folderSpinner.selectedItem?.toString()
                            )
                        }
                    )
                }

                // Each pick starts its own IO coroutine, so compression and storage stay off the
                // main thread and the grid updates only through onFinished.
                CoroutineScope(Dispatchers.IO).launch { backgroundAddingService?.invoke(image) }
            }
            // A new adapter with this load's images and click handler replaces the previous one on
            // every non-empty load.
            val adapter = GalleryImageAdapter(galleryImages, this, onItemClick)
            galleryList.adapter = adapter
        }

        view.findViewById<View>(R.id.next).setOnClickListener {
            openIconChooser()
        }
    }

    override fun onDestroyView() {
        // Clears the shared listener set in onCreateView, so the selected ids it holds are not
        // carried past this view.
        LauncherIntents.chooserListener = null

        super.onDestroyView()
    }
}
