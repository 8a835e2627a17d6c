/*
 * Lets the user pick app icons for a theme over a pager of background previews, then captures each
 * preview page and uploads the result. onViewCreated builds the pager, whose page layout is
 * recomputed from the chooser panel's state on every bind, and setupBottomChooser then wires the
 * icon list, the view models and the panel. The shared ThemeMaterials.holder feeds both the
 * previews and the upload's log parameters, and it is cleared once an upload returns a URI.
 * invokeUpload relies on previewAdapter, iconChooserAdapter and chooserBar, which are only set
 * once the view has been created. Activities started during the upload report back through
 * pendingActivityResult and onActivityResult.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser

import app.widget.WidgetResultListener
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.room.d0
import androidx.viewpager.widget.ViewPager
import app.material.AppIconViewModel
import com.bumptech.glide.Glide
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.appwidget.ThemeChooserPanel
import com.quabevik.aqua.launcher.app.brinelor.LiveDataObserver
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppIconCustomize
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.PresetResources
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.preset.IconChooserAdapter
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.preview.PreviewAdapter
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery.GalleryEventViewModel
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.upload.UploadWallpaperHelper
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.ModelTreeUtil
import com.quabevik.common.util.AppUtils
import confirm.ConfirmDialogHelper
import confirm.ConfirmViewModel
import fenrevio.convert.FenrevioConverter
import fenrevio.convert.RetryingLoader
import app.ads.LauncherIntents
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.Locale
import jp.co.weltalin.android.ult.UltConst
import jp.co.weltalin.android.ult.ual.ScreenName
import logging.ErrorLogger
import logparams.MaterialLogParams
import app.launcher.LauncherHelper
import app.dispatch.PreviewCondition
import theme.screenshot.ScreenshotCache
import app.snackbar.SnackbarHelper
import app.dalnotia.FenrevioStore
import ui.ToastUtils
import app.ult.tracking.IconChooserCustomTracking
import app.ult.tracking.IconChooserPreviewOnboardingTracking
import app.ult.tracking.IconChooserTracking
import app.quasalio.UltTracker
import app.widget.chooser.AppWidgetViewModel
import workspace.WorkspaceViewInflater
import jp.co.weltalin.android.customlog.R as CustomLogR

class IconChooserFragment : Fragment() {

    // fragment properties
    lateinit var previews: ViewPager

    /**
     * Assigned in onViewCreated; onResume and the view-model observers call it, so they depend on
     * the view having been created first.
     */
    lateinit var previewAdapter: PreviewAdapter

    /**
     * Assigned in setupBottomChooser; invokeUpload reads its selectedPosition for the click log.
     */
    internal lateinit var iconChooserAdapter: IconChooserAdapter

    /**
     * Null until setupBottomChooser runs; every caller treats null as "isHidden() is false", so
     * nothing toggles and the full-size preview layout is used.
     */
    var chooserBar: ThemeChooserPanel? = null

    lateinit var parentView: View
    /**
     * Request code and listener stored just before startActivityForResult in the upload flow;
     * onActivityResult forwards only results whose code matches the stored one.
     */
    var pendingActivityResult: Pair<Int, WidgetResultListener?>? = null

    val pageLogger = IconChooserTracking
    val previewLogger = IconChooserCustomTracking

    /**
     * Its isUploading flag makes invokeUpload ignore taps while an upload is running.
     */
    val uploadManager = UploadWallpaperHelper()
    /**
     * Holds the background workspace save from setupBottomChooser so that onDestroyView can
     * dispose of it together with the view.
     */
    val compositeDisposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        parentView = inflater.inflate(R.layout.fragment_icon_chooser, container, false)
        parentView.findViewById<View>(R.id.back).setOnClickListener {
            requireActivity().finish()
        }
        // The root view is passed on, because invokeUpload uses it both as the snackbar anchor and
        // as the parent for the workspace view.
        parentView.findViewById<View>(R.id.complete).setOnClickListener {
            invokeUpload(parentView)
        }

        val context = requireContext()
        // The sender for this page type is cleared before its view event is logged.
        UltTracker.clearSender(IconChooserTracking.pageType)
        UltTracker.logViewForType(context, IconChooserTracking.pageType)
        ScreenName.FORM_ICON_CHOOSER.sendLog()

        return parentView
    }

    override fun onDestroyView() {
        compositeDisposable.clear()
        // Only when the fragment is still attached is the activity-scoped GalleryEventViewModel
        // asked to refresh.
        activity?.let { parentActivity ->
            (d0.getViewModel(parentActivity, GalleryEventViewModel::class.java) as GalleryEventViewModel).requestRefresh()
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Re-binds every preview page so that they show the current shared materials whenever the
        // fragment comes back to the foreground.
        previewAdapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        previews = view.findViewById(R.id.previews)

        val metrics = view.resources.displayMetrics
        val previewMenuBarButtonSize = view.resources.getDimensionPixelSize(R.dimen.preview_menu_button_size)
        val previewMenuBarButtonSizeFull = view.resources.getDimensionPixelSize(R.dimen.preview_menu_button_size_full)
        val previewPadding = view.resources.getDimensionPixelSize(R.dimen.preview_padding)
        val previewPaddingFull = view.resources.getDimensionPixelSize(R.dimen.preview_padding_full)
        val heightMax = metrics.heightPixels
        val heightMargin = previews.context.resources.getDimensionPixelSize(R.dimen.subtract)
        // Fraction of the screen height left after the "subtract" margin, e.g. a height of 2000 px
        // with a 400 px margin gives 0.8.
        val widthPercent = (heightMax - heightMargin).toFloat() / heightMax

        // Evaluated on every call rather than once, so a notifyDataSetChanged after the panel
        // toggles picks up the new sizes. When isHidden() is true (the editor is open, as
        // invokeUpload treats it), the condition gets 6.0f, the smaller button size and padding
        // and a false last flag; otherwise it gets 10.0f, the full sizes and true.
        fun provideCondition(): PreviewCondition {
            val shown = chooserBar?.isHidden() ?: false
            return PreviewCondition(widthPercent,
                if (shown) 6.0f else 10.0f,
                if (shown) previewMenuBarButtonSize else previewMenuBarButtonSizeFull,
                if (shown) previewPadding else previewPaddingFull,
                !shown)
        }

        // The adapter receives a function reference and asks for the condition lazily, not a fixed
        // value.
        previewAdapter = PreviewAdapter(pageLogger, ::provideCondition)
        previews.adapter = previewAdapter
        // Keeps neighbouring pages attached, which invokeUpload needs because it fetches each
        // background's page with getChildAt.
        previews.offscreenPageLimit = 10
        previews.pageMargin = resources.getDimensionPixelSize(R.dimen.preview_menu_button_size_full)
        val padding = resources.getDimensionPixelSize(R.dimen.preview_horizontal_padding)
        previews.setPadding(padding, 0, padding, 0)

        previewAdapter.notifyDataSetChanged()
        setupBottomChooser(view)
    }

    fun hideCustomIconEditor(needAnimation: Boolean) {
        // toggle reports whether the panel changed state. If it did not, the editing flag and the
        // previews stay as they are.
        val changed = chooserBar?.toggle(needAnimation) ?: false
        if (!changed) {
            return
        }

        // Counterpart of the doneEventLive observer, which switches editing on.
        previewAdapter.isEditing = false
        previewAdapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With nothing pending, every result is ignored.
        var listener = pendingActivityResult ?: return
        if (listener.first != requestCode) {
            return
        }
        // RESULT_OK goes to onRequestResult together with the result code; any other code, such as
        // a cancel, goes to onResult without it.
        when (resultCode) {
            Activity.RESULT_OK -> {
                listener.second?.onRequestResult(requestCode, resultCode, data)
            }
            else -> {
                listener.second?.onResult(requestCode, data)
            }
        }
    }

    companion object {
        const val defaultPosition = 0
    }

    fun invokeUpload(inflate: View) {
        // A second tap on "complete" during an upload does nothing.
        if (uploadManager.isUploading.get()) {
            return
        }

        // While the custom icon editor is open, "complete" only closes the editor
        if (chooserBar?.isHidden() == true) {
            tryToHideCustomIconEditorIfNeed(false)

            UltTracker.logClick(previews.context,
                IconChooserCustomTracking.pageType,
                IconChooserCustomTracking.sec,
                UltConst.Slk.COMPLETE)
            return
        }

        // Logged as a 1-based position, so a selectedPosition of 0 is sent as "1".
        val selectedPos = iconChooserAdapter.selectedPosition + 1
        val materials = ThemeMaterials.holder
        val logParams = MaterialLogParams()
        val params = hashMapOf(
            UltConst.Key.ICON.value to logParams.iconParam(materials),
            UltConst.Key.APP.value to logParams.appParam(materials),
            UltConst.Key.BACKGROUND.value to materials.backgrounds.size.toString(),
        )
        // Each icon customised with AppIconCustomize.APP adds an "app_<id>" key holding its
        // package name.
        materials.appIcons.filter { icon -> icon.custom == AppIconCustomize.APP }.forEach { icon ->
            params["app_" + icon.id] = icon.packageName
        }
        for ((key, widget) in materials.appWidgets) {
            // Lowercasing with Locale.ENGLISH keeps the keys the same on every device locale, e.g.
            // under a Turkish locale "I" would otherwise become a dotless i.
            params[key.lowercase(Locale.ENGLISH)] = widget.id.toString()
        }
        params[UltConst.Key.POSITION.value] = selectedPos.toString()
        UltTracker.sendClick(requireContext(),
            IconChooserTracking.pageType,
            IconChooserTracking.sec,
            UltConst.Slk.COMPLETE,
            params)

        // With no network, a snackbar offers to open the wireless settings, and nothing is
        // captured or uploaded.
        if (!AppUtils.isNetworkAvailable(context)) {
            SnackbarHelper.make(
                inflate,
                getString(R.string.error_msg_network_not_available),
                getString(R.string.confirm),
                {
                    com.quabevik.aqua.launcher.util.LauncherUtils.startActivitySafely(inflate.context, Intent(Settings.ACTION_WIRELESS_SETTINGS))
                }
            ).show()
            return
        }

        // If the root view is not a ViewGroup, the method returns without any message.
        val group = inflate as? ViewGroup ?: return
        try {
            val context = group.context
            val converter = FenrevioConverter(context)
            // The workspace view built here is what gets uploaded; if none is produced, the method
            // stops before anything is captured.
            val shortcut = WorkspaceViewInflater().createWorkspaceView(
                group, layoutInflater,
                resources, converter
            )
            if (shortcut == null) {
                return
            }
            val cacheDir = shortcut.context.filesDir
            val backgroundCount = ThemeMaterials.holder.backgrounds.size
            // Hide the edit controls of each preview page while it is captured
            for (backgroundIdx in 0 until backgroundCount) {
                val page = previews.getChildAt(backgroundIdx)
                // A page without a delete control is skipped and not captured.
                val del = page.findViewById<View>(R.id.delete) ?: continue
                del.visibility = View.GONE
                val crop = page.findViewById<View>(R.id.crop)
                crop?.visibility = View.GONE

                // The capture happens while the delete and crop controls are hidden, so they do
                // not appear in the screenshot.
                ScreenshotCache.captureView(backgroundIdx, page, cacheDir)

                // Afterwards the delete control is restored, except when index 0 is the only
                // background, where it stays hidden; the crop control is always shown again.
                del.visibility =
                    if (backgroundIdx == 0 && ThemeMaterials.holder.backgrounds.size == 1) View.GONE else View.VISIBLE
                page.findViewById<View>(R.id.crop)?.visibility = View.VISIBLE
            }

            // With no tag on the workspace view, the stored fenrevio is reloaded and nothing is
            // uploaded.
            if (shortcut.tag == null) {
                val localTemplate = FenrevioStore(shortcut.context.filesDir)
                RetryingLoader(localTemplate).load()
                return
            }

            // Uploads the workspace view with the cached screenshots. The first callback handles
            // the finished upload and the second starts the activities the upload asks for.
            uploadManager.upload(shortcut,
                ScreenshotCache.getScreenshots(),
                { info, uri ->
                    uri?.toString()?.let { url ->
                        if (info != null) {
                            // A "private" publish type opens with -1; any other type uses the
                            // theme id, e.g. "public" with id 42 opens theme 42.
                            val themeId = if (info.publishType != "private") info.themeId.toLong() else -1L
                            HomepackbuzzActivity.Launcher.openWithThemeId(context, parentView, url, themeId)
                            this@IconChooserFragment.context?.let { fragmentContext ->
                                // The published theme: its id, publish type and category, from the easy upload ("easy").
                                UltTracker.logEvent(fragmentContext, UltConst.PageType.FENREVIO_UPLOAD, UltConst.EventName.UPLOAD, hashMapOf(
                                        UltConst.Key.HPK_ID to info.themeId,
                                        UltConst.Key.TYPE to info.publishType,
                                        UltConst.Key.CATEGORY to info.category,
                                        UltConst.Key.W_TYPE to "easy"))
                                UltTracker.logClick(fragmentContext,
                                    UltConst.PageType.HOMESCREEN,
                                    UltConst.Sec.H_C_UPD)
                            }
                        }
                        // After an upload, the screenshots, the working-bench file and the shared
                        // holder are all cleared before the activity finishes, so the next session
                        // starts with no materials.
                        ScreenshotCache.clearCache(cacheDir)
                        val materialFile = ThemeMaterials.themeMaterialFileService.getWorkingBenchFile(cacheDir)
                        if (materialFile.exists()) {
                            try {
                                materialFile.delete()
                            } catch (e: IOException) {
                                ErrorLogger.logWarning(e)
                            }
                        }
                        ThemeMaterials.holder.clear()
                        previewAdapter.notifyDataSetChanged()

                        activity?.finish()
                    }
                },
                { intent, requestCode, widgetResultListener ->
                    pendingActivityResult = Pair(requestCode, widgetResultListener)
                    if (!isDetached) {
                        startActivityForResult(intent, requestCode)
                    }
                    null
                }
            )
        } catch (e: IllegalStateException) {
            ToastUtils.show(group, R.string.error_msg_network_not_available)
            ErrorLogger.logError(e)
        } catch (e: IOException) {
            ToastUtils.show(group, R.string.error_msg_network_not_available)
            ErrorLogger.logError(e)
        }
    }

    private fun setupBottomChooser(parent: View) {
        // Fragment-scoped view model, also handed to IconChooserAdapter, so both share its events.
        val viewModel = ViewModelProvider(this).get(ChooserViewModel::class.java)
        viewModel.presetsLive.observe(
            viewLifecycleOwner,
            LiveDataObserver(this, 5) as Observer<PresetResources>)
        viewModel.doneEventLive.observe(viewLifecycleOwner,
            Observer {
                // Previews switch into editing mode when the view model reports done.
                previewAdapter.isEditing = true
                previewAdapter.notifyDataSetChanged()
            })

        // The workspace is loaded on the calling thread and saved on the io scheduler, with errors
        // only logged. invokeUpload reloads this stored copy through RetryingLoader when the
        // workspace view has no tag.
        val workspace = FenrevioConverter(parent.context).loadWorkspace().first
        val disposable = Completable.fromAction {
            FenrevioStore(requireContext().filesDir).save(workspace)
        }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { ErrorLogger.logError(it) })
        compositeDisposable.add(disposable)

        // Icons are collected from the workspace tree only when the shared holder has none, so
        // icons already in it are kept rather than gathered again.
        if (ThemeMaterials.holder.appIcons.isEmpty()) {
            ModelTreeUtil.traverse(workspace) { _, item ->
                viewModel.collectAppIcon(requireContext(), item)
            }
        }
        iconChooserAdapter = IconChooserAdapter(
            layoutInflater,
            viewModel,
        )
        val iconView = parent.findViewById<RecyclerView>(R.id.icons)
        iconView.adapter = iconChooserAdapter

        val titleView = parent.findViewById(R.id.title_area) as TextView
        val complete = parent.findViewById(R.id.complete) as TextView
        val previewContainer = parent.findViewById(CustomLogR.id.bottom) as ViewGroup
        // The panel receives the title, the complete button, the bottom container and the icon
        // list that it shows and hides.
        chooserBar = ThemeChooserPanel(titleView, complete, previewContainer, iconView, parentFragmentManager)

        // Without an activity, the activity-scoped observers and the onboarding popup are skipped.
        val activity = activity ?: return

        // The activity-scoped view models are shared with the host activity; any result or refresh
        // request from them re-binds all preview pages.
        val activityViewModel = ViewModelProvider(activity)
        val iconViewModel = activityViewModel.get(AppIconViewModel::class.java)
        iconViewModel.result.observe(viewLifecycleOwner, Observer {
            previewAdapter.notifyDataSetChanged()
        })

        val widgetViewModel = activityViewModel.get(AppWidgetViewModel::class.java)
        widgetViewModel.refreshRequests.observe(viewLifecycleOwner, Observer {
            previewAdapter.notifyDataSetChanged()
        })

        // 프리뷰 온보딩 팝업
        val onboardKey = LauncherPrefsKeys.ALREADY_SHOW_THEME_BUILDER_PREVIEW_ONBOARD
        // Shown only once: the flag is set right after the popup is displayed.
        if (!onboardKey.getValue(context)) {
            // LauncherHelper kind 7 builds the preview onboarding popup.
            val popupWindow = LauncherHelper(activity, 7).primary as PopupWindow

            // The popup's preview image is the cropped first background.
            val backgroundUri = ThemeMaterials.holder.backgrounds[0].croppedUri
            Glide.with(parent).load(backgroundUri)
                .into(popupWindow.contentView.findViewById<ImageView>(R.id.preview_background))
                .waitForLayout()

            UltTracker.clearSender(IconChooserPreviewOnboardingTracking.pageType)
            UltTracker.logViewForType(parent.context, IconChooserPreviewOnboardingTracking.pageType)
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0)
            onboardKey.setValue(context, true)
        }
    }

    /**
     * Returns whether the panel still reports isHidden() after the call. An open editor with
     * disposeEdit set logs a back click and asks for confirmation, hiding only from the dialog's
     * callback. An open editor without it is hidden at once, with no animation. A closed editor is
     * left alone and the method returns false.
     */
    fun tryToHideCustomIconEditorIfNeed(disposeEdit: Boolean): Boolean {
        val needToHide = chooserBar?.isHidden() ?: false
        if (needToHide && disposeEdit) {
            UltTracker.logClick(previews.context,
                IconChooserCustomTracking.pageType,
                IconChooserCustomTracking.sec,
                UltConst.Slk.BACK)
            val dialogViewModel = ViewModelProvider(this).get(ConfirmViewModel::class.java)
            val owner = viewLifecycleOwner
            val disposeConfirmDialogService = ConfirmDialogHelper(dialogViewModel, owner) {
                hideCustomIconEditor(disposeEdit)
            }
            // A dismissal of the dialog is routed to onDispose.
            disposeConfirmDialogService.viewModel.dismissEvent.observe(
                disposeConfirmDialogService.lifecycleOwner,
                Observer { disposeConfirmDialogService.onDispose() })
            disposeConfirmDialogService.show(this)
        } else if (needToHide) {
            hideCustomIconEditor(false)
        }
        return chooserBar?.isHidden() ?: false
    }

}
