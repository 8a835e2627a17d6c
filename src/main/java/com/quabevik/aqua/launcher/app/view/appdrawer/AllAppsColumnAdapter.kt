/*
 * Fills each row of a column-count list with that column's text resource, and shows the check mark
 * only on the row whose column equals the all-apps view's current gridColumn.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.quabevik.aqua.launcher.buzzhome.R

class AllAppsColumnAdapter(columns: List<AllAppsGridColumn?>, val allAppsView: AllAppsNewView,
                           context: Context?) : ArrayAdapter<AllAppsGridColumn?>(context!!, 0, columns) {

    @SuppressLint("InflateParams")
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

        val check = mainView.findViewById<View>(R.id.check)
        // The check is INVISIBLE rather than GONE on the other rows, so every row keeps the same
        // layout.
        check.visibility = if (this.allAppsView.gridColumn == item) View.VISIBLE else View.INVISIBLE
        return mainView
    }
}
