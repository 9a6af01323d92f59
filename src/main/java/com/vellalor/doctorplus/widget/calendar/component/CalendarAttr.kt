package com.vellalor.doctorplus.widget.calendar.component

/**
 * The kinds a calendar is built with: what a page shows and on which weekday a week begins.
 */
class CalendarAttr {

    /** A page shows a whole month. */
    enum class CalendarType {
        /**
         * The only value. Month pages are the only layout built.
         */
        MONTH
    }

    /** Weeks begin on Monday. */
    enum class WeekArrayType {
        /**
         * The only value. Month pages always start weeks on Monday.
         */
        Monday
    }
}
