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

/**
 * Lets the user pick how the icon of `item` is scaled. Each option view is tagged with one
 * IconScaleMode, and the view whose tag matches the item's current mode is marked selected.
 */
class IconResizeFragment : Fragment() {

    var item: AbsItem? = null

    /** The home screen's icon-style model, where an item with a new scale mode is posted. */
    var iconStyleViewModel: IconStyleViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        iconStyleViewModel = LauncherApplication.getInstance().getHomeActivity()?.let {
            ViewModelProvider(it).get(IconStyleViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = layoutInflater.inflate(R.layout.icon_resize_fragment_layout, container, false)

        val v1 = v.findViewById<View>(R.id.fit_auto)
        // The tags tie each option view to its mode. The loop below matches them against the
        // item's stored mode with ==.
        v1.tag = IconLabelView.IconScaleMode.CENTER_INSIDE

        val v2 = v.findViewById<View>(R.id.match_width)
        v2.tag = IconLabelView.IconScaleMode.MATCH_WIDTH

        val v3 = v.findViewById<View>(R.id.match_height)
        v3.tag = IconLabelView.IconScaleMode.MATCH_HEIGHT

        val v4 = v.findViewById<View>(R.id.fill)
        v4.tag = IconLabelView.IconScaleMode.FILL

        val v5 = v.findViewById<View>(R.id.fixed)
        v5.tag = IconLabelView.IconScaleMode.FIXED

        val v1List: MutableList<View> = ArrayList()
        val clickListener = MultiClickListener(this, v1List, 1)

        v1List.add(v1)
        v1List.add(v2)
        v1List.add(v3)
        v1List.add(v4)
        v1List.add(v5)

        // With a null item, no option is selected and no click listener is attached.
        item?.let { item ->
            var value = IconLabelView.IconScaleMode.FIXED
            if (item is ShortcutItem) {
                // valueOf needs the exact constant name and throws IllegalArgumentException for
                // any other non-empty string.
                if (item.scaleMode.isNotEmpty()) value = IconLabelView.IconScaleMode.valueOf(item.scaleMode)
            } else if (item is Folder) {
                if (item.scaleMode.isNotEmpty()) value = IconLabelView.IconScaleMode.valueOf(item.scaleMode)
            }

            for (it in v1List) {
                if (value == it.tag) {
                    // Only the matching view is set selected. The other views keep whatever
                    // selected state they were inflated with.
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
