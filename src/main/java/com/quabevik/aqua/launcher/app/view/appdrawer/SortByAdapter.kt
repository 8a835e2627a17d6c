/*
 * Fills each row of the sort-option list with the option's text resource, and shows a check mark
 * only on the row whose option equals the all-apps view's current sortOrder.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.quabevik.aqua.launcher.buzzhome.R

class SortByAdapter(sortBys: List<SortBy?>,
                    val allAppsView: AllAppsNewView, context: Context?
) : ArrayAdapter<SortBy?>(context!!, 0, sortBys) {
    @SuppressLint("ViewHolder", "InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled row when one is passed in; otherwise it inflates a new row with no
        // parent.
        val mainView = if (convertView != null) {
            convertView
        } else {
            this.allAppsView.layoutInflater.inflate(R.layout.allapps_list_row, null)
        }

        val item = getItem(position)

        (mainView.findViewById<View>(jp.co.weltalin.android.customlog.R.id.title) as? TextView)?.setText(item?.resId ?: 0)

        // Looked up as nullable, so a row without a check view is simply left unmarked.
        val check: View? = mainView.findViewById<View>(R.id.check)
        check?.visibility = if (this.allAppsView.sortOrder == item) View.VISIBLE else View.INVISIBLE

        return mainView
    }

}
