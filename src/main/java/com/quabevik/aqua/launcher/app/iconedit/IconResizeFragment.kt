/*
 * Shows five icon scale-mode options for one launcher item and marks the option that matches the
 * item's stored scale mode as selected. Each option view carries its IconLabelView.IconScaleMode
 * as its tag, and all five share one MultiClickListener built from this fragment and the option
 * list. The item has to be set before the view is created. If it is null, no option is selected
 * and no click listener is attached. The icon-style view model is fetched from the home activity
 * in onCreate and stays null when no home activity is returned.
 */
package com.quabevik.aqua.launcher.app.iconedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.MultiClickListener
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.view.IconLabelView

class IconResizeFragment : Fragment() {

    /**
     * Launcher item whose scale mode is shown. It is read only in onCreateView, so it must be
     * assigned before the view is built.
     */
    var item: AbsItem? = null

    /** The home screen's icon-style model, where an item with a new scale mode is posted. */
    var iconStyleViewModel: IconStyleViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The model is scoped to the home activity rather than to this fragment, so it is the same
        // instance other users of that activity's provider get.
        iconStyleViewModel = LauncherApplication.getInstance().getHomeActivity()?.let {
            ViewModelProvider(it).get(IconStyleViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = layoutInflater.inflate(R.layout.icon_resize_fragment_layout, container, false)

        val fitAutoView = v.findViewById<View>(R.id.fit_auto)
        fitAutoView.tag = IconLabelView.IconScaleMode.CENTER_INSIDE

        val matchWidthView = v.findViewById<View>(R.id.match_width)
        matchWidthView.tag = IconLabelView.IconScaleMode.MATCH_WIDTH

        val matchHeightView = v.findViewById<View>(R.id.match_height)
        matchHeightView.tag = IconLabelView.IconScaleMode.MATCH_HEIGHT

        val fillView = v.findViewById<View>(R.id.fill)
        fillView.tag = IconLabelView.IconScaleMode.FILL

        val fixedView = v.findViewById<View>(R.id.fixed)
        fixedView.tag = IconLabelView.IconScaleMode.FIXED

        // The listener is built with this list while it is still empty; the five options are added
        // to the same list instance afterwards.
        val optionViews: MutableList<View> = ArrayList()
        val clickListener = MultiClickListener(this, optionViews, 1)

        optionViews.add(fitAutoView)
        optionViews.add(matchWidthView)
        optionViews.add(matchHeightView)
        optionViews.add(fillView)
        optionViews.add(fixedView)

        item?.let { item ->
            var value = IconLabelView.IconScaleMode.FIXED
            if (item is ShortcutItem) {
                if (item.scaleMode.isNotEmpty()) value = IconLabelView.IconScaleMode.valueOf(item.scaleMode)
            } else if (item is Folder) {
                if (item.scaleMode.isNotEmpty()) value = IconLabelView.IconScaleMode.valueOf(item.scaleMode)
            }

            for (it in optionViews) {
                // Only the view whose tag equals the stored mode is marked selected; the others
                // are not explicitly deselected here.
                if (value == it.tag) {
                    it.isSelected = true
                }
                it.setOnClickListener(clickListener)
            }
        }

        return v
    }

    companion object{
        const val DEFAULT_INDEX = 0
    }

}
