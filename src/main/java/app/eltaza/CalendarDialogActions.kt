/*
 * Logs UltTracker events on page type FAKE_DIALOG for one of two sections picked per instance, so
 * widget and non-widget callers report separately. Clicks go through logClickWithDefaults, and the
 * combined case logs a view listing both links.
 */
package app.eltaza

import android.content.Context
import app.quasalio.LogModule
import app.quasalio.LogModuleBuilder
import app.quasalio.UltTracker
import jp.co.weltalin.android.ult.UltConst

class CalendarDialogActions(val context: Context, widget: Boolean = false) : ClickLogger {
    companion object {
        val pageType = UltConst.PageType.FAKE_DIALOG
    }

    /**
     * Fixed at construction: CalendarDialogActions(ctx) uses FAKE_YJ_CALENDAR and
     * CalendarDialogActions(ctx, true) uses FAKE_YJ_CALENDAR_WIDGET. Unlike pageType, it belongs
     * to the instance and not the companion.
     */
    val sec: UltConst.Sec =  if (widget) UltConst.Sec.FAKE_YJ_CALENDAR_WIDGET else UltConst.Sec.FAKE_YJ_CALENDAR

    override fun showPlayStore() {
        UltTracker.logClickWithDefaults(
                context,
                pageType,
                sec,
                UltConst.Slk.PLAYSTORE
        )
    }

    override fun showPlayStoreAndDelete() {
        val logList = LogModuleBuilder(
                listOf(
                        LogModule(sec, UltConst.Slk.PLAYSTORE),
                        LogModule(sec, UltConst.Slk.DELETE)
                )
        ).logs
        UltTracker.logView(context, pageType, logList)
    }

    override fun showDelete() {
        UltTracker.logClickWithDefaults(
                context,
                pageType,
                sec,
                UltConst.Slk.DELETE
        )
    }
}
