/*
 * Builds a dropdown menu popup from a given layout and connects its entries to actions supplied by
 * the caller. The init block inflates the layout into one PopupWindow, sizes it and attaches a
 * single shared AddMenuClickListener to the images, folder and system-wallpaper entries, whichever
 * the layout contains. On a click, the listener looks up the clicked view's id in the action map
 * and the link map. toggle opens or closes the popup under an anchor view, and the listener closes
 * it through the public popupWindow field.
 */
package ui.addmenu

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.quabevik.aqua.launcher.buzzhome.R
import app.quasalio.UltTracker
import jp.co.weltalin.android.ult.UltConst

@SuppressLint("InflateParams")
class AddMenuPopup(
    context: Context,
    @LayoutRes
    layoutId: Int,
    actions : Map<Int, () -> Unit>,
    linkMapper: Map<Int, UltConst.Slk>,
    sec: UltConst.Sec,
    isFolderDelete: Boolean
) {
    /**
     * This one window is reused on every toggle, and AddMenuClickListener dismisses it directly.
     */
    val popupWindow = PopupWindow(context)

    init {

        LayoutInflater.from(context)
            .inflate(layoutId, null, false).let { menuLayout ->
                popupWindow.contentView = menuLayout
                popupWindow . isOutsideTouchable = true
                popupWindow.width = context.resources.getDimensionPixelSize(R.dimen.add_menu_popup_width)
                popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
                popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                popupWindow.elevation = 20F
                // All entries share this listener, and both maps are keyed by view id. An id
                // missing from linkMapper is not logged, and an id missing from actions runs
                // nothing.
                val clickListener = AddMenuClickListener(actions, menuLayout, sec,  linkMapper, this)
                // Each entry is optional in the layout; if an id is absent, that entry is left
                // without a listener.
                menuLayout.findViewById<View>(R.id.action_images)?.setOnClickListener(clickListener)
                menuLayout.findViewById<TextView>(R.id.action_folder)?.apply {
                    setOnClickListener(clickListener)
                    // Only the wallpaper delete layout relabels the folder entry: it uses the
                    // folder-delete title when isFolderDelete is true and the delete-all title
                    // otherwise.
                    if(layoutId == R.layout.popup_wallpaper_delete_menu){
                        setText(if (isFolderDelete) R.string.title_popup_wallpaper_delete_folder else R.string.title_popup_wallpaper_delete_all)
                    }
                }
                menuLayout.findViewById<View>(R.id.use_system_wallpaper)?.setOnClickListener(clickListener)
            }
    }


    fun toggle(anchorView: View) {
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        } else {
            // The negative y offset lifts the popup by the anchor's width from the anchor's bottom
            // edge. For example, a 48 px wide anchor moves it 48 px up.
            popupWindow.showAsDropDown(anchorView, 0, - anchorView.width)
        }
    }
}

/**
 * Click handler shared by every entry of an AddMenuPopup: logs the entry's link under the menu's
 * section on the wallpaper page, closes the popup, then runs the entry's action.
 */
class AddMenuClickListener(
    private val actions: Map<Int, () -> Unit>,
    private val menuLayout: View,
    private val sec: UltConst.Sec,
    private val linkMapper: Map<Int, UltConst.Slk>,
    private val popup: AddMenuPopup
) : View.OnClickListener {
    /**
     * Logging comes first, then dismissal, then the action, so the action always runs after the
     * popup has closed.
     */
    override fun onClick(view: View) {
        linkMapper[view.id]?.let {
            UltTracker.logClickWithDefaults(menuLayout.context, UltConst.PageType.WALLPAPER, sec, it)
        }
        popup.popupWindow.dismiss()
        actions[view.id]?.invoke()
    }
}
