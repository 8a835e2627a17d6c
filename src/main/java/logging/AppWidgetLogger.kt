package logging

import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec

/**
 * Page type and section of the widget detail list's click logs: page WIDGET_DETAIL, whose links
 * (FilterLogSet.FILTER: color, item, edit, create, back) are in section FILTER.
 */
class AppWidgetLogger {
    companion object {
        @JvmField
        val pageType: PageType = PageType.WIDGET_DETAIL

        @JvmField
        val sec: Sec = Sec.FILTER
    }
}
