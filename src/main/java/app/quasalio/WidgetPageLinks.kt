/*
 * Builds five link lists for the widget page, one per section. Each list holds a single module
 * made by CustomLogLinkModuleCreator from a section value and the slk values added to it. All
 * lists are built when an instance is made, and pageType is a static field for Java callers.
 */
package app.quasalio

import android.content.Context
import jp.co.weltalin.android.customlog.CustomLogLinkModuleCreator
import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.customlog.CustomLogMap
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk

class WidgetPageLinks(@JvmField val context: Context) {
    companion object {
        @JvmField
        val pageType = PageType.WIDGET
    }

    /**
     * The creator is given each link in turn, and the result of get() is added to the list;
     * mainLinks carries five links, the most of the five lists.
     */
    val mainLinks = CustomLogList<CustomLogMap>().apply {
        var builder = CustomLogLinkModuleCreator(Sec.ORIGINAL_WIDGET.value).apply {
            addLinks(Slk.EDIT.value)
            addLinks(Slk.CREATE.value)
            addLinks(Slk.PUT.value)
            addLinks(Slk.SELECT.value)
            addLinks(Slk.SAVE.value)
        }
        add(builder.get())
    }

    val originalLinks = CustomLogList<CustomLogMap>().apply {
        var builder = CustomLogLinkModuleCreator(Sec.ORIGINAL.value).apply {
            addLinks(Slk.BTN.value)
        }
        add(builder.get())
    }

    /**
     * clockLinks and batteryLinks hold the same PUT and SELECT links under different sections.
     */
    val clockLinks = CustomLogList<CustomLogMap>().apply {
        var builder = CustomLogLinkModuleCreator(Sec.CLOCK_WIDGET.value).apply {
            addLinks(Slk.PUT.value)
            addLinks(Slk.SELECT.value)
        }
        add(builder.get())
    }

    val batteryLinks = CustomLogList<CustomLogMap>().apply {
        var builder = CustomLogLinkModuleCreator(Sec.BATTERY_WIDGET.value).apply {
            addLinks(Slk.PUT.value)
            addLinks(Slk.SELECT.value)
        }
        add(builder.get())
    }

    val tabLinks = CustomLogList<CustomLogMap>().apply {
        var builder = CustomLogLinkModuleCreator(Sec.TAB.value).apply {
            addLinks(Slk.ORIGINAL.value)
            addLinks(Slk.CLOCK.value)
            addLinks(Slk.BATTERY.value)
            addLinks(Slk.SEARCH.value)
        }
        add(builder.get())
    }

}
