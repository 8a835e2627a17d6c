package logging

import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec

/**
 * Page type and section of the widget list's click logs: page WIDGET_ADD, whose links
 * (IconChooserLogSet.WIDGET_LIST_TAB: title, item, all, create) are in section WIDGET_LIST.
 */
class ListLogger {
    companion object {
        @JvmField
        val pageType: PageType = PageType.WIDGET_ADD

        @JvmField
        val section: Sec = Sec.WIDGET_LIST
    }
}
