/*
 * Shows the user's local icon images in a five-column grid and applies a tapped image as the icon
 * of `item`. ImageDownloadTask receives the shared IconStyleViewModel, and results are read back
 * from its iconEditDeleteResultLive into onLoadResult. onLoadResult switches between the loading,
 * error, empty and grid views. The adapter marks icon URIs already used in the workspace and in
 * the current desktop panel. These marks are refreshed after each load, after an icon is applied,
 * and on every desktop page change through pageSwitchListener. onCreateView adds that listener and
 * starts a load. onDestroyView removes the listener, disposes the load and dismisses any open
 * popup, so the two must stay paired.
 */
@file:Suppress("UNCHECKED_CAST")

package com.quabevik.aqua.launcher.app.iconedit

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.d0
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.iconedit.adapter.GridSpacingDecoration
import com.quabevik.aqua.launcher.app.iconedit.adapter.LocalItemGalleryAdapter
import com.quabevik.aqua.launcher.app.iconedit.service.ChangeIconService
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditCallback
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditItem
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditPopup
import com.quabevik.aqua.launcher.app.iconedit.viewholder.LocalHeaderViewHolder
import com.quabevik.aqua.launcher.app.iconedit.viewholder.GalleryItemViewHolder
import com.quabevik.aqua.launcher.app.view.PageChangeCallback
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.Panel
import app.fenrevio.icons.IconUtils
import app.fenrevio.icons.ImageUris
import io.reactivex.disposables.Disposable
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import errors.ErrorDialogs
import loader.ImageDownloadTask
import oneshot.SingleUseValue
import app.quasalio.UltTracker
import util.LauncherUtils

@SuppressLint("NotifyDataSetChanged")
class LocalItemGalleryFragment : Fragment(), IconEditCallback {

    companion object {
        const val DEFAULT_INDEX = 0
    }
    // ui
    private var emptyView: View? = null
    /**
     * Assigned in onCreateView and used unguarded by onLoadResult and reloadItems, so those must
     * run only while a view exists.
     */
    private lateinit var loadingView: View
    private var errorView: View? = null
    private var galleryList: RecyclerView? = null
    /**
     * The last popup reported through onPopupCreated, kept so onDestroyView can dismiss it if it
     * is still showing.
     */
    private var popupHolder: IconEditPopup? = null

    var item: AbsItem? = null
    lateinit var viewModel: IconStyleViewModel
    private lateinit var adapter: LocalItemGalleryAdapter
    /**
     * Created in onCreate only when an activity is attached, together with viewModel.
     */
    private lateinit var localItemLoader: ImageDownloadTask

    /**
     * This same list instance is given to the adapter. onLoadResult clears and refills it in
     * place, so the adapter sees new contents without being rebuilt.
     */
    var items: ArrayList<IconEditItem> = arrayListOf()

