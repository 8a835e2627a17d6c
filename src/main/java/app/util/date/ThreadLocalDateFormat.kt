/*
 * Gives each thread its own SimpleDateFormat for yyyyMMdd in the default locale, because one
 * SimpleDateFormat instance must not be shared between threads.
 */
package app.util.date

import java.text.SimpleDateFormat
import java.util.Locale

class ThreadLocalDateFormat : ThreadLocal<SimpleDateFormat>() {
    public override fun initialValue(): SimpleDateFormat {
        return SimpleDateFormat("yyyyMMdd", Locale.getDefault())
    }
}
