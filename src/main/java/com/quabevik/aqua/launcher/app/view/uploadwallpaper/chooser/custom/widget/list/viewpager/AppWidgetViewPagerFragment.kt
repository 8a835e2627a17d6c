/*
 * Builds the widget chooser screen for the widget type given in its arguments: a title, an
 * optional reset snackbar, a row of color filters and a two-tab pager of widget lists. The color
 * adapter, its click observer and the tab listener all share one activity-scoped `EventViewModel`,
 * so a color click and a tab change both meet at its `clicks` value. All setup runs in
 * `onViewCreated`, and only when the arguments hold a "type" string. `onDestroyView` then tears
 * down what setup created: the snackbar and the disposables.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.viewpager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.room.d0
import androidx.viewpager.widget.ViewPager
import app.widget.chooser.AppWidgetViewModel
import app.colorchooser.FilteringColorChooserItem
import colorpicker.ui.ColorAdapter
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.model.AppWidgetListType
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials
import com.quabevik.aqua.launcher.buzzhome.R
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import app.effect.FileUtils2
import app.snackbar.SnackbarHelper
import io.reactivex.disposables.CompositeDisposable
import jp.co.weltalin.android.ult.UltConst
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.filter.color.model.DominantColor
import app.ult.tracking.WidgetChangerTabTracking
import app.quasalio.UltTracker
import app.viewmodel2.EventViewModel

internal class AppWidgetViewPagerFragment : Fragment() {

    /**
     * Disposed in `onDestroyView`, after which a `CompositeDisposable` disposes anything added to
     * it at once.
     */
    val disposables = CompositeDisposable()

    /**
     * Kept so `onDestroyView` can dismiss a snackbar that is still showing.
     */
    var snackbar: Snackbar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_app_widget_pager, container, false)
    }

    override fun onDestroyView() {
        snackbar?.dismiss()

        disposables.dispose()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val helper = WidgetChangerTabTracking
        val context = view.context

        // The sender for this page type is cleared before the view is logged, so the logged view
        // starts fresh.
        UltTracker.clearSender(WidgetChangerTabTracking.pageType)
        UltTracker.logViewForType(context, WidgetChangerTabTracking.pageType)

        // Without arguments or a "type" string nothing below runs, and the inflated layout is left
        // empty and unbound.
        arguments?.let { args ->
            args.getString("type")?.let { type ->
                view.findViewById<TextView>(R.id.title_area).let { area ->
                    val name = AppWidgetListType.findByType(type)?.let { getString(it.titleId) }

                    area.text = getString(R.string.title_app_changer, name)
                }
                // The reset snackbar appears only when a custom widget is already stored for this
                // type.
                if (ThemeMaterials.holder.appWidgets.containsKey(type)) {
                    // This is the same root as the `view` parameter, since `onCreateView` has
                    // already returned it.
                    this@AppWidgetViewPagerFragment.view?.let { root ->
                        snackbar = SnackbarHelper.make(
                                root,
                                R.string.message_app_widget_setting_option_bar,
                                R.string.action_app_setting_option_bar,
                        ) {
                            // The action clears the stored widget, asks the activity-scoped
                            // `AppWidgetViewModel` to refresh so other screens see the reset, then
                            // leaves this screen by popping the back stack.
                            ThemeMaterials.holder.resetAppWidget(type)
                            ViewModelProvider(requireActivity())[AppWidgetViewModel::class.java].requestRefresh()
                            activity?.supportFragmentManager?.popBackStack()
                        }
                        snackbar?.show()
                    }
                }

                val activity = requireActivity()
                // Scoped to the activity, so the color adapter, the observer and the tab listener
                // all get the same instance.
                val viewModel = d0.getViewModel(activity, EventViewModel::class.java) as EventViewModel

                val colors = ArrayList<FilteringColorChooserItem>()
                // Adds one filter item per `DominantColor`, each starting unchecked.
                colors.addAll(DominantColor.values().map { color -> FilteringColorChooserItem(color, isChecked = false) })

                val colorAdapter = ColorAdapter(context, viewModel, colors).apply {
                    view.findViewById<RecyclerView>(R.id.filter_colors).run {
                        adapter = this@apply
                        adapter?.notifyDataSetChanged()
                    }
                }

                // Tied to `viewLifecycleOwner`, so the observer stops when the view is destroyed,
                // even if the fragment itself lives on.
                viewModel.clicks.observe(
                        viewLifecycleOwner,
                        ColorFilterObserver(helper, activity, colorAdapter),
                )

                val viewPager = view.findViewById<ViewPager>(R.id.view_pager)
                // Uses `childFragmentManager`, so the page fragments belong to this fragment.
                // `::getString` turns the adapter's title resource ids into text.
                val adapter = AppWidgetPagerAdapter(childFragmentManager, type, ::getString)

                viewPager.adapter = adapter

                view.findViewById<TabLayout>(R.id.tab).let {
                    // Creates one tab per adapter page and keeps tab and page selection in step.
                    it.setupWithViewPager(viewPager)

                    val onTabSelectedListener = object : TabLayout.OnTabSelectedListener {
                        override fun onTabSelected(tab: TabLayout.Tab?) {
                            when (tab?.position) {
                                AppWidgetPagerAdapter.POSITION_LIST -> UltTracker.logClickWithDefaults(
                                        activity,
                                        WidgetChangerTabTracking.pageType,
                                        WidgetChangerTabTracking.sec,
                                        UltConst.Slk.LIST_TAB,
                                )
                                AppWidgetPagerAdapter.POSITION_ORIGINAL -> UltTracker.logClickWithDefaults(
                                        activity,
                                        WidgetChangerTabTracking.pageType,
                                        WidgetChangerTabTracking.sec,
                                        UltConst.Slk.ORIGINAL_TAB,
                                )
                            }

                            // On every tab switch the shared click value is reset to
                            // `FilteringColorChooserItem.defaultItem`, so the previous color
                            // choice is dropped.
                            viewModel.mutableClicks.value = FilteringColorChooserItem.defaultItem
                        }

                        override fun onTabReselected(tab: TabLayout.Tab?) {
                        }

                        override fun onTabUnselected(tab: TabLayout.Tab?) {
                        }
                    }

                    it.addOnTabSelectedListener(onTabSelectedListener)

                    // The listener is already attached at this point. So jumping to the original
                    // tab here selects that tab and runs `onTabSelected`, with its tracking and
                    // color reset.
                    if (arguments?.getBoolean("set_original") == true) {
                        viewPager.currentItem = AppWidgetPagerAdapter.POSITION_ORIGINAL
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Same as `POSITION_LIST`, that is 0.
         */
        const val defaultIndex = AppWidgetPagerAdapter.POSITION_LIST
    }
}
