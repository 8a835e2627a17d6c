/*
 * Offers the column counts for the all-apps grid, each with its label resource, and maps them to
 * and from the stored preference. The two @JvmStatic methods only forward to the companion
 * methods.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.content.Context
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.buzzhome.R

enum class AllAppsGridColumn(var resId: Int, val column: Int) {
    FOUR(R.string.four_columns, 4),

    FIVE(R.string.five_columns, 5),

    SIX(R.string.six_columns, 6);

    companion object {

        fun findSavedColumn(context: Context): AllAppsGridColumn {

            // The first entry whose column equals the stored number wins. Any stored value other
            // than 4, 5 or 6 falls back to FIVE.
            for (gridColumn in values()) {
                if (gridColumn.column == LauncherPrefsKeys.allAppsGridColumn.getValue(context)) {
                    return gridColumn
                }
            }

            return FIVE
        }

        fun storeSavedColumn(context: Context, allAppsGridColumn: AllAppsGridColumn) {
            LauncherPrefsKeys.allAppsGridColumn.setValue(context, allAppsGridColumn.column)
        }

        @JvmStatic
        fun getItemGridColumn(context: Context): AllAppsGridColumn {
            return findSavedColumn(context)
        }

        @JvmStatic
        fun saveItemGridColumn(context: Context, col: AllAppsGridColumn) {
            storeSavedColumn(context, col)
        }

    }

}
