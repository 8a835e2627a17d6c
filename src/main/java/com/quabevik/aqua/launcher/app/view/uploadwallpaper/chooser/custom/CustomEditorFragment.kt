/*
 * Shows a two-tab editor: a ViewPager filled by CustomEditorPagerAdapter, with tab titles resolved
 * through getString and linked to the TabLayout so that tabs and pages follow each other.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.quabevik.aqua.launcher.buzzhome.R
import com.google.android.material.tabs.TabLayout

class CustomEditorFragment:Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_custom_theme_items, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewPager = view.findViewById<ViewPager>(R.id.view_pager)
        // childFragmentManager makes the pages children of this fragment, so they are removed
        // along with it.
        val pagerAdapter = CustomEditorPagerAdapter(childFragmentManager, {getString(it)})

        viewPager.adapter = pagerAdapter

        view.findViewById<TabLayout>(R.id.tab).apply {
            setupWithViewPager(viewPager)
        }
        viewPager.currentItem = 0
        pagerAdapter.notifyDataSetChanged()
    }
}
