package com.vellalor.doctorplus.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates and times as the screens show and send them.
 */
object DateTimeUtil {

    /** The day form the server and the schedule screens use, for example 2018-01-10. */
    private const val DAY_PATTERN = "yyyy-MM-dd"

    /** Now, in milliseconds since the epoch. */
    fun getUnixTime(): Long = System.currentTimeMillis()

    /**
     * Re-formats a day string into [format]. The input is read as year-month-day with or without
     * zero padding, so "2018-1-1" and "2018-01-01" both work, and anything after the day (a time
     * of day, say) is ignored. A string that cannot be read comes back unchanged.
     */
    fun formatDate(date: String, format: String = DAY_PATTERN): String {
        return try {
            // A new formatter is made on each call because SimpleDateFormat is not safe to share
            // across threads. The parser is lenient, so an out-of-range day rolls over: 2018-02-30
            // becomes 2018-03-02.
            val parsed = SimpleDateFormat(DAY_PATTERN, Locale.getDefault()).parse(date)
                ?: return date
            SimpleDateFormat(format, Locale.getDefault()).format(parsed)
        } catch (e: ParseException) {
            date
        }
    }

    /** The current local time in [format]; by default today's day, for example 2018-01-10. */
    fun getNowTime(format: String = DAY_PATTERN): String =
        SimpleDateFormat(format, Locale.getDefault()).format(Date(getUnixTime()))

    /**
     * A length of time in seconds as "HH:mm:ss", for the running and remaining consultation
     * times; hours are not wrapped at a day, so 172800 gives "48:00:00". A negative length (a
     * countdown already past its end) shows as "00:00:00".
     */
    fun fetFormtString(seconds: Long): String {
        val total = if (seconds < 0) 0 else seconds
        // Example: 3725 gives 01:02:05 (3725 / 3600 = 1, 125 / 60 = 2, remainder 5).
        return String.format(
            Locale.getDefault(), "%02d:%02d:%02d",
            total / 3600, total % 3600 / 60, total % 60
        )
    }

    /** A time in milliseconds since the epoch as the local day, for example 2018-01-10. */
    fun getFormtTime(time: Long): String =
        SimpleDateFormat(DAY_PATTERN, Locale.getDefault()).format(Date(time))
}
