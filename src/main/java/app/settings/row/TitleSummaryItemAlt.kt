/*
 * TitleSummaryItem with the same binding and click handling, inflating
 * settings_list_row_title_and_summary_with_icon_new instead. Neither constructor accepts an
 * intent.
 */
package app.settings.row

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.quabevik.aqua.launcher.buzzhome.R

class TitleSummaryItemAlt : TitleSummaryItem {
    constructor(activity: Activity, titleResId: Int, summaryResId: Int) : super(activity, titleResId, summaryResId)

    /**
     * Forwards a null intent to the parent constructor.
     */
    constructor(activity: Activity, iconResId: Int, titleResId: Int, summaryResId: Int) : super(activity, iconResId, titleResId, summaryResId, null)

    @SuppressLint("InflateParams")
    override fun createView(inflater: LayoutInflater, root: ViewGroup): View {
        return inflater.inflate(R.layout.settings_list_row_title_and_summary_with_icon_new, null, false)
    }
}
