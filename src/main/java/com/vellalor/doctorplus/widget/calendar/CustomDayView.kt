/*
 * Draws one day cell of the calendar. refreshContent runs three steps in order: it sets the day
 * number and the today border, then colours the cell by its state, then shows the marker icons,
 * and finally calls the base refresh. The order matters because later steps overwrite the
 * background and text colour set by earlier ones. Marker data comes from CalendarUtils, keyed by
 * the date's toString. copy hands the adapter a fresh instance for each cell.
 */
package com.vellalor.doctorplus.widget.calendar

import android.content.Context
import android.graphics.Color
import android.view.View

import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.util.DateTimeUtil
import com.vellalor.doctorplus.widget.calendar.component.State
import com.vellalor.doctorplus.widget.calendar.interf.IDayRenderer
import com.vellalor.doctorplus.widget.calendar.model.CalendarDate
import com.vellalor.doctorplus.widget.calendar.view.DayView

import kotlinx.android.synthetic.main.item_custom_day.view.*

import java.util.Locale

class CustomDayView(context: Context) : DayView(context, R.layout.item_custom_day) {
    private val today: CalendarDate

    init {
        // Created once at construction and compared with == against each rendered date.
        today = CalendarDate()
    }

    override fun refreshContent() {
        val date = day.date
        renderToday(date)
        val currentState = day.state
        renderSelect(currentState)
        // Markers come after selection so that the icon colour can follow the SELECT state.
        renderMarker(this.day.date, this.day.state)
        super.refreshContent()
    }

    /**
     * Each cell needs its own view tree, so a new instance is returned rather than this one.
     */
    override fun copy(): IDayRenderer?  {
        return CustomDayView(context)
    }

    private fun renderToday(day: CalendarDate) {
        date_text.text = day.day.toString()
        today_border.visibility = if (day == today) View.VISIBLE else View.GONE
        itemview.setBackgroundResource(if (day == today) R.drawable.bg_stroke_green else R.drawable.bg_stroke_gray)
    }

    private fun renderSelect(state: State) {
        // A selected day gets a solid green fill and white text, which replaces the stroke set by
        // renderToday.
        if (state === State.SELECT) {
            itemview.setBackgroundColor(0xFF51C050.toInt())
            date_text.setTextColor(Color.WHITE)
        } else if (state === State.NEXT_MONTH  || state === State.PAST_MONTH) {
            //非当月
            itemview.setBackgroundResource(R.drawable.bg_stroke_gray)
            date_text.setTextColor(0xFFDDDDDD.toInt())  //非本月日期全部置灰
        } else {
            // 当月
            val select_date = String.format(Locale.getDefault(),"%d-%d-%d", day.date.year, day.date.month, day.date.day)
            // Both sides are yyyy-MM-dd strings, so string order matches date order. Past days get
            // gray text and keep the background that renderToday set.
            if (DateTimeUtil.formatDate(select_date, "yyyy-MM-dd").compareTo(DateTimeUtil.getNowTime("yyyy-MM-dd")) < 0) {
                date_text.setTextColor(0xFFDDDDDD.toInt())
            } else {
                itemview.setBackgroundResource(if (day.date == today) R.drawable.bg_stroke_green else R.drawable.bg_stroke_gray)
                date_text.setTextColor(0xFF323C47.toInt())
            }
        }
    }

    private fun renderMarker(day: CalendarDate, currentState: State) {
        // 普通号源
        if (CalendarUtils.loadMarkData().containsKey(day.toString())) {
            // A white icon sits on the green selected background; otherwise the icon is green.
            normal_maker.setImageResource(if(currentState === State.SELECT ) R.mipmap.icon_calendar_day_block_white else R.mipmap.icon_calendar_day_block_green)
            normal_maker.visibility = View.VISIBLE
        } else {
            normal_maker.visibility = View.GONE
        }
        // 特需号源
        if(CalendarUtils.loadSpecialMarkData().containsKey(day.toString())){
            special_dot.visibility = View.VISIBLE
        }else{
            special_dot.visibility = View.GONE
        }
    }
}
