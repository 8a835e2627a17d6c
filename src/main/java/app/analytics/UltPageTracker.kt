/*
 * Picks an analytics page type and section from the variant number once, at construction, and logs
 * clicks and page views to UltTracker under that pair. Variant 1 gives the notification quick tool
 * pair, 2 the GDPR dialog pair, and any other value, 0 included, the app info settings pair. Both
 * tracking methods make the same call in every branch of their when, so only the stored pair
 * changes what gets logged.
 */
package app.analytics

import android.content.Context
import app.quasalio.UltTracker
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk

class UltPageTracker(val variant: Int) {
    private val pageType: PageType
    private val section: Sec

    init {
        // Example: variant 7 matches neither test and tracks as APP_INFO_SETTINGS in section
        // APP_INFO.
        if (variant == 1) {
            pageType = PageType.NOTIFICATION_QUICK_TOOL
            section = Sec.TELVATRA
        } else if (variant == 2) {
            pageType = PageType.GDPR
            section = Sec.DIALOG
        } else {
            pageType = PageType.APP_INFO_SETTINGS
            section = Sec.APP_INFO
        }
    }

    /**
     * slk is passed through unchanged; only the page type and section depend on the variant.
     */
    fun trackClick(context: Context, slk: Slk) {
        when (variant) {
            0 -> UltTracker.logClickWithDefaults(context, pageType, section, slk)
            1 -> UltTracker.logClickWithDefaults(context, pageType, section, slk)
            else -> UltTracker.logClickWithDefaults(context, pageType, section, slk)
        }
    }

    fun trackPageView(context: Context) {
        when (variant) {
            0 -> {
                // The sender for the page type is cleared before the view is logged.
                UltTracker.clearSender(pageType)
                UltTracker.logViewForType(context, pageType)
            }
            1 -> {
                UltTracker.clearSender(pageType)
                UltTracker.logViewForType(context, pageType)
            }
            else -> {
                UltTracker.clearSender(pageType)
                UltTracker.logViewForType(context, pageType)
            }
        }
    }
}
