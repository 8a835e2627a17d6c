/*
 * Builds the app-info style of balloon menu. The add calls collect MenuItem entries, then showAt
 * or showAnchored calls buildMenu. buildMenu inflates one view per item into a scrollable linear
 * layout and hands it to the base class's show, and only afterwards attaches click listeners that
 * dismiss the popup and report the item tag. The first item is followed by a distinct app-info
 * divider. createItemView picks a layout per item and places the icon on the left in vertical
 * menus or on top in horizontal ones.
 */
package app.popup

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.quabevik.aqua.launcher.app.view.WorkspaceItemPopup
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.view.PopupLayerView
import kotlin.math.roundToInt

open class AppInfoBalloonPopupMenu(context: Context) : BalloonPopupMenu(context, R.style.Balloon_WithAppInfo) {
    private val visibleRect = Rect()
    private val inflater2: LayoutInflater = LayoutInflater.from(context)
    private val menuWidth: Int = context.resources.getDimensionPixelSize(R.dimen.balloon_menu_width)

    override fun getInflater(): LayoutInflater = inflater2

    /**
     * Setting this to 0 drops every divider, including the app-info one after the first item,
     * because the check before adding a divider also tests this field.
     */
    open var itemDividerLayout = R.layout.balloon_popup_menu_item_divider

       override fun buildMenu(popupLayerView: PopupLayerView, targetRect: Rect, topPadding: Int, anchorToTop: Boolean, itemSelectListener: ItemSelectListener, horizontal: Boolean): PopupLayerView.Popup {
        // Up to nine items wrap their content; from ten on, the scroll view is capped at 9.5 item
        // heights, so the tenth item is cut in half. With 48 px items, for example, the cap is 456
        // px.
        val height = if (items.size <= 9) {
            ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            (context.resources.getDimensionPixelSize(R.dimen.balloon_menu_item_height) * 9.5).roundToInt()
        }
        // The width is fixed from balloon_menu_width even when the items are laid out
        // horizontally.
        val scrollViewLayoutParam = LinearLayout.LayoutParams(menuWidth, height)

        val menuContent = LinearLayout(context)
        menuContent.orientation = if (horizontal) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        val menuView = ScrollView(context)
        menuView.layoutParams = scrollViewLayoutParam
        menuView.addView(menuContent)

        for ((index, item) in items.withIndex()) {
            val itemView = createItemView(item, menuContent, horizontal)
            itemView.tag = item.tag
            menuContent.addView(itemView)

            val divider: View?
            if (index == 0) {
                divider = inflater.inflate(R.layout.balloon_popup_menu_appinfo_item_divider, menuContent, false)
            } else {
                divider = if (itemDividerLayout != 0) inflater.inflate(itemDividerLayout, menuContent, false) else null
            }
            // No divider follows the last item: with three items, dividers are added only after
            // indexes 0 and 1.
            if (divider != null && itemDividerLayout != 0 && index != items.size - 1) {
                menuContent.addView(divider)
            }
        }

        // Listeners are attached only after show, because they need the returned popup in order to
        // dismiss it.
        val popup = show(popupLayerView, menuView, targetRect, topPadding, anchorToTop, itemSelectListener)
        (1 until menuContent.childCount).forEach {
            if (menuContent.getChildAt(it).tag != null) {
                menuContent.getChildAt(it).setOnClickListener(ActionClickListener(this, popup, itemSelectListener, 0))
            }
        }
        return popup
    }

    override fun add(tag: Any, iconResId: Int, titleResId: Int) {
        add(tag, iconResId, titleResId, 0, false)
    }

    override fun add(tag: Any, iconResId: Int, titleResId: Int, newFeatureIconResId: Int, showNewFeatureMark: Boolean) {
        // A resource id of 0 means none, so the matching icon, title or new-feature icon becomes
        // null.
        addItem(tag,
                if (iconResId != 0) ContextCompat.getDrawable(context, iconResId) else null,
                if (titleResId != 0) context.resources.getText(titleResId) else null,
                if (newFeatureIconResId != 0) ContextCompat.getDrawable(context, newFeatureIconResId) else null,
                showNewFeatureMark)
    }

