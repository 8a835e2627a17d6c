/*
 * Hosts the app-icon page: on view creation it logs a page view, lays AppIconAdapter out in a
 * five-column grid, and redraws the grid whenever AppIconViewModel's result emits. The first time
 * the page is shown it also opens an onboarding popup and records a preference so the popup does
 * not appear again.
 */
package app.material

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.d0
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials
import com.quabevik.aqua.launcher.buzzhome.R
import app.cookie.Holder
import app.ult.tracking.IconChooserIconCustomizeOnboardingTracking
import app.ult.tracking.IconCustomizeTracking
import app.quasalio.UltTracker

class AppIconFragment : Fragment() {

    var adapter: AppIconAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_custom_page_app_icon, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val iconSource = IconCustomizeTracking

        view.context.also {
            val pageType = iconSource.pageType
            // Clears the page's sender before logging the view, here and again for the onboarding
            // page below.
            UltTracker.clearSender(pageType)
            UltTracker.logViewForType(it, pageType)
        }

        adapter = AppIconAdapter(parentFragmentManager, iconSource)

        // Five spans with each item taking one (see SpanSizeLookup) gives five icons per row.
        GridLayoutManager(context, 5).also { layoutManager ->

            layoutManager.spanSizeLookup = SpanSizeLookup()

            view.findViewById<RecyclerView>(R.id.app_icons).also {
                it.adapter = adapter
                it.layoutManager = layoutManager
            }

            adapter?.notifyDataSetChanged()
        }

        // The view model is requested with the activity; each value set on its result, as
        // refresh() does, triggers a full redraw. Without an activity the method returns here and
        // onboarding is skipped.
        activity?.also {
            (d0.getViewModel(it, AppIconViewModel::class.java) as AppIconViewModel).result.observe(viewLifecycleOwner) {
                adapter?.notifyDataSetChanged()
            }
        } ?: return

        val shouldShow =
            LauncherPrefsKeys.alreadyShowThemeBuilderIconCustomizeOnboarding
                .getValue(context).not()

        if (shouldShow) {

            Holder(view.context,  ThemeMaterials.holder.appIcons[0]).also { holder ->

                (holder.second as IconChooserIconCustomizeOnboardingTracking).also {
                    UltTracker.clearSender(it.pageType)
                    UltTracker.logViewForType(view.context, it.pageType)
                }

                (holder.first as PopupWindow).showAtLocation(view, Gravity.NO_GRAVITY, 0,0)
            }

            // Set after showing, so the popup appears at most once until the preference is
            // cleared.
            LauncherPrefsKeys.alreadyShowThemeBuilderIconCustomizeOnboarding
                .setValue(context, true)
        }
    }

    class SpanSizeLookup: GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return 1
        }
    }

    companion object {
        const val INITIAL_TAB = 0
    }
}
