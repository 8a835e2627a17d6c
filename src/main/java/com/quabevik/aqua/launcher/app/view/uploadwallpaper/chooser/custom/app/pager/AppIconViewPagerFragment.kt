/*
 * Hosts the icon-editing pager for one target id. onCreateView reads the target and the customize
 * mode from the arguments, and onViewCreated then builds the pager and tabs. The fragment then
 * shows an option-bar snackbar whose action resets that target's customization, refreshes the
 * activity-scoped AppIconViewModel and pops the back stack. The bar is shown again whenever the
 * activity-scoped OptionBarViewModel posts a true event, and it is dismissed when the view is
 * destroyed.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.app.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppIconCustomize
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials
import com.quabevik.aqua.launcher.buzzhome.R
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import app.effect.FileUtils2
import app.snackbar.SnackbarHelper
import app.material.AppIconViewModel

class AppIconViewPagerFragment : Fragment() {
    /**
     * Holds the latest bar so onDestroyView can dismiss it; each showOptionBar call replaces it.
     */
    @JvmField var snackbar: Snackbar? = null
    /**
     * Stays -1 when the arguments carry no "target" entry.
     */
    private var targetId: Int = -1
    private var customize: AppIconCustomize = AppIconCustomize.NONE

    companion object {
        const val DEFAULT_TARGET = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            targetId = it.getInt("target", -1)
            // Missing arguments or a customize value that is not an AppIconCustomize return null,
            // so no view is created and onViewCreated never runs.
            customize = it.getSerializable("customize") as? AppIconCustomize ?: return null
        } ?: return null
        return inflater.inflate(R.layout.fragment_app_icon_pager, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        snackbar?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val appLabel = arguments?.getString("name") ?: "アプリ"
        view.findViewById<TextView>(R.id.title_area).text = appLabel + " を編集"

        val viewPager = view.findViewById<ViewPager>(R.id.view_pager)
        // Uses childFragmentManager so the pages belong to this fragment, and titles are resolved
        // through this fragment's resources.
        val pagerAdapter = AppIconPagerAdapter(childFragmentManager, { resId -> resources.getString(resId) }, targetId)
        viewPager.adapter = pagerAdapter

        val tab = view.findViewById<TabLayout>(R.id.tab)
        tab.setupWithViewPager(viewPager)

        viewPager.currentItem = DEFAULT_TARGET
        pagerAdapter.notifyDataSetChanged()

        showOptionBar()

        // Scoped to the activity so other screens can post to it, and observed with
        // viewLifecycleOwner so the observer stops at onDestroyView.
        ViewModelProvider(requireActivity()).get(OptionBarViewModel::class.java)
                .event.observe(viewLifecycleOwner, Observer {
                    // Comparing with true also skips a null result from take().
                    if (it.take() == true) {
                        showOptionBar()
                    }
                })
    }

    fun showOptionBar() {
        val materials = ThemeMaterials.holder
        val icon = materials.appIcons.firstOrNull { it.id == targetId }
        // Skip the option bar for an icon that has not been customized
        if (icon?.hasCustomized() == false) {
            return
        }

        // The observer can fire after the view is gone; in that case nothing is shown.
        val view = view ?: return
        snackbar = SnackbarHelper.make(
                view,
                customize.snackbarMessageId,
                R.string.action_app_setting_option_bar,
                {
                    // The reset runs before refresh so the view model reloads the reset icons, and
                    // only then does the screen close.
                    ThemeMaterials.holder.reset(resources, targetId)
                    ViewModelProvider(requireActivity()).get(AppIconViewModel::class.java).refresh()
                    activity?.supportFragmentManager?.popBackStack()
                }).apply {
            show()
        }
    }
}
