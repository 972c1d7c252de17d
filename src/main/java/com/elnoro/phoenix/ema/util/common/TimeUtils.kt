/*
 * Checks date strings with one strict parser and formats epoch-second timestamps. The formatting
 * is relative to now for recent times and an absolute date-time otherwise. Every string check goes
 * through parse, so text the pattern rejects is invalid and never counts as a future date.
 */
package com.elnoro.phoenix.ema.util.common

import android.content.Context
import android.text.format.DateUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Timestamps are epoch seconds; date strings are read strictly with the given pattern.
 */
object TimeUtils {

    /**
     * A fresh formatter per call, so none is shared between threads. Locale.US fixes month and
     * AM/PM names. Non-lenient parsing rejects out-of-range fields like month 13 instead of
     * rolling them over. DateFormat.parse may ignore trailing text after a match. An invalid
     * pattern throws IllegalArgumentException, which is not caught.
     */
    private fun parse(date: String, pattern: String): Date? = try {
        SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.parse(date)
    } catch (e: ParseException) {
        null
    }

    fun isValidFormat(date: String, pattern: String): Boolean = parse(date, pattern) != null

    /**
     * Only reports whether the string parses; no Date is returned.
     */
    fun toDate(date: String, pattern: String): Boolean = isValidFormat(date, pattern)

    /**
     * Compares with the current instant; unparseable text gives false.
     */
    fun isFutureDate(date: String, pattern: String): Boolean =
        parse(date, pattern)?.after(Date()) ?: false

    /**
     * Identical to isFutureDate.
     */
    fun isDateValid(date: String, pattern: String): Boolean = isFutureDate(date, pattern)

    /**
     * Within a day: relative ("5 minutes ago"); older: the date and time with the market's zone.
     */
    fun formatTimeStamp(time: Long, timezoneAbbreviation: String, context: Context): CharSequence {
        // Seconds to milliseconds, e.g. 1,000 s becomes 1,000,000 ms.
        val millis = TimeUnit.SECONDS.toMillis(time)
        val now = System.currentTimeMillis()
        // Only 0 up to just under 86,400,000 ms ago counts as recent; 90 minutes ago is 5,400,000
        // ms and so is relative. Future timestamps give a negative difference and take the
        // absolute branch.
        return if (now - millis in 0 until DateUtils.DAY_IN_MILLIS) {
            // MINUTE_IN_MILLIS makes minutes the smallest unit shown.
            DateUtils.getRelativeTimeSpanString(millis, now, DateUtils.MINUTE_IN_MILLIS)
        } else {
            // Abbreviated month, date and time in the device locale and zone. The abbreviation is
            // appended as given, and trim removes the leftover space when it is blank.
            val flags = DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_MONTH
            "${DateUtils.formatDateTime(context, millis, flags)} $timezoneAbbreviation".trim()
        }
    }

    /**
     * Full month name, day, year and 12-hour time with AM/PM, in the device's default zone; the
     * result is never null.
     */
    fun formatTimestamp(time: Long): String? =
        SimpleDateFormat("MMMM d, yyyy h:mm a", Locale.US).format(Date(TimeUnit.SECONDS.toMillis(time)))
}
