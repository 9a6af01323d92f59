package com.vellalor.doctorplus.widget.calendar.model

import com.vellalor.doctorplus.widget.calendar.component.State

/**
 * One cell of a month page: its date and how it stands there (this month, another month, the
 * selected day).
 */
class Day(val state: State, val date: CalendarDate)
