/*
 * Checks how ScheduleMainActivity shows and controls the seed doctor's service configuration: the
 * three switches, the chat and video prices, and the month calendar with its working-day marks and
 * per-day schedule list. open builds the activity before each test and waits for the video price
 * text, which is filled in only after the configuration arrives. Switches are changed through tap,
 * because the screen reacts only to pressed switches. Their effect is read back from backendConfig
 * fields such as fastFalg, imgBookFalg and videoBookFalg. Turning a booking back on passes through
 * the PricingDialog, whose price must then appear both in the backend and on the screen.
 */
package com.vellalor.doctorplus.ui.schedule

import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.backendConfig
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.dialogOf
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.tap
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.viewsOf
import com.vellalor.doctorplus.ui.schedule.adapter.WorkDayscheduleAdapter
import com.vellalor.doctorplus.widget.calendar.MonthPager
import com.vellalor.doctorplus.widget.calendar.component.CalendarViewAdapter
import com.vellalor.doctorplus.widget.calendar.component.State
import com.vellalor.doctorplus.widget.calendar.view.DayView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.DayOfWeek
import java.time.LocalDate

/** ScheduleMainActivity: the service configuration, the switches, the prices and the month calendar. */
@RunWith(RobolectricTestRunner::class)
class ScheduleMainActivityTest {

    /**
     * Rebuilt in open before each test, after the backend has been reset and signed in.
     */
    private lateinit var activity: ScheduleMainActivity

    @Before
    fun open() {
        ScheduleTestSupport.freshBackendSignedIn()
        activity = Robolectric.buildActivity(ScheduleMainActivity::class.java).setup().get()
        // The video price TextView stays empty until the configuration loads, so non-empty text
        // marks the screen as ready for every test.
        waitUntil("the service configuration") { text(R.id.video_pric).isNotEmpty() }
    }

    /**
     * Reads the displayed string of a view in the current activity; for example, a price of 50 is
     * shown as "50元/次".
     */
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun switch(id: Int) = activity.findViewById<Switch>(id)

    private fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun showsTheServiceConfiguration() {
        // The seed doctor: fast, chat booking at 20 and video booking at 50, all on.
        assertTrue(switch(R.id.switch_fast).isChecked && switch(R.id.switch_chat).isChecked && switch(R.id.switch_video).isChecked)
        // Prices are shown as the amount followed by a per-time unit, so the seed prices 20 and 50
        // give these two strings.
        assertEquals("20元/次", text(R.id.chat_pric))
        assertEquals("50元/次", text(R.id.video_pric))
        // The chat edit row and the video setting row are expected visible here because both
        // bookings are on.
        assertTrue(visible(R.id.layout_edit_chat) && visible(R.id.layout_set_video))
    }

    @Test
    fun theCalendarMarksWorkingDaysAndAChosenDayShowsItsSchedule() {
        val pager = activity.findViewById<MonthPager>(R.id.month_pager)
        // Takes the day cells of the first month page and keeps only days of the shown month,
        // including the selected one. Padding days from neighbouring months are dropped.
        val days = viewsOf<DayView>((pager.adapter as CalendarViewAdapter).pagers[0])
            .filter { it.day.state == State.CURRENT_MONTH || it.day.state == State.SELECT }
        // Builds a java.time date from the cell's CalendarDate so that its weekday can be checked.
        fun weekday(cell: DayView) = LocalDate.of(cell.day.date.year, cell.day.date.month, cell.day.date.day).dayOfWeek
        // A day counts as working when its normal_maker view is visible.
        fun marked(cell: DayView) = cell.findViewById<View>(R.id.normal_maker).visibility == View.VISIBLE
        val saturday = days.first { weekday(it) == DayOfWeek.SATURDAY }
        val sunday = days.first { weekday(it) == DayOfWeek.SUNDAY }
        // The marks appear only after the schedule loads, so the Saturday mark is waited for
        // first. Sunday is checked after that, when an unmarked Sunday means no slots rather than
        // data not yet loaded.
        waitUntil("the month marks") { marked(saturday) }
        assertTrue(!marked(sunday))

        // Saturday: only the morning is open; Sunday: nothing.
        val list = activity.findViewById<RecyclerView>(R.id.dayschedule_recyclerview).adapter as WorkDayscheduleAdapter
        saturday.performClick()
        // Clicking a day loads its slots into the list. Saturday's only slot is 08:00-12:00, and
        // the calendar's selectedDate follows the click.
        waitUntil("Saturday's schedule") { list.data.map { it.timeStr } == listOf("08:00-12:00") }
        assertEquals(saturday.day.date, activity.findViewById<com.vellalor.doctorplus.widget.calendar.CustomCalendar>(R.id.custom_calendar).selectedDate)
        sunday.performClick()
        // A day with no slots empties the list and shows the empty layout instead.
        waitUntil("Sunday's empty schedule") { list.data.isEmpty() && visible(R.id.layout_empty) }
    }

    @Test
    fun theFastSwitchTurnsFastConsultationOff() {
        // Turning fast consultation off opens no dialog, so fastFalg going to 0 in the backend is
        // the whole check.
        tap(switch(R.id.switch_fast))
        waitUntil("fast consultation off") { backendConfig()["fastFalg"].asInt == 0 }
    }

    @Test
    fun turningChatBookingBackOnAsksItsPrice() {
        tap(switch(R.id.switch_chat))
        // Turning chat booking off both clears imgBookFalg and hides the chat price row.
        waitUntil("chat booking off") { backendConfig()["imgBookFalg"].asInt == 0 && !visible(R.id.layout_edit_chat) }

        // Turning it on again opens the PricingDialog instead of writing the flag. imgBookFalg 1
        // and bookSeePrice 35.0 reach the backend only after the dialog's positive button is
        // clicked.
        tap(switch(R.id.switch_chat))
        val dialog = dialogOf(activity, "PricingDialog")
        dialog.findViewById<EditText>(R.id.edit_price).setText("35")
        dialog.findViewById<TextView>(R.id.positive).performClick()

        waitUntil("chat booking on at 35") { backendConfig()["imgBookFalg"].asInt == 1 && backendConfig()["bookSeePrice"].asDouble == 35.0 }
        // The screen redraws separately from the backend write, so the shown price and row are
        // waited for on their own.
        waitUntil("the new chat price shown") { text(R.id.chat_pric) == "35元/次" && visible(R.id.layout_edit_chat) }
    }

    @Test
    fun videoBookingIsTurnedOnWithThePriceOfThePricingDialog() {
        tap(switch(R.id.switch_video))
        waitUntil("video booking off") { backendConfig()["videoBookFalg"].asInt == 0 && !visible(R.id.layout_set_video) }

        tap(switch(R.id.switch_video))
        val dialog = dialogOf(activity, "PricingDialog")
        // The dialog opens prefilled with the video price from before the switch was turned off,
        // 50.
        assertEquals("50", dialog.findViewById<EditText>(R.id.edit_price).text.toString())
        dialog.findViewById<EditText>(R.id.edit_price).setText("80")
        dialog.findViewById<TextView>(R.id.positive).performClick()

        // Confirming 80 writes videoBookFalg 1 and bookVidPrice 80.0. Only after that is the
        // switch checked again, with "80元/次" displayed.
        waitUntil("video booking on at 80") { backendConfig()["videoBookFalg"].asInt == 1 && backendConfig()["bookVidPrice"].asDouble == 80.0 }
        waitUntil("the switch back on") { switch(R.id.switch_video).isChecked && text(R.id.video_pric) == "80元/次" && visible(R.id.layout_set_video) }
    }
}
