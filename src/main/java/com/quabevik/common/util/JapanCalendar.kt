/*
 * Builds calendars set to the Tokyo time zone with the Japanese locale.
 */
package com.quabevik.common.util

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object JapanCalendar {
    private const val TIME_ZONE = "Asia/Tokyo"
    fun getInstance(): Calendar = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE), Locale.JAPAN)
}
