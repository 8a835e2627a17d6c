/*
 * Defines the four app-drawer sort orders, each with a label resource, an item comparator and an
 * event-log value. The chosen order is stored by ordinal in preferences, under a separate key when
 * the drawer scrolls vertically, so vertical and other scroll types each keep their own choice.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.content.Context
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import java.util.Locale
import jp.co.weltalin.android.ult.UltConst.Slk

enum class SortBy(
    var resId: Int,
    val comparator: Comparator<AbsItem>,
    val eventLogValue: String,
) {
    BY_TITLE(
        R.string.sort_by_title,
        CompositeAppComparator(),
        Slk.TITLE.value
    ),
    BY_EARLIER_INSTALLED(
        R.string.sort_by_earlier_installed,
        InstallTimeAscComparator(),
        Slk.OLD.value
    ),
    BY_LATER_INSTALLED(
        R.string.sort_by_latest_installed,
        InstallTimeDescComparator(),
        Slk.NEW.value
    ),
    BY_APP_FREQUENCY(
        R.string.sort_by_app_frequency,
        LaunchCountComparator(),
        Slk.OFTEN.value
    );

    companion object {
        private const val UNKNOWN_NAME = "unknown"

        /**
         * Linear search over the entries, so any ordinal outside 0..3, such as a stale stored
         * value like 7, falls back to BY_TITLE instead of throwing.
         */
        fun fromOrdinal(ordinal: Int): SortBy = values().find {
            it.ordinal == ordinal
        } ?: BY_TITLE

        @JvmStatic
        fun saveCurrentSortBy(context: Context, sortBy: SortBy) {
            val scrollType = LauncherPrefsKeys.appDrawerCurrentScrollType.getValue(context)
            if (AppDrawerScrollType.VERTICAL.value == scrollType) {
                LauncherPrefsKeys.ALLAPPS_SORT_BY_FOR_VERTICAL.setValue(context, sortBy.ordinal)
                // Saving a vertical sort also resets the vertical with-order flag to false, while
                // the non-vertical branch leaves it untouched.
                LauncherPrefsKeys.allAppsSortByVerticalWithOrder.setValue(context, false)
            } else {
                LauncherPrefsKeys.ALLAPPS_SORT_BY.setValue(context, sortBy.ordinal)
            }
        }

        @JvmStatic
        fun getCurrentSortBy(context: Context): SortBy {
            val scrollType = LauncherPrefsKeys.appDrawerCurrentScrollType.getValue(context)
            // Reads from the same key that saveCurrentSortBy writes for the current scroll type,
            // so a save and a later read agree only while the scroll type is unchanged.
            return if (AppDrawerScrollType.VERTICAL.value == scrollType) {
                fromOrdinal(LauncherPrefsKeys.ALLAPPS_SORT_BY_FOR_VERTICAL.getValue(context))
            } else {
                fromOrdinal(LauncherPrefsKeys.ALLAPPS_SORT_BY.getValue(context))
            }
        }

        fun lowerCaseNameAt(index: Int): String {
            val values = values()
            // An index equal to or beyond the entry count returns "unknown", so index 4 gives
            // "unknown" while index 3 gives "by_app_frequency".
            if (values.size <= index) {
                return UNKNOWN_NAME
            }
            // Locale.ENGLISH keeps the lowercase result the same on every device locale, avoiding
            // locale-specific case rules such as Turkish dotted and dotless i.
            return values[index].name.lowercase(Locale.ENGLISH)
        }
    }
}