    override fun add(tag: Any, icon: Drawable?, title: CharSequence?) {
        addItem(tag, icon, title, null, false)
    }

    override fun addItem(tag: Any, icon: Drawable?, title: CharSequence?, newFeatureIcon: Drawable?, showNewFeatureMark: Boolean) {
        items.add(BalloonPopupMenu.MenuItem().apply {
            this.tag = tag
            this.icon = icon
            this.title = title
            // The new-feature icon is kept only when showNewFeatureMark is true, so createItemView
            // shows it only in that case.
            this.newFeatureIcon = if (showNewFeatureMark) newFeatureIcon else null
        })
    }

      override fun showAt(popupLayerView: PopupLayerView, targetRect: Rect, topPadding: Int, anchorToTop: Boolean, itemSelectListener: ItemSelectListener): PopupLayerView.Popup {
        // Both public entry points always build a vertical menu.
        return buildMenu(popupLayerView, targetRect, topPadding, anchorToTop, itemSelectListener, false)
    }

    override fun showAnchored(popupLayerView: PopupLayerView, anchorView: View, topPadding: Int, anchorToTop: Boolean, itemSelectListener: ItemSelectListener): PopupLayerView.Popup {
        // visibleRect is a reused field, so each call overwrites it with the anchor's visible area
        // in global screen coordinates.
        anchorView.getGlobalVisibleRect(visibleRect)
        return buildMenu(popupLayerView, visibleRect, topPadding, anchorToTop, itemSelectListener, false)
    }

    override fun dismiss(popup: PopupLayerView.Popup, view: View) {
        (popup as PopupLayerView.PopupFrame).startDismiss()
    }

    override fun createItemView(item: BalloonPopupMenu.MenuItem, parent: ViewGroup?, horizontal: Boolean): View {
        val layoutId = when {
            // This is an identity check: only the AppTitle tag object gets the app-info layout,
            // whatever the orientation.
            item.tag === WorkspaceItemPopup.PopupMenuItem.AppTitle -> R.layout.balloon_menu_item_appinfo_ver_small_padding_right
            horizontal -> R.layout.balloon_menu_item_horizontal
            else -> R.layout.balloon_menu_item_vertical_ver_small_padding_right
        }
        val view = inflater2.inflate(layoutId, parent, false)
        (view.findViewById<View>(R.id.ballon_popup_item_text) as TextView).text = item.title
        // Orientation decides which slot the icon goes to, so at most one of topImage and
        // leftImage is non-null.
        val topImage = if (horizontal) item.icon else null
        val leftImage = if (!horizontal) item.icon else null
        if (item.icon != null) {
            if (leftImage != null) {
                view.findViewById<ImageView>(R.id.balloon_left_image).run {
                    visibility = View.VISIBLE
                    setImageDrawable(leftImage)
                }
            }
            // When an icon exists, the unused slot keeps whatever visibility the inflated layout
            // gives it.
            if (topImage != null) {
                view.findViewById<ImageView>(R.id.balloon_top_image).run {
                    visibility = View.VISIBLE
                    setImageDrawable(topImage)
                }
            }
        } else {
            // Without an icon, both image slots are hidden so that neither leaves an empty space.
            view.findViewById<View>(R.id.balloon_left_image).visibility = View.GONE
            view.findViewById<View>(R.id.balloon_top_image).visibility = View.GONE
        }
        // Without a new-feature icon, the marker's visibility is left as the layout defines it.
        if (item.newFeatureIcon != null) {
            (view.findViewById<View>(R.id.ballon_popup_item_new_fearture_icon) as ImageView).run {
                setImageDrawable(item.newFeatureIcon)
                visibility = View.VISIBLE
            }
        }
        return view
    }

}
