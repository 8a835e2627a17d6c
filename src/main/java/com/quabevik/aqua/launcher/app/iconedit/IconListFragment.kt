/*
 * Shows a grid of icon choices for the icon of a launcher item (a shortcut or a folder) and
 * applies the one the user taps. onCreate builds the view model and an IconListLoader around a
 * shared paging state. When item is set, onCreateView puts the fixed entries (undo, default,
 * transparent) at the head of the list, records them as recommendedIcons and starts the first page
 * load. Loaded pages come back through the view model's result stream and are merged by
 * handleLoadResult, which also manages the loading and end footers and the error view. Scrolling
 * near the end asks for more pages while the paging state says some remain.
 */
package com.quabevik.aqua.launcher.app.iconedit

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.d0
import com.quabevik.aqua.launcher.app.iconedit.adapter.GridBorderItemDecoration
import com.quabevik.aqua.launcher.app.iconedit.adapter.IconListAdapter
import com.quabevik.aqua.launcher.app.iconedit.service.ChangeIconService
import com.quabevik.aqua.launcher.app.iconedit.service.IconListLoader
import com.quabevik.aqua.launcher.app.iconedit.service.RecommendedIconLoader
import com.quabevik.aqua.launcher.app.iconedit.util.EditIconType
import com.quabevik.aqua.launcher.app.iconedit.util.IconData
import com.quabevik.aqua.launcher.app.iconedit.util.ItemLayout
import com.quabevik.aqua.launcher.app.view.EndlessScrollListener
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.ImageData
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.common.util.file.FileUtils
import errors.ErrorDialogs
import app.fenrevio.icons.IconUtils
import app.fenrevio.icons.ImageUris
import com.quabevik.aqua.launcher.util.BitmapUtils
import logging.ErrorLogger
import java.io.File
import java.io.FileOutputStream
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import oneshot.SingleUseValue
import app.quasalio.UltTracker

/**
 * Suppressed because handleLoadResult refreshes the whole adapter with notifyDataSetChanged after
 * each result.
 */
@SuppressLint("NotifyDataSetChanged")
class IconListFragment : Fragment() {

    /**
     * Both lateinit fields are set in onCreate only when an activity is attached; onCreateView and
     * onDestroyView read them without a check.
     */
    private lateinit var viewModel: IconStyleViewModel
    private lateinit var iconListLoader: IconListLoader

    /**
     * Must be assigned before onCreateView runs, since the fixed entries and the first load are
     * built only when it is non-null; only ShortcutItem and Folder yield icons below.
     */
    var item: AbsItem? = null

