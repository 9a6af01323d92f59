/*
 * Builds a month calendar widget from a layout with year and month labels, a pager of month pages
 * fed by a calendar adapter, and left and right buttons that step the pager. Page changes update
 * the labels and pass the page's seed date to the listener, formatted through DateTimeUtil with
 * the pattern yyyy-MM-dd. Day taps come back from the adapter through onSelectDate and are
 * forwarded the same way. The page listener and both buttons share pagerPosition. changeSelectDay
 * selects a day in the adapter and, after a delay, moves the pager to the matching month.
 */
package com.vellalor.doctorplus.widget.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.util.DateTimeUtil
import com.vellalor.doctorplus.widget.calendar.component.CalendarAttr
import com.vellalor.doctorplus.widget.calendar.component.CalendarViewAdapter
import com.vellalor.doctorplus.widget.calendar.interf.OnSelectDateListener
import com.vellalor.doctorplus.widget.calendar.model.CalendarDate

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.layout_custom_calendar.view.*

import java.util.Calendar
import java.util.concurrent.TimeUnit

class CustomCalendar : LinearLayout, OnSelectDateListener {
    private lateinit var calendarAdapter: CalendarViewAdapter
    private var onCalendarChangeListener: OnCalendarChangeListener? = null
    fun setOnCalendarChangeListener(listener: OnCalendarChangeListener?) { onCalendarChangeListener = listener }
    /**
     * Index of the page last reported as selected. It starts at 0, so before any page change the
     * left button does nothing and the right button goes to page 1.
     */
    private var pagerPosition = 0

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_calendar, this, true)
        val calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so 1 is added: March gives 2 and is shown as 3月.
        selected_year.text = String.format("%d年",calendar.get(Calendar.YEAR))
        selected_month.text = String.format("%d月",calendar.get(Calendar.MONTH)+1)
        // The adapter gets this view as its OnSelectDateListener. Weeks start on Monday and
        // CustomDayView is the template day renderer.
        calendarAdapter = CalendarViewAdapter(context, this, CalendarAttr.CalendarType.MONTH,
                CalendarAttr.WeekArrayType.Monday, CustomDayView(context))
        month_pager.adapter = calendarAdapter
        month_pager.addOnPageChangeListener(object : MonthPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                pagerPosition = position
                // Pages the adapter has not filled are skipped. seedDate.month is shown as it is,
                // without adding 1.
                if (calendarAdapter.pagers[position] != null) {
                    val pager = calendarAdapter.pagers[position]
                    val date = pager.seedDate
                    selected_year.text = String.format("%d年",date.year)
                    selected_month.text = String.format("%d月",date.month)
                    if(onCalendarChangeListener != null) {
                        // The string is built unpadded, for example "2018-1-10", and then
                        // normalised by formatDate.
                        onCalendarChangeListener!!.onCalendarPageSelected(DateTimeUtil.formatDate(
                                "${date.year}-${date.month}-${date.day}","yyyy-MM-dd"))
                    }

                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        layout_modify_left.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Lower bound: on page 0 the click is ignored.
                if (pagerPosition != 0) {
                    month_pager.currentItem = pagerPosition - 1
                }
            }
        })
        layout_modify_right.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Upper bound: with count 5, position 4 is the last page, so the click is ignored.
                if (pagerPosition + 1 != calendarAdapter.count) {
                    month_pager.currentItem = pagerPosition + 1
                }
            }
        })
    }

    fun setMarkData(markData: HashMap<String, Boolean>, secondMarkData: HashMap<String, Boolean>) {
        calendarAdapter.setMarkData(markData, secondMarkData)
    }

    /**
     * 设置选中的 日期
     */
    fun changeSelectDay(selectedDay: CalendarDate) {
        calendarAdapter.changeSelectDay(selectedDay)
        // The pager moves 500 ms after the adapter selection. The timer runs on the io scheduler
        // and delivers on the main thread, because the view change must happen there. The returned
        // subscription is not kept.
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    override fun accept(aLong: Long) {
                        var currentPosition = 0
                        // Pages are matched by month only, not by year, so the first page with
                        // that month wins. If no page matches, currentPosition stays 0 and the
                        // pager goes to the first page.
                        for (i in calendarAdapter.pagers.indices) {
                            val pager = calendarAdapter.pagers[i]
                            if (pager.seedDate.month == selectedDay.month) {
                                currentPosition = i
                                break
                            }
                        }
                        month_pager.currentItem = currentPosition
                    }
                })

    }
    val selectedDate:CalendarDate get() {
        return calendarAdapter.selectedDate
    }

    /**
     * A null date, or a missing listener, means the tap is ignored.
     */
    override fun onSelectDate(date: CalendarDate?) {
        if (date != null && onCalendarChangeListener != null) {
            onCalendarChangeListener!!.onSelectDate(DateTimeUtil.formatDate(
            "${date.year}-${date.month}-${date.day}","yyyy-MM-dd"))
        }
    }

    /**
     * Offset callbacks from the adapter are accepted and ignored.
     */
    override fun onSelectOtherMonth(offset: Int) {

    }

    /**
     * 支持回调触发日历翻页
     *
     */
    interface OnCalendarChangeListener {
        /**
         * 选中某一天
         * @param formatDay 2018-01-10
         */
        fun onSelectDate(formatDay: String)

        /**
         * 日历翻页 至 formatDay 所在的那一页
         * @param formatDay 2018-01-01
         */
        fun onCalendarPageSelected(formatDay: String)
    }
}
