package com.vellalor.doctorplus.widget.calendar.component

/**
 * How a day stands on a month page: a day of the page's month, of the month before or after it,
 * or the selected day.
 */
enum class State {
    /**
     * SELECT is only given to a day of the page's own month.
     */
    CURRENT_MONTH, PAST_MONTH, NEXT_MONTH, SELECT
}
