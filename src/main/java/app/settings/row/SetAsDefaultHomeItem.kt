/*
 * A TitleSummaryItem with a fixed icon, title and summary and no intent, shown without a divider
 * and with the depth arrow, in its own layout.
 */
package app.settings.row

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.quabevik.aqua.launcher.buzzhome.R

class SetAsDefaultHomeItem(activity: Activity) : TitleSummaryItem(activity, R.drawable.ic_settings_default_home, R.string.setasdefaulthome_settings_title, R.string.setasdefaulthome_settings_summary, null) {
    init {
        showDivider = false
        showDepthArrow = true
    }

    /**
     * TitleSummaryItem.bindView skips any view id missing from this layout.
     */
    @SuppressLint("InflateParams")
    override fun createView(inflater: LayoutInflater, root: ViewGroup): View {
        return inflater.inflate(R.layout.settings_list_row_default_launcher, null, false)
    }
}