    private var progressView: View? = null
    private var errorView: View? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Handed to the adapter at construction; handleLoadResult appends each loaded page here.
     */
    @JvmField var iconItems: ArrayList<IconData> = ArrayList()
    @JvmField var adapter: IconListAdapter =
        IconListAdapter(iconItems)
    /**
     * The same instance is given to the loader, and its loadedPageCount and totalPages decide both
     * scroll loading and when the end footer is added.
     */
    private var pagingState = RecommendedIconLoader()
    /**
     * Holds only the fixed leading entries; handleLoadResult compares its size with iconItems to
     * tell that no recommended icon was loaded yet.
     */
    private val recommendedIcons: ArrayList<IconData> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.run {
            viewModel = d0.getViewModel(this, IconStyleViewModel::class.java) as IconStyleViewModel
            // The loader gets this very pagingState object, so the counters read by the scroll
            // listener and handleLoadResult are the ones it works with.
            iconListLoader = IconListLoader(
                loadIconsService = pagingState,
                viewModel = viewModel
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.icon_list_fragment, container, false)
        with(view) {
            progressView = findViewById(R.id.progress)
            errorView = findViewById(R.id.errorView)
            item?.run {
                val context = view.context

                val wrappedResource = mutableListOf<IconData>()

                // original icon
                var originIcon: String? = null
                // custom icon
                var styleIcon: String? = null
                val item = this@IconListFragment.item


                // Pairs the original icon with the custom one. A folder's original is the default
                // folder icon, and its custom icon counts only when hasCustomIcon is true. Any
                // other item type gives null, which leaves both strings null.
                val icon = when (item) {
                    is ShortcutItem -> {
                        item.originalIcon to item.customIcon
                    }
                    is Folder -> {
                        IconUtils.defaultFolderTempIcon() to if (item.hasCustomIcon()) item.bgIcon else null
                    }
                    else -> {
                        null
                    }
                }

                //original_icon : default
                icon?.let {
                    val (originalIcon, customIcon) = it
                    if (originalIcon != null) {
                        // Subtypes that carry a URI use it directly, and ResourceIcon builds one
                        // from its package and resource name. Any other subtype gives null, which
                        // sends it to the temp file fallback below.
                        originIcon = when (originalIcon) {
                            is Icon.MyIcon -> {
                                originalIcon.uri.toString()
                            }
                            is Icon.ResourceIcon -> {
                                IconUtils.buildResourceUri(
                                    originalIcon.packageName,
                                    originalIcon.resourceName
                                ).toString()
                            }
                            is Icon.TransparentIcon -> {
                                originalIcon.uri.toString()
                            }
                            is Icon.AnimatedIcon -> {
                                originalIcon.uri.toString()
                            }
                            else -> {
                                null
                            }
                        }

                        // No URI available: save the drawable to a temporary PNG file
                        if (originIcon == null) {
                            var uri: Uri?
                            var file: File? = null
                            // On any failure the error is logged, the partial temp file is removed
                            // and originIcon stays null, so the undo and default entries get no
                            // image.
                            try {
                                file = FileUtils.getNewGlobalTempFile(context)
                                val drawable = originalIcon.getDrawable()
                                val bitmap: Bitmap = BitmapUtils.createBitmapFromDrawable(drawable)
                                // If no temp file could be created, nothing is written and
                                // originIcon stays null.
                                if (file != null) {
                                    // use closes the stream even when compress throws; the quality
                                    // argument has no effect for lossless PNG.
                                    FileOutputStream(file).use { outputStream ->
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                                    }
                                    uri = Uri.fromFile(file)
                                    originIcon = uri.toString()
                                }
                            } catch (e: Throwable) {
                                ErrorLogger.log(e)
                                file?.delete()
                            }
                        }

                    }
                    if (customIcon != null) {
                        styleIcon = when (customIcon) {
                            is Icon.MyIcon -> {
                                customIcon.uri.toString()
                            }
                            is Icon.ResourceIcon -> {
                                IconUtils.buildResourceUri(
                                    customIcon.packageName,
                                    customIcon.resourceName
                                ).toString()
                            }
                            is Icon.TransparentIcon -> {
                                customIcon.uri.toString()
                            }
                            is Icon.AnimatedIcon -> {
                                customIcon.uri.toString()
                            }
                            else -> {
                                null
                            }
                        }
                    }
                }

                // The first entry is the disabled undo item showing the icon currently in use: the
                // custom icon if there is one, otherwise the original. It is typed
                // TRANSPARENT_ICON when the custom URI equals the transparent URI, and CUSTOM_ICON
                // otherwise.
                if (styleIcon != null) {
                    with(wrappedResource) {
                        this.add(
                            IconData(
                                if (TextUtils.isEmpty(styleIcon)) null else ImageData().apply {
                                    uri = styleIcon
                                    width = -1
                                    height = -1
                                    type = ImageUris.presetType
                                },
                                context.getString(R.string.icon_edit_undo_icon),
                                if (styleIcon == ImageUris.transparentUri
                                        .toString()
                                ) {
                                    EditIconType.TRANSPARENT_ICON
                                } else {
                                    EditIconType.CUSTOM_ICON
                                },
                                enabled = false
                            )
                        )
                    }
                } else {
                    with(wrappedResource) {
                        this.add(
                            IconData(
                                if (TextUtils.isEmpty(originIcon)) null else ImageData().apply {
                                    uri = originIcon
                                    width = -1
                                    height = -1
                                    type = ImageUris.presetType
                                },
                                context.getString(R.string.icon_edit_undo_icon),
                                EditIconType.ORIGIN_ICON, enabled = false
                            )
                        )
                    }
                }

                // The second entry restores the original icon and is built from the same
                // originIcon as the undo fallback.
                with(wrappedResource) {
                    this.add(
                        IconData(
                            if (TextUtils.isEmpty(originIcon)) null else ImageData().apply {
                                uri = originIcon
                                width = -1
                                height = -1
                                type = ImageUris.presetType
                            },
                            context.getString(R.string.icon_edit_default_icon),
                            EditIconType.ORIGIN_ICON,
                        )
                    )
                }

                // The third entry always has an image, the shared transparent URI, whether or not
                // originIcon resolved.
                with(wrappedResource) {
                    this.add(
                        IconData(
                            ImageData().apply {
                                uri = ImageUris.transparentUri.toString()
                                width = -1
                                height = -1
                                type = ImageUris.presetType
                            },
                            context.getString(R.string.icon_edit_transparent_icon),
                            EditIconType.TRANSPARENT_ICON
                        )
                    )
                }

                // For a shortcut this adds three entries, so recommendedIcons.size is 3 and
                // iconItems starts with the same three before any page arrives.
                recommendedIcons.addAll(wrappedResource)
                iconItems.addAll(recommendedIcons)
                // Requests the first page of recommended icons; its result reaches
                // handleLoadResult through the observer registered below.
                iconListLoader.startLoadItem(this)
            }

            val gridLayoutManager = GridLayoutManager(
                activity,
                GRID_COL_COUNT
            )
            // Icon cells take one of the five columns, while every other layout, such as the
            // loading or end item, fills a whole row. For example, 7 icon items lay out as 5 on
            // one row and 2 on the next.
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (adapter.iconList[position].layoutId) {
                        ItemLayout.ICON_ITEM_RESOURCE.value -> 1
                        else -> GRID_COL_COUNT
                    }
                }

            }

