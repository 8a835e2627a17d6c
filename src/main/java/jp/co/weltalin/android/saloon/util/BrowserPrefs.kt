/*
 * Defines two preference keys: the search browser setting, a string that defaults to null, and
 * whether the user picked a browser, which defaults to false.
 */
package jp.co.weltalin.android.saloon.util

import com.quabevik.common.util.PrefsHelper
import jp.co.weltalin.android.saloon.preference.PrefsKey

class BrowserPrefs : PrefsHelper() {

    companion object {
        @JvmField
        val searchBrowserSettingKey = StringKey(
                PrefsKey.SEARCH_BROWSER_SETTING,
                null
        )

        @JvmField
        val selectedBrowserByUserKey = BoolKey(
                PrefsKey.SELECTED_BROWSER_BY_USER,
                false
        )
    }

}
