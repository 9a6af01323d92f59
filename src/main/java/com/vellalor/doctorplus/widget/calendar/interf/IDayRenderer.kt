package com.vellalor.doctorplus.widget.calendar.interf

import com.vellalor.doctorplus.widget.calendar.model.Day

/**
 * Draws one day cell: the month pages take a copy for each cell and hand it its day.
 */
interface IDayRenderer {

    /** Shows the day last handed over. */
    fun refreshContent()

    /** Hands over the day to show and shows it. */
    fun drawDay(day: Day)

    /** A new renderer of the same kind, for another cell. */
    fun copy(): IDayRenderer?
}
