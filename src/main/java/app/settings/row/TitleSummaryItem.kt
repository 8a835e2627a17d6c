/*
 * A settings row with an optional icon, title, summary, depth arrow, dim layer and divider. The
 * constructors resolve title and summary text from resource ids once. bindView shows, hides or
 * fills each view, and onItemClick passes clicks to clickListener. Subclasses swap the layout
 * through createView and keep this binding, which skips views a layout lacks.
 */
package app.settings.row

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import app.cache.SystemUtil
import jp.co.weltalin.android.customlog.R

open class TitleSummaryItem :SettingsItem{
    var title: CharSequence? = null
    var summary: CharSequence? = null
    /**
     * Also drives the dim layer: when false, bindView shows it.
     */
    var enabled: Boolean = true
    var clickListener: View.OnClickListener? = null
    var showDivider = true
    var showDepthArrow = false
    // The intent argument is not kept, so clicks always go to clickListener.
    val intent: Intent? = null
    val activity:Activity?
    val iconResId:Int

    /**
     * Passes icon id 0, so bindView hides the icon.
     */
    constructor(activity: Activity, titleResId: Int, summaryResId: Int) : this(activity, 0, titleResId, summaryResId, null)
    constructor(activity: Activity, iconResId:Int, titleResId: Int, summaryResId: Int, intent: Intent?){
        this.activity = activity
        this.iconResId = iconResId
        // An id of 0 leaves the text null, which setTextOrHide turns into an invisible view.
        if (titleResId != 0) {
            this.title = activity.getText(titleResId)
        }
        if (summaryResId != 0) {
            this.summary = activity.getText(summaryResId)
        }
    }

    override fun bindView(root: ViewGroup, view: View, menuItem: SettingsItem) {
        // Throws ClassCastException unless menuItem is a TitleSummaryItem. Only the icon is read
        // from it; text and flags come from this object.
        val itemInfo = menuItem as TitleSummaryItem

        // The icon and title ids come from the imported customlog R, and the other ids come from
        // the launcher R.
        view.findViewById<ImageView>(R.id.icon)?.run {
            itemInfo.iconResId.run {
                if (this == 0) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    setImageResource(this)
                }
            }
        }

        setTextOrHide(view.findViewById(R.id.title), title)
        setTextOrHide(view.findViewById(com.quabevik.aqua.launcher.buzzhome.R.id.summary), summary)
        setVisible(view.findViewById<View>(com.quabevik.aqua.launcher.buzzhome.R.id.depth_arrow), showDepthArrow)
        // Goes through isEnabled, so a subclass override also decides the dim layer.
        setVisible(view.findViewById<View>(com.quabevik.aqua.launcher.buzzhome.R.id.dim_layer), !isEnabled(root.context))
        setVisible(view.findViewById<View>(com.quabevik.aqua.launcher.buzzhome.R.id.divider), showDivider)
    }

    @SuppressLint("InflateParams")
    override fun createView(inflater: LayoutInflater, root: ViewGroup): View {
        return inflater.inflate(com.quabevik.aqua.launcher.buzzhome.R.layout.settings_list_row_title_and_summary_with_icon, null, false)
    }

    override fun isEnabled(context: Context): Boolean {
        return enabled
    }

    override fun onItemClick(listView: ListView, view: View) {
        intent?.let {
            SystemUtil.startActivitySafely(activity, it, view)
            return
        }

        // With no listener set, the click does nothing.
        clickListener?.onClick(view)
    }

    /**
     * Null or empty text makes the view INVISIBLE, so it keeps its space; a missing view is
     * skipped.
     */
    fun setTextOrHide(textView: TextView?, text: CharSequence?) {
        if (textView == null) return

        if (TextUtils.isEmpty(text)) {
            textView.visibility = View.INVISIBLE
        } else {
            textView.visibility = View.VISIBLE
            textView.text = text
        }
    }

    /**
     * GONE, unlike setTextOrHide, removes the view from layout; a missing view is skipped.
     */
    fun setVisible(view: View?, visible: Boolean) {
        if (view == null) return
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
