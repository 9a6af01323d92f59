package com.vellalor.doctorplus.widget.calendar

import android.content.Context
import android.util.AttributeSet

import androidx.viewpager.widget.ViewPager

/**
 * The pager of the calendar's month pages.
 */
class MonthPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    /** Told when the pager scrolls to another month page. */
    interface OnPageChangeListener : ViewPager.OnPageChangeListener
}
