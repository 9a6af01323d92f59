package com.vellalor.doctorplus.widget.calendar.interf

import com.vellalor.doctorplus.widget.calendar.model.CalendarDate

/**
 * Told when a day of the calendar is tapped.
 */
interface OnSelectDateListener {

    /** The tapped day, now the selected one. */
    fun onSelectDate(date: CalendarDate?)

    /** The tapped day lies in the month before (-1) or after (1) the page it was tapped on. */
    fun onSelectOtherMonth(offset: Int)
}
