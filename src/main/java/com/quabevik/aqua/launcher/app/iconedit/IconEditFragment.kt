/*
 * Builds the icon-editing screen for one launcher item: a title naming the item, a back button,
 * and a pager of icon choices with an indicator above it. onCreate takes an IconStyleViewModel
 * from the home activity's ViewModelProvider, so other fragments using the same provider get the
 * same instance. onCreateView needs `item` assigned beforehand and a workspace view to exist.
 * Without either, it returns the layout with only the back button wired. Icons already used in the
 * workspace go to IconEditPagerAdapter, which also supplies the page to open on, and each view
 * creation logs an ICON_EDIT page view.
 */
package com.quabevik.aqua.launcher.app.iconedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.iconedit.adapter.IconEditPagerAdapter
import com.quabevik.aqua.launcher.app.myicon.UsedIcon
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.model.Workspace
import com.quabevik.common.ui.view.CustomViewPager
import com.quabevik.common.ui.view.ViewPagerIndicator
import app.fenrevio.icons.IconUtils
import app.fenrevio.icons.ImageUris
import jp.co.weltalin.android.ult.UltConst.PageType
import app.quasalio.UltTracker

class IconEditFragment : Fragment(){

    companion object {
        const val DEFAULT_PAGE = 0
    }
    /**
     * The item whose icon is edited. It is read once in onCreateView, so a value set after the
     * view exists does not rebuild the pager or title.
     */
    var item: AbsItem? = null
    lateinit var viewModel: IconStyleViewModel
    private var pagerAdapter: IconEditPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LauncherApplication.getAppRuntime().homeActivity?.let {
            viewModel = ViewModelProvider(it).get(IconStyleViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = layoutInflater.inflate(R.layout.icon_edit_fragment, container, false)
        val workspaceView = LauncherApplication.getAppRuntime().workspaceView
        val titleView = rootView.findViewById<TextView>(R.id.title_icon)
        rootView.findViewById<ImageView>(R.id.icon_edit_back_button).setOnClickListener(RetryClickListener(this))

        // The property is copied to a local val so that the null check and the type checks below
        // smart-cast.
        val item = item
        if (item != null && workspaceView != null) {
            // The workspace model comes from the view's tag, and the cast throws if the tag holds
            // any other type.
            val workspace = workspaceView.tag as Workspace

            // ShortcutItem and Folder supply their own titles. Any other item type puts an empty
            // string into the icon_edit format string.
            titleView.text = getString(R.string.icon_edit, when (item) {
                is ShortcutItem -> item.title
                is Folder -> item.title
                else -> ""
            })
            // Collects icons of the preset type used across the whole workspace and passes them to
            // the adapter as an ArrayList.
            val usedIconUris = IconUtils.collectUsedIcons(workspace, ImageUris.presetType) as ArrayList<UsedIcon>

            pagerAdapter = IconEditPagerAdapter(requireContext(), childFragmentManager, usedIconUris, item)
            val indicator = rootView.findViewById<ViewPagerIndicator>(R.id.itemicon_main_indicator)
            val pager = rootView.findViewById<CustomViewPager>(R.id.itemicon_pager)
            indicator.apply {
                setTitleStyle(R.layout.icon_picker_indicator_resource, false) // 타이틀 스타일 설정
                setViewPager(pager)
                setVisibilityIndicator(false)
                setLastItemPadding(this@IconEditFragment.resources.getDimensionPixelSize(R.dimen.edit_icon_last_indicator_padding))
            }
            pager.run {
                setIndicatorPagerListener(indicator.getPagerListener())
                setTouchIntercept(0)
                // Set first: a pager without an adapter ignores the current item.
                adapter = pagerAdapter
                // The page limit and the current item are set only once an adapter exists. The
                // pager therefore opens on the adapter's selectedPosition instead of page 0.
                pagerAdapter?.let {
                    offscreenPageLimit = 5
                    currentItem = it.selectedPosition
                }
            }
        }

        activity?.let {
            UltTracker.logViewForType(it, PageType.ICON_EDIT)
        }

        return rootView
    }
}
