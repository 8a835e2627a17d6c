/*
 * A fragment showing clock, battery and search widget previews. It inflates its layout, fills each
 * preview first from theme presets and then from remote thumbnails, and wires each preview to a
 * click listener built with the page's tracking object. Once the view exists it logs a page view
 * and observes refresh requests and messages from an activity-scoped AppWidgetViewModel.
 * showWidgetPager swaps a pager fragment into a child container and records the swap on the back
 * stack, so Back restores the previous child.
 */
package app.widget.chooser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import app.ult.tracking.WidgetCustomTopTracking
import app.quasalio.UltTracker
import com.bumptech.glide.Glide
import com.quabevik.aqua.launcher.app.LiveDataObserver2
import com.quabevik.aqua.launcher.app.ObserverDispatcher
import com.quabevik.aqua.launcher.app.iconedit.viewholder.ActionClickListener
import com.quabevik.aqua.launcher.app.iconedit.viewholder.MultiActionClickListener
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.AppWidgetListFragment
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.viewpager.AppWidgetViewPagerFragment
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials
import com.quabevik.aqua.launcher.buzzhome.R

class AppWidgetChooserFragment : Fragment() {

    companion object {
        const val defaultIndex = 0
    }

    /**
     * Presets are set first. Then each theme entry keyed SEARCH, CLOCK or BATTERY has its
     * thumbnail URL loaded by Glide into the same view, so the preset shows until the download
     * arrives. Any other key maps to null and is skipped, and with no fragment view every step
     * does nothing.
     */
    fun loadThumbnails() {

        setPresetImage(R.id.clock, ThemeMaterials.holder.presetResources.clockResource)
        setPresetImage(R.id.battery, ThemeMaterials.holder.presetResources.batteryResource)
        setPresetImage(R.id.search, ThemeMaterials.holder.presetResources.searchWidgetResource)

        for (entry in ThemeMaterials.holder.appWidgets.entries) {
            when(entry.key) {
                "SEARCH" -> R.id.search
                "CLOCK" -> R.id.clock
                "BATTERY" -> R.id.battery
                else -> null
            }?.let { viewId ->
                view?.findViewById<ImageView>(viewId)?.let { view ->
                    Glide.with(view).load(entry.value.thumbnailUrl).into(view)
                }
            }
        }
    }

    /**
     * Does nothing when the fragment has no view or the id is not found in it.
     */
    private fun setPresetImage(id: Int, resId: Int) {
        view?.findViewById<ImageView>(id)?.let { view ->
            view.setImageResource(resId)
        }
    }

    /**
     * Each call builds a new pager fragment, carrying the type under "type" and the flag under
     * "set_original", and replaces whatever is in container_single_image.
     */
    fun showWidgetPager(type: String, originSizeUsed: Boolean) {
        childFragmentManager.commit {
            replace(R.id.container_single_image, AppWidgetViewPagerFragment().apply {
                arguments = androidx.core.os.bundleOf(Pair("type", type), Pair("set_original", originSizeUsed))
            })
            // The back-stack entry is named after the list fragment's canonical class name, so a
            // pop by that name can unwind it.
            addToBackStack(AppWidgetListFragment::class.java.canonicalName)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_custom_page_widget, container, false)
    }

    /**
     * Thumbnails are loaded here because loadThumbnails needs the fragment's view, which exists
     * from this callback on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        loadThumbnails()

        val context = view.context

        val widgetCustomTop = WidgetCustomTopTracking
        // The page type's sender is cleared before the page view is logged for it.
        UltTracker.apply {
            clearSender(WidgetCustomTopTracking.pageType)
            logViewForType(context, WidgetCustomTopTracking.pageType)
        }

        // The results of findViewById are used without a null check, so the layout must contain
        // the clock, battery and search views or this throws.
        view.findViewById<View>(R.id.clock).setOnClickListener(
            ActionClickListener(
                widgetCustomTop,
                context,
                this
            )
        )
        view.findViewById<View>(R.id.battery).setOnClickListener(
            MultiActionClickListener(
                widgetCustomTop,
                context,
                this,
                2
            )
        )
        view.findViewById<View>(R.id.search).setOnClickListener(
            app.popup.ActionClickListener(
                widgetCustomTop,
                context,
                this,
                2
            )
        )

        // The ViewModel comes from the activity's provider, so other users in that activity share
        // the same instance. Both observers use the activity as lifecycle owner, and nothing is
        // observed when the fragment has no activity.
        activity?.apply {
            ViewModelProvider(this).get(AppWidgetViewModel::class.java).let { viewModel ->
                viewModel.refreshRequests.observe(
                    this,
                    LiveDataObserver2(this@AppWidgetChooserFragment, 10)
                )
                viewModel.messages.observe(
                    this,
                    ObserverDispatcher(this@AppWidgetChooserFragment, 13)
                )
            }
        }
    }
}
