/*
 * Shows the user's own wallpaper images as a list grouped by folder: a header for the unnamed
 * local-image group, then one header per named image folder, each followed by either a single
 * AppliedWallpaperItem row holding its images or an empty-folder row. LoadingCallbackImpl builds
 * this flat list from the icon DAO, GalleryAdapter picks a view holder for each row kind, and
 * FolderHeaderItem binds each header and sends its button clicks to FolderItemCallbackImpl.
 * Deletion selection is kept in the shared SearchKeyword instance plus a FlagViewModel flag, and
 * resetSearchHistory clears both. Deletions run as RemoveLocalIconsWork on a
 * SequentialWorkExecuter behind a progress dialog, and both success and failure reload the list.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import app.widget.WidgetPicker
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ProgressDialog
import com.bumptech.glide.Glide
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.AppWidgetViewHolder
import com.quabevik.aqua.launcher.app.wallpaper.picker.ImagePickerFragment
import com.quabevik.aqua.launcher.app.wallpaper.popup.factory.AddImagePopupFactory
import com.quabevik.aqua.launcher.app.wallpaper.popup.factory.DeleteImagePopupFactory
import com.quabevik.aqua.launcher.app.wallpaper.service.MultipleImageLoaderService
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.Desktop
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.ImageData
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.common.ui.view.ProgressButton
import app.telnodex.EmptyFolderViewHolder
import app.telnodex.EmptyTelnoDexAdapter
import app.fenrevio.icons.ImageUris
import jp.co.weltalin.android.ult.UltConst.PageType
import app.data.CookieStore
import ui.addmenu.AddMenuPopup
import app.permission.PermissionHelper
import app.common.model.SearchKeyword
import app.cache.DialogUtils
import app.cache.SequentialWorkExecuter
import ui.ToastUtils
import app.quasalio.UltTracker
import ui.holders.FolderViewHolder
import app.viewmodel.FlagViewModel

class GalleryWallpaperFragment : WallpaperListFragment() {

    private var recyclerView: RecyclerView? = null
    private lateinit var emptyView: ViewGroup
    private lateinit var loadingView: View

    var wallpaperSection: WallpaperSection? = null
    var widgetPicker: WidgetPicker? = null
    var imageSelectionListener: ImageSelectionListener? = null

    /**
     * Dialog of the running import or bucket work; onStop cancels it if it is showing and then
     * drops it.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Last popup shown from a folder header; hideDesktopPanelsPreview dismisses it if it is still
     * open.
     */
    var addMenuPopup: AddMenuPopup? = null
    /**
     * Used by the folder header actions to ask for the media-image permission; unregistered in
     * onDestroyView.
     */
    val permissionHelper = PermissionHelper()
    /**
     * Handed to every AppliedWallpaperItem as shared state; cleared by hideDesktopPanelsPreview
     * when no popup was open.
     */
    private val expandedFolders = mutableListOf<String>()

    /**
     * Any item action just reloads the whole list.
     */
    override fun createItemContextFactory(): WallpaperListItem.ItemActionListener {
        return WallpaperListItem.ItemActionListener { _, _, _ ->
            reload()
        }
    }

    override fun createAdapter(items: List<WallpaperListItem>, loadingCallback: ListLoadingCallback): WallpaperListAdapter {
        return GalleryAdapter(items, 0)
    }

    override fun createLoadingCallback(): ListLoadingCallback {
        return LoadingCallbackImpl()
    }

    override fun getEmptyView(): ViewGroup {
        return emptyView
    }

    override fun getLoadingView(): View {
        return loadingView
    }

    override fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    /**
     * Attaches the adapter's scroll listener once loading has succeeded; without a view or adapter
     * nothing happens.
     */
    override fun onListLoaded(view: RecyclerView?, loadingCallback: ListLoadingCallback?) {
        if (view == null) return

        val galleryAdapter = view.adapter as WallpaperListAdapter?
        if (galleryAdapter != null) {
            view.addOnScrollListener(galleryAdapter.scrollListener)
        }
    }

    /**
     * A null error means the list is simply empty, so the empty-state layout with the no-images
     * text is inflated into group. A real error always shows the ServerUnknownError layout: the
     * list and loading views are hidden, the empty container is cleared and shown, the title and
     * retry button are hidden, and the image or message view is hidden when the error type has no
     * resource for it (id 0).
     */
    override fun onListLoadFailed(e: Throwable?, group: ViewGroup, loadingCallback: ListLoadingCallback?) {
        val context = group.context ?: return

        if (e == null) {
            val message = context.getString(R.string.itemicon_select_no_icons_bg)

            LayoutInflater.from(context).inflate(R.layout.itemicon_list_error_or_empty_view, group)
            (group.findViewById<TextView>(R.id.itemicon_error_text)).text = message

        } else {
            val errorTap = WallpaperListFragment.ErrorTap.LocalIcon
            val errorType = WallpaperListFragment.ErrorType.ServerUnknownError

            val loadingView = getLoadingView()
            val recyclerView = recyclerView

            val emptyView = getEmptyView()
            emptyView.removeAllViews()

            recyclerView?.visibility = View.INVISIBLE
            emptyView.visibility = View.VISIBLE
            loadingView.visibility = View.INVISIBLE

            LayoutInflater.from(context).inflate(R.layout.item_icon_list_error_view, group)

            val image = errorType.imageResId
            errorTap.titleResId
            val message = errorType.errorMessageResId
            errorType.buttonTextResId

            val imageView = group.findViewById<ImageView>(R.id.itemicon_error_image)
            if (image != 0) {
                imageView.setImageResource(image)
            } else {
                imageView.visibility = View.GONE
            }

            (group.findViewById<TextView>(R.id.itemicon_error_title)).visibility = View.GONE

            val messageView = group.findViewById<TextView>(R.id.itemicon_error_message)
            if (message != 0) {
                messageView.setText(message)
            } else {
                messageView.visibility = View.GONE
            }

            (group.findViewById<ProgressButton>(R.id.itemicon_retry_button)).visibility = View.INVISIBLE
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.wallpaper_browse_gallery_fragment, container, false)

        // Consumes every touch on the root so that touches do not reach views beneath the
        // fragment.
        view.setOnTouchListener { _, _ -> true }

        // Rows are laid out vertically; recyclerView stays null if the layout has no grid view.
        recyclerView = view.findViewById<RecyclerView>(R.id.wallpaper_grid)?.apply {
            layoutManager = LinearLayoutManager(activity)
        }

        loadingView = view.findViewById(R.id.wallpaper_page_loading)
        emptyView = view.findViewById(R.id.wallpaper_page_empty_container)
        view.findViewById<View>(R.id.snackbar_area)

        // The hosting activity must implement WallpaperSection, WidgetPicker and
        // ImageSelectionListener; a non-null activity missing one of them makes the cast throw.
        wallpaperSection = activity as WallpaperSection?
        widgetPicker = activity as WidgetPicker?
        imageSelectionListener = activity as ImageSelectionListener?
        UltTracker.logViewForType(context, PageType.SYSTEM_WALLPAPER)
        return view
    }

    /**
     * Closes popups and the selection, then removes the permission callbacks and the folder
     * chooser listener so that no result arrives for a destroyed view.
     */
    override fun onDestroyView() {
        hideDesktopPanelsPreview()

        context?.apply {
            permissionHelper.unregister(this)
        }

        UltTracker.clearSender(PageType.SYSTEM_WALLPAPER)
        childFragmentManager.clearFragmentResultListener("folder_chooser")
        super.onDestroyView()
    }

    /**
     * Opens ImagePickerFragment on the back stack and, through the "add_images" result key, hands
     * the picked strings to MultipleImageLoaderService to download into folder. The local-image
     * header's label maps to a null target, so those images join the unnamed group; any exception
     * while opening shows the image-picker error toast.
     */
    fun showFolderChooser(folder: String?) {
        try {
            val targetFolder = if (folder == context?.getString(R.string.wallpaper_browse_folder_type_etc_desc)) null else folder
            // Registered before the picker is added so its result is not missed; the listener
            // removes itself after the first result.
            childFragmentManager.setFragmentResultListener("add_images", viewLifecycleOwner) { key, result ->
                val context = context
                if (context != null) {
                    val service = MultipleImageLoaderService(context, ServiceCompleteAction(this), ServiceErrorAction(this))
                    service.downloadImages(result.getStringArrayList(key), targetFolder)
                    // The service's dialog becomes progressDialog so that onStop can cancel it.
                    progressDialog = service.currentDialog
                }
                childFragmentManager.clearFragmentResultListener("add_images")
            }
            childFragmentManager.commit {
                add(R.id.fragment_container, ImagePickerFragment(), "IMAGE_PICKER")
                addToBackStack("GALLERY_IMAGE")
            }
        } catch (ex: Exception) {
            showErrorToast(ERROR_TYPE_IMAGE_PICKER, ex)
        }
    }

    /**
     * View types: 0 for folder headers, 2 for empty-folder rows and 1 for every other row;
     * createViewHolder maps any type other than 0 and 2 to the image-row layout.
     */
    inner class GalleryAdapter(items: List<WallpaperListItem>, mode: Int) : WallpaperListAdapter(items, mode, object : WallpaperListAdapter.ViewHolderFactory {
        override fun getViewType(item: WallpaperListItem): Int {
            return when (item) {
                is FolderHeaderItem -> 0
                is EmptyTelnoDexAdapter -> 2
                else -> 1
            }
        }

        override fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when(viewType) {
                0 -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_header_wallpaper_folder, parent, false)
                    FolderViewHolder(view)
                }
                2 -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_empty_folder_wallpaper, parent, false)
                    EmptyFolderViewHolder(view)
                }
                else -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.wallpaper_browse_item_group_row, parent, false)
                    AppWidgetViewHolder(view)
                }
            }
        }
    })

    /**
     * Header row for one folder group. items holds its child rows, which are spliced into or out
     * of the adapter on expand and collapse; expanded starts as true because load places the
     * children right after the header.
     */
    class FolderHeaderItem(
        itemContext: WallpaperListItem.ItemContext,
        val items: List<WallpaperListItem>,
        val folderType: FolderType,
        var folderName: String?,
        val folderItemCallback: FolderItemCallback
    ) : WallpaperListItem(itemContext, 0L) {
        var expanded = true

        interface FolderItemCallback {
            fun onPopupShown(addMenuPopup: AddMenuPopup)
            fun onRemoveFolder(view: View, item: FolderHeaderItem, isFolderItem: Boolean)
            fun onCollapse(view: View, item: FolderHeaderItem, children: List<WallpaperListItem>)
            fun onCommitDeletion(isFolderItem: Boolean)
            fun onCancelSelection()
            fun onNameClicked(view: View, item: FolderHeaderItem, isFolderItem: Boolean)
            fun onAddSystemWallpaper(view: View, item: FolderHeaderItem, isFolderItem: Boolean)
            fun onSelectForDeletion(view: View, item: FolderHeaderItem, isFolderItem: Boolean)
            fun onAddFolder(view: View, item: FolderHeaderItem, isFolderItem: Boolean)
            fun onAddImages(view: View, item: FolderHeaderItem, isFolderItem: Boolean)
            fun onExpand(view: View, item: FolderHeaderItem, children: List<WallpaperListItem>)
        }

        // Binds the whole header again on each call. For a Folder header that the selection
        // matches, the close icon and commit button show while edit, add and trash are hidden;
        // when unmatched, the expand icon, edit and trash show. Only the LocalImage header can
        // show the add button, and its name is always replaced by the localized label.
        override fun bind(viewHolder: RecyclerView.ViewHolder) {
            val folderHolder = viewHolder as FolderViewHolder
            folderHolder.itemView.isSelected = expanded
            if (folderType == FolderType.LocalImage)
                folderName = itemContext.getString(R.string.wallpaper_browse_folder_type_etc_desc)

            // The stored expanded flag and the adapter contents must stay in step, so the callback
            // splices rows on every toggle.
            folderHolder.expandIndicator.setOnClickListener {
                expanded = !expanded
                folderHolder.itemView.isSelected = expanded
                if (expanded) {
                    folderItemCallback.onExpand(folderHolder.itemView, this, items)
                } else {
                    folderItemCallback.onCollapse(folderHolder.itemView, this, items)
                }
            }

            // Without a SearchKeyword instance, binding stops here and the name, icon and buttons
            // below are not set.
            // Created if none exists yet, as WallpaperImageAdapter does (an empty gallery binds no image row).
            if (SearchKeyword.instance == null) SearchKeyword.instance = SearchKeyword()
            val selection = SearchKeyword.instance ?: return
            val matches = selection.matches(folderName)
            folderHolder.expandIndicator.setImageResource(if (matches) R.drawable.ic_close else R.drawable.ic_wallpaper_browse_expand_indicator)

            folderHolder.editFolderName.isVisible = folderType != FolderType.LocalImage && !matches
            folderHolder.folderNameLabel.visibility = View.VISIBLE
            folderHolder.folderNameLabel.text = folderName
            folderHolder.folderNameLabelAlt.setOnClickListener { view ->
                if (!selection.matches(folderName)) {
                    folderItemCallback.onNameClicked(view, this, folderType == FolderType.Folder)
                }
            }
            val defaultIconResId = if (folderType == FolderType.LocalImage) R.drawable.ic_image else R.drawable.ic_folder

            Glide.with(folderHolder.startIcon).load(defaultIconResId).into(folderHolder.startIcon)

            folderHolder.editFolderName.setOnClickListener {
                folderItemCallback.onNameClicked(it, this, folderType == FolderType.Folder)
            }

            // Popups are built on every bind; onPopupShown records the one being shown so the
            // fragment can dismiss it later.
            val addMenu = AddImagePopupFactory(folderItemCallback).createAddImageMenu(folderHolder, this, folderType == FolderType.Folder)
            folderHolder.addButton.setOnClickListener { view ->
                folderItemCallback.onPopupShown(addMenu)
                addMenu.popupWindow.showAsDropDown(view)
            }
            val deleteMenu = DeleteImagePopupFactory(folderItemCallback).createDeleteImageMenu(folderHolder, this, folderType == FolderType.Folder)
            folderHolder.trashButton.setOnClickListener { view ->
                folderItemCallback.onPopupShown(deleteMenu)
                deleteMenu.popupWindow.showAsDropDown(view)
            }
            folderHolder.commitTrash.setOnClickListener {
                folderItemCallback.onCommitDeletion(folderType == FolderType.Folder)
            }

            val searchedFolder = SearchKeyword.instance?.matches(folderName) ?: false
            folderHolder.addButton.isVisible = folderType == FolderType.LocalImage && !searchedFolder
            folderHolder.trashButton.isVisible = !searchedFolder
            folderHolder.commitTrash.isVisible = searchedFolder
        }

        // Gathers the images of every AppliedWallpaperItem child; a header with no such child
        // gives an empty list.
        fun getImages() = items.asSequence().filterIsInstance<AppliedWallpaperItem>().flatMap { it.images }.toList()
    }

    /**
     * One FolderItemCallbackImpl is shared by all headers this loader creates.
     */
    inner class LoadingCallbackImpl : ListLoadingCallback() {
        val folderItemCallback = FolderItemCallbackImpl(this@GalleryWallpaperFragment)

        /**
         * Builds the flat list: first the LocalImage group with a null folder, then one group for
         * each gallery image folder name in DAO order. Example: folders A and B give the
         * LocalImage header and its row, then A's header and row, then B's header and row.
         */
        override fun load(): List<WallpaperListItem> {
            val list = mutableListOf<WallpaperListItem>()
            loadFolderItems(FolderType.LocalImage, null, list)

            for (folderName in getIconManager().dao.getAllFolderNameByContentType(ImageUris.userType, "image")) {
                loadFolderItems(FolderType.Folder, folderName, list)
            }
            return list
        }

        /**
         * Reads the folder's images; a folder with images gets its header followed by one
         * AppliedWallpaperItem holding all of them, and an empty folder gets its header plus an
         * empty-folder row given LoadFolderItemsAction.
         */
        fun loadFolderItems(folderType: FolderType, folderName: String?, list: MutableList<WallpaperListItem>) {
            val childList = mutableListOf<WallpaperListItem>()
            val dao = getIconManager().dao
            val cookieStore = context?.let { CookieStore(it) }
            val imageDatas = dao.findByTypesAndFolder(ImageUris.userType, "image", folderName)

            val images = imageDatas.mapNotNull { imageData ->
                if (cookieStore != null) {
                    (cookieStore.read()[imageData.uri] as String?)?.let {
                        imageData.uri = it
                    }
                }
                imageData
            }.toMutableList()
            if (images.isNotEmpty()) {
                val folderItem = AppliedWallpaperItem(getItemContext(), 0L, expandedFolders, images,
                        FolderItemLoadedAction(this@GalleryWallpaperFragment))
                childList.add(folderItem)
            }
            list.add(FolderHeaderItem(getItemContext(), childList, folderType, folderName, folderItemCallback))
            if (childList.isNotEmpty()) {
                for (index in 0 until childList.size) {
                    childList[index] as AppliedWallpaperItem
                }
                list.addAll(childList)
            } else {
                list.add(EmptyTelnoDexAdapter(getItemContext(), LoadFolderItemsAction(this@GalleryWallpaperFragment)))
            }
        }
    }

    /**
     * Always clears the deletion selection first. If a popup is open it is only dismissed and the
     * method returns, leaving the add_images listener and expandedFolders as they were; otherwise
     * both are cleared.
     */
    fun hideDesktopPanelsPreview() {
        resetSearchHistory()

        val popup = addMenuPopup
        if (popup != null && popup.popupWindow.isShowing) {
            popup.popupWindow.dismiss()
            return
        }

        childFragmentManager.clearFragmentResultListener("add_images")
        expandedFolders.clear()
    }

    /**
     * Leaves deletion mode: the selection is emptied and disabled, the flag is set back to true,
     * and every header is bound again in normal mode.
     */
    fun resetSearchHistory() {
        SearchKeyword.instance?.let { selection ->
            selection.keywords.clear()
            selection.enabled = false
            selection.keyword = null
            selection.keywords.clear()
            selection.keyword = null
        }
        ViewModelProvider(this).get(FlagViewModel::class.java).flag.value = true
        notifyAdapterDataChanged()
    }

    /**
     * Deletes images with RemoveLocalIconsWork, passing along the union of the wallpaper section's
     * applied images and the URIs of panel backgrounds on the desktop. Without a wallpaper section
     * nothing happens. LoadingCompletionListener dismisses the dialog, reloads the list and, on
     * success only, runs action.
     */
    fun removeFolderItems(images: List<ImageData>, action: (() -> Unit)?) {
        val appliedImages = wallpaperSection?.getAppliedImages() ?: return
        val desktop = LauncherApplication.getInstance().getWorkspaceView()?.desktopView?.tag as? Desktop
        // Panels without a MyIcon background, or whose normalized URI is null, add nothing.
        val folderImages = desktop?.children(Panel::class.java)?.mapNotNull {
            getIconManager().normalizeUri((it.background as? Icon.MyIcon)?.uri?.toString())
        } ?: emptyList()

        val progressDialog = ProgressDialog(context)
        progressDialog.setMessage(getString(R.string.itemicon_progress_delete_icons_bg))

        val executer = SequentialWorkExecuter()
        executer.addWork(RemoveLocalIconsWork(getIconManager(), appliedImages.union(folderImages).toList(), images))
        executer.workListener = LoadingCompletionListener(progressDialog, this, action)
        progressDialog.setOnCancelListener { executer.cancel() }
        DialogUtils.showDialog(progressDialog)
        executer.execute()
    }

    /**
     * The message is chosen by errorCode first, then by exception type. Example:
     * ERROR_TYPE_LOAD_IMAGES with a null throwable skips its branch and ends at the user-cancelled
     * message, while ERROR_TYPE_REMOVE_ICON depends on the exception type alone.
     */
    fun showErrorToast(errorCode: Int, throwable: Throwable?) {
        val errorMsgResId = when {
            errorCode == ERROR_TYPE_IMAGE_PICKER -> {
                if (throwable is ActivityNotFoundException) R.string.itemicon_toast_failed_cause_not_found_gallery_app
                else R.string.itemicon_toast_failed_add_icon_bg }

            errorCode == ERROR_TYPE_LOAD_IMAGES && throwable != null -> R.string.itemicon_toast_failed_add_icon_bg

            errorCode == ERROR_TYPE_DOWNLOAD_IMAGE -> R.string.itemicon_toast_failed_download_icon_bg

            throwable is RemoveLocalIconsWork.RemoveTargetIconHasReferException -> R.string.local_icon_remove_using_error_toast
            throwable is RemoveLocalIconsWork.RemoveIconFailedException -> R.string.itemicon_toast_failed_remove_icons_unknown_error_bg
            else -> R.string.itemicon_toast_canceld_remove_icon_user_canceled_bg
        }

        if (errorMsgResId != -1 && context != null) {
            view?.let { v ->
                ToastUtils.show(v, errorMsgResId)
            }
        }
    }

    fun showSnackbar(messageResId: Int) {
        view?.let {
            ToastUtils.show(it, messageResId)
        }
    }

    /**
     * Cancelling fires the dialog's cancel listener, which for BucketNameEnteredAction's dialog
     * also cancels its work; the reference is dropped whether or not the dialog was showing.
     */
    override fun onStop() {
        super.onStop()
        val dialog = progressDialog
        if (dialog != null && dialog.isShowing) {
            dialog.cancel()
        }
        progressDialog = null
    }

    companion object {
        /**
         * Has no branch of its own in showErrorToast, so the exception type decides the message.
         */
        const val ERROR_TYPE_REMOVE_ICON = -1
        const val ERROR_TYPE_IMAGE_PICKER = 100
        const val ERROR_TYPE_DOWNLOAD_IMAGE = 101
        const val ERROR_TYPE_LOAD_IMAGES = 102
    }
}
