package com.vellalor.doctorplus.widget.calendar

/**
 * The calendar's marks, keyed by the day's "yyyy-M-d" text: the days with a fixed schedule and
 * the days whose schedule was changed.
 */
object CalendarUtils {

    /**
     * One set of marks for the whole process. A second calendar replaces the first's marks.
     */
    private var markData = HashMap<String, Boolean>()
    private var specialMarkData = HashMap<String, Boolean>()

    fun setMarkData(markData: HashMap<String, Boolean>, specialMarkData: HashMap<String, Boolean>) {
        // The caller's maps are stored, not copied, so later changes to them show on the next
        // redraw.
        this.markData = markData
        this.specialMarkData = specialMarkData
    }

    fun loadMarkData(): HashMap<String, Boolean> = markData

    fun loadSpecialMarkData(): HashMap<String, Boolean> = specialMarkData
}