            recyclerView = findViewById<RecyclerView>(R.id.rv_icon_list)?.apply {
                setHasFixedSize(true)
                layoutManager = gridLayoutManager
                addItemDecoration(GridBorderItemDecoration(GRID_COL_COUNT))
                // Returns true when no further page has to be loaded
                addOnScrollListener(EndlessScrollListener(gridLayoutManager) {
                    // A page is requested only while pages remain and no loading item is already
                    // shown, so fast scrolling cannot start a second request. With loadedPageCount
                    // 1 and totalPages 3, the loading item is appended, a load starts, and false
                    // is returned so scrolling keeps checking.
                    val needsLoadMore =
                        pagingState.loadedPageCount < pagingState.totalPages && !this@IconListFragment.adapter.iconList.contains(
                            this@IconListFragment.adapter.loadingItem
                        )

                    if (needsLoadMore) {
                        // The loading item is a footer that handleLoadResult removes once the
                        // page, or an empty result, arrives.
                        this@IconListFragment.adapter.iconList.add(this@IconListFragment.adapter.loadingItem)
                        this@IconListFragment.adapter.notifyItemInserted(this@IconListFragment.adapter.iconList.size - 1)
                        item?.run {
                            iconListLoader.startLoadItem(this)
                        }
                    }
                    !needsLoadMore
                })
                adapter = this@IconListFragment.adapter
            }

        }

        // First logs the click, with the slk value taken from the entry type. ORIGIN_ICON maps to
        // DEFAULT, CUSTOM_ICON to ANOTHER, and every other type, including TRANSPARENT_ICON, to
        // TRANSPARENT.
        adapter.onItemClickListener = { selectedIcon ->
            activity?.let {
                val slk = when (selectedIcon.iconType) {
                    EditIconType.ORIGIN_ICON -> {
                        Slk.DEFAULT
                    }
                    EditIconType.CUSTOM_ICON -> {
                        Slk.ANOTHER
                    }
                    else -> {
                        Slk.TRANSPARENT
                    }
                }

                UltTracker.logClickWithDefaults(
                    it,
                    PageType.ICON_EDIT,
                    Sec.ICON_LIST,
                    slk
                )
            }
            item?.let {
                // On success, a custom undo entry at the head is enabled only when the chosen
                // entry is not that entry itself, so it can bring back the custom icon after
                // another is picked. The view model is then told that the change was applied.
                ChangeIconService.changeIcon(selectedIcon, it, { isSuccess ->
                    if (isSuccess) {
                        if (adapter.iconList[0].iconType == EditIconType.CUSTOM_ICON) {
                            iconItems[0].enabled = selectedIcon != iconItems[0]
                        }
                        adapter.updateFirstItemState()
                        viewModel.mutableApplyEvent.postValue(SingleUseValue(Unit))
                    }
                })
            }
        }
        // Bound to the view's lifecycle, so results stop arriving once the view is destroyed;
        // handleLoadResult consumes each result only once.
        viewModel.iconStyleResultLive.observe(viewLifecycleOwner) { result ->
            handleLoadResult(this, result)
        }

        // Each toast event carries a string resource id and is consumed by take, so a
        // configuration change does not show it again.
        viewModel.toastEventLive.observe(viewLifecycleOwner) { data ->
            data.take()?.let {
                activity?.let { fragmentActivity ->
                    Toast.makeText(
                        fragmentActivity,
                        fragmentActivity.getString(it),
                        Toast.LENGTH_SHORT
                    )
                        .show()

                }
            }
        }

        return view
    }

    override fun onDestroyView() {
        // Cancels any load still running, so no result is produced for a view that no longer
        // exists.
        iconListLoader.job?.cancel()
        super.onDestroyView()
    }

    companion object {
        /**
         * Merges one load result into the fragment. take returns null for a result already
         * consumed, and then nothing happens. A non-empty list shows the grid and appends the
         * page, while an empty or null list is treated as the end of data or as an error.
         */
        @JvmStatic fun handleLoadResult(
            fragment: IconListFragment,
            result: SingleUseValue<Pair<List<IconData>?, Throwable?>>?
        ) {
            result?.take()?.also {
                val wrappedResource = it.first
                // The loading footer is removed before the new entries are appended, so it never
                // stays in the middle of the list.
                if (wrappedResource.isNullOrEmpty().not()) {
                    it.first?.let { wrappedResources ->
                        fragment.progressView?.visibility = View.GONE
                        fragment.recyclerView?.visibility = View.VISIBLE
                        fragment.errorView?.visibility = View.GONE
                        if (fragment.adapter.iconList.contains(fragment.adapter.loadingItem)) {
                            fragment.adapter.iconList.remove(fragment.adapter.loadingItem)
                        }
                        fragment.iconItems.addAll(wrappedResources)

                        // Once every page is loaded (for example loadedPageCount 3 of totalPages
                        // 3), the empty item is appended as the end marker, and the scroll
                        // listener stops requesting pages.
                        if (fragment.pagingState.loadedPageCount >= fragment.pagingState.totalPages) {
                            fragment.adapter.iconList.add(fragment.adapter.emptyItem)
                            fragment.adapter.notifyItemInserted(fragment.adapter.iconList.size - 1)
                        }
                        fragment.adapter.notifyDataSetChanged()
                    }

                } else {
                    // The error is null when the loader simply returned nothing.
                    val error = it.second
                    fragment.progressView?.visibility = View.GONE
                    fragment.adapter.let { adapter ->
                        if (adapter.iconList.contains(adapter.loadingItem)) {
                            adapter.iconList.remove(adapter.loadingItem)
                        }
                    }
                    fragment.adapter.notifyDataSetChanged()
                    // Equal sizes mean nothing beyond the fixed entries has loaded. In that case
                    // the grid is replaced by the error view, and a null error is also logged as a
                    // survey event. When later pages fail, the grid already shown is kept.
                    if (fragment.recommendedIcons.size == fragment.iconItems.size) { // default case
                        // No recommended icons were loaded.
                        if (error == null) {
                            UltTracker.logSurvey(fragment.context, "recommend_icon_null")
                        }
                        fragment.item?.run {
                            fragment.recyclerView?.visibility = View.GONE
                            fragment.errorView?.run {
                                // The retry action hides the error view, shows progress again and
                                // restarts loading for the same item.
                                ErrorDialogs.showErrorView(this, error, context, "recommend_icon_") {
                                    fragment.item?.run {
                                        fragment.errorView?.visibility = View.GONE
                                        fragment.progressView?.visibility = View.VISIBLE
                                        fragment.iconListLoader.startLoadItem(this)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Shared by the layout manager, the span lookup and the border decoration, so all three
         * agree on five columns.
         */
        private const val GRID_COL_COUNT = 5

        const val DEFAULT_INDEX = 0
    }
}
