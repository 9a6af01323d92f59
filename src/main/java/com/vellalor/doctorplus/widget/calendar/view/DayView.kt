package com.vellalor.doctorplus.widget.calendar.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.vellalor.doctorplus.widget.calendar.interf.IDayRenderer
import com.vellalor.doctorplus.widget.calendar.model.Day

/**
 * A day cell: inflates [layoutResource] into itself and shows the [day] it is handed; subclasses
 * fill the layout in [refreshContent].
 */
abstract class DayView(context: Context, layoutResource: Int) : RelativeLayout(context), IDayRenderer {

    /**
     * Reading day before the first drawDay throws.
     */
    lateinit var day: Day

    init {
        // attachToRoot is true, so the inflated layout becomes this view's child.
        LayoutInflater.from(context).inflate(layoutResource, this, true)
    }

    override fun drawDay(day: Day) {
        this.day = day
        refreshContent()
    }

    override fun refreshContent() {
        // The base only redraws. Subclasses bind day to their views.
        invalidate()
    }
}
