/*
 * Exercises SpecialSettingActivity, the screen that edits one date's own slots, starting it with
 * an Intent that carries the date under KEY_SELECTED_DATE. open builds the screen for a day
 * counted from the backend's today and waits for its slots. shown renders the slots in the same
 * "type enable num" shape that backendNormal and backendSpecial return, so lists compare directly.
 * The tests cover the initial slots, editing a slot through SingleChangeScheduleDialog and saving,
 * the date handed back on leaving, and resetting to the weekly slots. They also cover a failed
 * save or reset while the backend is stopped, and closing a booked morning, which yields
 * conflicting orders and stores no special schedule.
 */
package com.vellalor.doctorplus.ui.schedule

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.backendDay
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.backendNormal
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.backendSpecial
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.calendarDate
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.dialogOf
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.row
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.tap
import com.vellalor.doctorplus.ui.schedule.adapter.DayscheduleAdapter
import com.vellalor.doctorplus.ui.schedule.bean.ScheduleBean
import com.vellalor.doctorplus.ui.schedule.conflict.HandelConflictActivity
import com.vellalor.doctorplus.ui.schedule.normal.bean.ConflictOrderBean
import com.vellalor.doctorplus.ui.schedule.special.SpecialSettingActivity
import com.vellalor.doctorplus.ui.schedule.special.SpecialSettingRepository
import com.vellalor.doctorplus.widget.calendar.CustomCalendar
import com.vellalor.doctorplus.widget.calendar.model.CalendarDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** SpecialSettingActivity: the slots of a chosen date, saving them, going back to the weekly ones, conflicts. */
@RunWith(RobolectricTestRunner::class)
class SpecialSettingActivityTest {

    /**
     * Set by open, and read by every helper below, so each test must call open before using them.
     */
    private lateinit var activity: SpecialSettingActivity

    @Before
    fun signIn() = ScheduleTestSupport.freshBackendSignedIn()

    /** Opens the screen as ScheduleMainActivity does, with the calendar's selected date, and waits for its slots. */
    private fun open(day: LocalDate) {
        val intent = Intent(RuntimeEnvironment.getApplication(), SpecialSettingActivity::class.java)
            .putExtra("KEY_SELECTED_DATE", calendarDate(day))
        activity = Robolectric.buildActivity(SpecialSettingActivity::class.java, intent).setup().get()
        // The adapter stays empty until the day's slots arrive, so after open a test can read
        // shown() directly.
        waitUntil("the day's slots") { days().data.isNotEmpty() }
    }

    private fun days() = activity.findViewById<RecyclerView>(R.id.dayschedule_recyclerview).adapter as DayscheduleAdapter

    /**
     * row lays the whole screen out first, so that the RecyclerView binds a view holder for the
     * position.
     */
    private fun dayRow(position: Int) = row(activity.findViewById(R.id.dayschedule_recyclerview), position)

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    /** The backend's weekly slots of [day], as the backend lists them. */
    private fun weekly(day: LocalDate) = backendNormal(day.dayOfWeek.value)

    /**
     * Matches the backendNormal shape, for example "AM 1 10", so the lists compare with
     * assertEquals.
     */
    private fun shown() = days().data.map { "${it.type} ${it.enable} ${it.num}" }

    @Test
    fun theChosenDateShowsItsSlots() {
        // A date three days on is expected to show exactly the weekly slots of its weekday, with
        // the calendar selecting that date.
        val day = backendDay(3)
        open(day)
        assertEquals(weekly(day), shown())
        assertEquals(calendarDate(day), activity.findViewById<CustomCalendar>(R.id.custom_calendar).selectedDate)
    }

