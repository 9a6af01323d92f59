package com.vellalor.doctorplus.widget.calendar.model

import java.io.Serializable
import java.util.Calendar

/**
 * A day of the calendar: year, month (1-12) and day of the month; one made with no arguments is
 * today. Its text is "yyyy-M-d" without zero padding (2018-1-5), the form of the mark keys.
 */
data class CalendarDate(val year: Int, val month: Int, val day: Int) : Serializable {

    /**
     * Today's date in the default time zone, read when the object is made.
     */
    constructor() : this(Calendar.getInstance())

    private constructor(calendar: Calendar) : this(
        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)
    )

    /**
     * This text is the key of the mark maps, so changing its form breaks the mark lookups.
     */
    override fun toString(): String = "$year-$month-$day"
}
