package logging

import android.content.Context
import app.quasalio.UltTracker
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk

/**
 * Logs the app drawer's folder create and folder edit pages: the page view, cancel, and save with
 * the number of checked items. The section follows the page type.
 */
class FolderEditLogger(private val pageType: PageType) {
    private val section = if (pageType == PageType.APP_FOLDER_CREATE_APP_DRAWER) Sec.CREATE_FOLDER else Sec.EDIT_FOLDER

    fun logPageView(context: Context?) {
        UltTracker.logViewForType(context, pageType)
    }

    fun logCancel(context: Context?) {
        UltTracker.logClickWithDefaults(context, pageType, section, Slk.CANCEL)
    }

    /** A search typed into the editor's app list. */
    fun logSearch(context: Context?) {
        UltTracker.logClickWithDefaults(context, pageType, section, Slk.SEARCH)
    }

    fun logSave(context: Context?, count: Int) {
        UltTracker.logClickCustom(context, pageType, section, Slk.OK, hashMapOf(Key.COUNT.value to count.toString()))
    }
}
