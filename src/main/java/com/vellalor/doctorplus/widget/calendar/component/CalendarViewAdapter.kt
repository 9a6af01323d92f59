package com.vellalor.doctorplus.widget.calendar.component

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter

import com.vellalor.doctorplus.widget.calendar.CalendarUtils
import com.vellalor.doctorplus.widget.calendar.interf.IDayRenderer
import com.vellalor.doctorplus.widget.calendar.interf.OnSelectDateListener
import com.vellalor.doctorplus.widget.calendar.model.CalendarDate
import com.vellalor.doctorplus.widget.calendar.model.Day

import java.util.Calendar

/**
 * Builds the month pages of the calendar, from this month on: each page a grid of six weeks,
 * Monday first, with one copy of [dayRenderer] a day. A tap on a day selects it and tells
 * [onSelectDateListener].
 */
class CalendarViewAdapter(
    context: Context,
    private val onSelectDateListener: OnSelectDateListener,
    calendarType: CalendarAttr.CalendarType,
    weekArrayType: CalendarAttr.WeekArrayType,
    private val dayRenderer: IDayRenderer
) : PagerAdapter() {

    companion object {
        /** How many months the calendar pages through: this one and the next two. */
        private const val MONTH_COUNT = 3
    }

    /** The selected day; today until another is tapped or set. */
    var selectedDate = CalendarDate()
        private set

    /** The month pages, in pager order. */
    val pagers = ArrayList<MonthPage>()

    init {
        val month = Calendar.getInstance()
        // Day 1 before stepping keeps each add() exactly one month. From the 31st, Calendar would
        // clamp to a shorter month's end.
        month.set(Calendar.DAY_OF_MONTH, 1)
        for (i in 0 until MONTH_COUNT) {
            // Calendar.MONTH counts from 0. CalendarDate months count from 1.
            val seed = CalendarDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, 1)
            pagers.add(MonthPage(context, seed))
            month.add(Calendar.MONTH, 1)
        }
    }

    override fun getCount(): Int = pagers.size

    /**
     * Each page view is its own key object.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pagers[position]
        // The same prebuilt page is added every time. destroyItem only detaches it, so its cells
        // survive being paged away.
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    /** Sets the days to mark and redraws the pages. */
    fun setMarkData(markData: HashMap<String, Boolean>, secondMarkData: HashMap<String, Boolean>) {
        CalendarUtils.setMarkData(markData, secondMarkData)
        refreshPages()
    }

    /** Selects [date] without telling the listener, and redraws the pages. */
    fun changeSelectDay(date: CalendarDate) {
        // Unlike a tap, neither listener method is called.
        selectedDate = date
        refreshPages()
    }

    private fun onClickDay(day: Day) {
        // Set before the listener is told, so the listener already sees the new selection.
        // onSelectOtherMonth, if any, comes before onSelectDate.
        selectedDate = day.date
        when (day.state) {
            State.PAST_MONTH -> onSelectDateListener.onSelectOtherMonth(-1)
            State.NEXT_MONTH -> onSelectDateListener.onSelectOtherMonth(1)
            else -> {
            }
        }
        onSelectDateListener.onSelectDate(day.date)
        refreshPages()
    }

    private fun refreshPages() {
        for (page in pagers) {
            page.refresh()
        }
    }

    /**
     * One month page; [seedDate] is the first day of its month.
     */
    inner class MonthPage(context: Context, val seedDate: CalendarDate) : LinearLayout(context) {
        private val cells = ArrayList<IDayRenderer>()
        private val dates = ArrayList<CalendarDate>()

        init {
            orientation = VERTICAL
            val day = Calendar.getInstance()
            // clear() drops the current time fields, so set() gives midnight on the first.
            day.clear()
            day.set(seedDate.year, seedDate.month - 1, 1)
            // Back to the Monday on or before the first of the month.
            day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7))
            // Always 6 x 7 = 42 cells. This is enough for a 31-day month that starts on Sunday and
            // spans six weeks.
            for (row in 0 until 6) {
                val week = LinearLayout(context)
                week.orientation = HORIZONTAL
                addView(week, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
                for (col in 0 until 7) {
                    // copy() must return a non-null View, or building the page throws.
                    val cell = dayRenderer.copy()!!
                    val date = CalendarDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH))
                    val view = cell as View
                    // The Day is built at tap time, so its state matches the current selection.
                    view.setOnClickListener { onClickDay(dayOf(date)) }
                    week.addView(view, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
                    cells.add(cell)
                    dates.add(date)
                    day.add(Calendar.DAY_OF_MONTH, 1)
                }
            }
            refresh()
        }

        private fun dayOf(date: CalendarDate): Day {
            val state = when {
                // year * 12 + month orders months across years, so December of one year comes
                // before January of the next.
                date.year * 12 + date.month < seedDate.year * 12 + seedDate.month -> State.PAST_MONTH
                date.year * 12 + date.month > seedDate.year * 12 + seedDate.month -> State.NEXT_MONTH
                // Only days of the page's own month can show as selected. The same date on a
                // neighbouring page stays PAST_MONTH or NEXT_MONTH.
                date == selectedDate -> State.SELECT
                else -> State.CURRENT_MONTH
            }
            return Day(state, date)
        }

        fun refresh() {
            for (i in cells.indices) {
                cells[i].drawDay(dayOf(dates[i]))
            }
        }
    }
}