    @Test
    fun aChangedDateIsSavedAndReturnedToTheCalendar() {
        val day = backendDay(3)
        open(day)
        // The first row is the morning. Setting 4 places in its editor changes only the screen,
        // and the screen's own positive button then saves the whole day.
        dayRow(0).performClick()
        val dialog = dialogOf(activity, "SingleChangeScheduleDialog")
        dialog.findViewById<EditText>(R.id.edit_num).setText("4")
        dialog.findViewById<TextView>(R.id.positive).performClick()
        click(R.id.positive)

        waitUntil("the save") { ShadowToast.getTextOfLatestToast() == "保存成功." }
        // The saved special schedule starts with the morning, enabled, with 4 places.
        assertEquals("AM 1 4", backendSpecial(day)!![0])

        // Leaving returns RESULT_OK with the same date under KEY_RESULT_SELECTED_DATE, for the
        // calendar that opened the screen.
        click(R.id.back)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(calendarDate(day), shadowOf(activity).resultIntent.getSerializableExtra("KEY_RESULT_SELECTED_DATE") as CalendarDate)
    }

    @Test
    fun resetGoesBackToTheWeeklySlots() {
        val day = backendDay(4)
        // Writes a special schedule through SpecialSettingRepository before the screen opens,
        // leaving the morning enabled with 2 places so that reset has something to undo.
        val changed = ScheduleBean(1001, 1, 2, 2, "08:00-12:00", "AM", 0, false)
        // Waits on the repository call so that the data is in place before the screen loads it.
        TestBackend.await(SpecialSettingRepository().postSaveSpecialSchedule(day.toString(), listOf(changed)))
        open(day)
        assertEquals("AM 1 2", shown()[0])

        click(R.id.reset)
        waitUntil("the reset") { ShadowToast.getTextOfLatestToast() == "恢复固定排班成功." }
        // Reset removes the date's special schedule from the backend, so backendSpecial returns
        // null, and the screen then shows the weekly slots again.
        assertNull(backendSpecial(day))
        waitUntil("the weekly slots shown") { shown() == weekly(day) }
    }

    @Test
    fun aFailedSaveOrResetLeavesNoLoadingShown() {
        open(backendDay(3))
        // Both requests run while the backend is stopped. After each ERROR status the looper is
        // drained, so any posted dismissal has run before checking that no fragment tagged loading
        // remains.
        TestBackend.whileStopped {
            click(R.id.positive)
            // Waits on the view model's LiveData status rather than a toast, because the failure
            // path is what is being checked.
            waitUntil("the failed save") { activity.mViewModel.saveDayScheduleResponse.value?.status == Status.ERROR }
            ShadowLooper.idleMainLooper()
            assertNull(activity.supportFragmentManager.findFragmentByTag("loading"))

            click(R.id.reset)
            waitUntil("the failed reset") { activity.mViewModel.resetNormalResponse.value?.status == Status.ERROR }
            ShadowLooper.idleMainLooper()
            assertNull(activity.supportFragmentManager.findFragmentByTag("loading"))
        }
    }

    @Test
    fun closingABookedMorningShowsTheConflictingOrders() {
        // The seed books a morning order for tomorrow (order 880009).
        open(backendDay(1))
        // Opens the editor for tomorrow's first slot, which is the booked morning.
        dayRow(0).performClick()
        val dialog = dialogOf(activity, "SingleChangeScheduleDialog")
        // tap presses the enable switch as a finger would, turning the morning off. The dialog's
        // positive button and then the screen's positive button try to save that change.
        tap(dialog.findViewById<Switch>(R.id.switch_enable))
        dialog.findViewById<TextView>(R.id.positive).performClick()
        click(R.id.positive)

        // The save is answered by a WarnDialog instead of a success toast, and the dialog's
        // positive button starts HandelConflictActivity.
        waitUntil("the conflict notice") { activity.supportFragmentManager.findFragmentByTag("WarnDialog") != null }
        dialogOf(activity, "WarnDialog").findViewById<TextView>(R.id.positive).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(HandelConflictActivity::class.java.name, started.component!!.className)
        // The conflicting orders arrive as a Serializable ArrayList under KEY_CONFLICT_LIST, and
        // the cast to ConflictOrderBean is unchecked.
        @Suppress("UNCHECKED_CAST")
        val orders = started.getSerializableExtra("KEY_CONFLICT_LIST") as ArrayList<ConflictOrderBean>
        assertEquals(listOf(880009L), orders.map { it.id })
        // No special schedule is stored for the day while the conflict is still open.
        assertNull(backendSpecial(backendDay(1)))
    }
}