    /**
     * Runs on each desktop page switch and gathers the preset icon URIs of the page now shown. If
     * there is no page, or its tag is not a Panel, an empty list clears every panel mark.
     */
    private val pageSwitchListener = PageChangeCallback{
        val workSpaceView = LauncherApplication.getAppRuntime().workspaceView
        val desktopPageView = workSpaceView?.desktopView?.currentPageView
        val usedIconsUriUsedInThisPanel = (desktopPageView?.tag as? Panel)?.let {
            IconUtils.collectUsedIcons(it, ImageUris.presetType).map { iconUri ->
                iconUri.iconUriString
            }
        } ?: arrayListOf<String>()
        adapter.setUsedIconsInPanel(usedIconsUriUsedInThisPanel)
        adapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            viewModel = d0.getViewModel(it, IconStyleViewModel::class.java) as IconStyleViewModel
            localItemLoader = ImageDownloadTask(LauncherApplication.getAppRuntime().iconManager, viewModel)
        }
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.local_item_gallery_fragment, container, false)

        galleryList = view.findViewById(R.id.local_gallery_list)
        loadingView = view.findViewById(R.id.local_gallery_loading)
        errorView = view.findViewById(R.id.errorView)
        emptyView = view.findViewById(R.id.empty_view)
        view.findViewById<View>(R.id.add_image_button)?.setOnClickListener(AddImageClickListener.instance)
        // The span lookup below gives each local_item_simple cell 1 of the 5 columns. Every other
        // view type spans all 5, so it fills a whole row.
        val layoutManager = GridLayoutManager(activity, 5) // 5 col

        // Removed again in onDestroyView. Without the removal, desktopView would keep calling into
        // a destroyed view's adapter.
        LauncherApplication.getAppRuntime().workspaceView?.desktopView?.listeners?.add(pageSwitchListener)

        adapter = LocalItemGalleryAdapter(items, LauncherUtils.getWorkspaceIconUris() as List<String>, LauncherUtils.getPanelIconUris() as List<String>, this)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (adapter.getItemViewType(position)) {
                    R.layout.local_item_simple -> 1
                    else -> 5
                }
            }
        }

        galleryList?.run {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            addItemDecoration(GridSpacingDecoration())
            adapter = this@LocalItemGalleryFragment.adapter
        }
        // Observed with viewLifecycleOwner, so results stop arriving once the view is destroyed.
        viewModel.iconEditDeleteResultLive.observe(viewLifecycleOwner) {
            onLoadResult(it)
        }

        // A delete or an applied icon changes what the gallery shows, so it is loaded again.
        viewModel.applyEventLive.observe(viewLifecycleOwner) {
            reloadItems()
        }

        // set ready state ui
        loadingView.visibility = View.VISIBLE
        galleryList?.visibility = View.INVISIBLE
        localItemLoader.load()

        return view
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        galleryList?.adapter = null
        // Cancels a load that may still be running. The safe call covers a loader that holds no
        // disposable.
        localItemLoader.disposable?.dispose()

        popupHolder?.let {
            if(it.popupWindow.isShowing) {
                it.popupWindow.dismiss()
            }
        }
        LauncherApplication.getAppRuntime().workspaceView?.desktopView?.listeners?.remove(pageSwitchListener)
    }
    
    override fun onDetach() {
        super.onDetach()
    }
    
    override fun onPopupCreated(popup: IconEditPopup) {
        popupHolder = popup
    }

    /**
     * A header click only redraws the whole grid. The group argument is not read here.
     */
    override fun onItemClick(holder: LocalHeaderViewHolder, group: IconEditItem.IconEditGroup) {
        adapter.notifyDataSetChanged()
    }
    
    override fun onIconItemClick(uri: String?, holder: GalleryItemViewHolder, group: IconEditItem.IconEditGroup) {
        // With no item set, a tap does nothing and nothing is logged.
        val currentItem = item ?: return
        // After the icon change, the used-icon sets are fetched again so the marks include the new
        // icon. The apply event is then signalled with a SingleUseValue.
        val applyIconToItem = {
            adapter.usedIconsInWorkspace = LauncherUtils.getWorkspaceIconUris() as List<String>
            adapter.setUsedIconsInPanel(LauncherUtils.getPanelIconUris() as List<String>)
            adapter.notifyDataSetChanged()
            viewModel.postApply(SingleUseValue(Unit))
        }
        activity?.let {
            UltTracker.logClickWithDefaults(it, PageType.ICON_EDIT, Sec.GALLERY, Slk.ANOTHER)
        }
        (LauncherApplication.getAppRuntime().workspaceView)?.let {
            ChangeIconService.applyIconToItem(it, it.context, currentItem, Icon.MyIcon(Uri.parse(uri)))
            applyIconToItem()
        }
    }

    fun onLoadResult(result: SingleUseValue<Pair<List<IconEditItem>?, Throwable?>>?) {
        result?.let {
            // The result is read through take(), and when take() yields null the views are left
            // unchanged.
            result.take()?.let { pair ->
                val loadedItems = pair.first
                // A non-null list means success. Otherwise the second member of the pair carries
                // the error.
                if (loadedItems != null) {
                    this@LocalItemGalleryFragment.items.clear()
                    this@LocalItemGalleryFragment.items.addAll(loadedItems)
                    loadingView.visibility = View.GONE
                    errorView?.visibility = View.GONE
                    // The first entry is the add-image button. A size of 1 shows the empty view,
                    // while a size of 3 shows the grid with two images.
                    val isNotEmpty = this@LocalItemGalleryFragment.items.size > 1 // include add image button
                    galleryList?.visibility = if (isNotEmpty) View.VISIBLE else View.GONE
                    emptyView?.visibility = if (isNotEmpty) View.GONE else View.VISIBLE

                    adapter.usedIconsInWorkspace = LauncherUtils.getWorkspaceIconUris() as List<String>
                    adapter.setUsedIconsInPanel(LauncherUtils.getPanelIconUris() as List<String>)
                    adapter.notifyDataSetChanged()
                } else {
                    val throwable = pair.second
                    galleryList?.visibility = View.GONE
                    loadingView.visibility = View.GONE
                    emptyView?.visibility = View.GONE
                    errorView?.visibility = View.VISIBLE
                    errorView?.let {
                        // The error view's retry action starts a fresh load through reloadItems.
                        ErrorDialogs.bindErrorView(it, throwable, it.context, null) {
                            reloadItems()
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the list and the error view and shows the spinner, then loads again. The result
     * returns through onLoadResult, which leaves emptyView as it was when the load fails.
     */
    fun reloadItems() {
        galleryList?.visibility = View.INVISIBLE
        errorView?.visibility = View.INVISIBLE
        loadingView.visibility = View.VISIBLE

        localItemLoader.load()
    }


}
