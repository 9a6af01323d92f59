/*
 * Drives NormalSettingActivity, the weekly schedule, against a fresh signed-in TestBackend for
 * each test. Each slot is read through slots() as "times state number". The state is the on/off
 * that switch_enable shows. Tests pick a weekday in the week strip and wait until the day list
 * holds the newest response's schedule. They change slots in the single or multiple change dialog,
 * or by selecting rows. They then save with positive and read the result back through
 * backendNormal, or follow a conflict into HandelConflictActivity. Failed requests with the
 * backend stopped must leave no "loading" fragment.
 */
package com.vellalor.doctorplus.ui.schedule

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.backendDay
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.backendNormal
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.dialogOf
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.row
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.slots
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.tap
import com.vellalor.doctorplus.ui.schedule.adapter.DayscheduleAdapter
import com.vellalor.doctorplus.ui.schedule.conflict.HandelConflictActivity
import com.vellalor.doctorplus.ui.schedule.conflict.adapter.ConflictOrderAdapter
import com.vellalor.doctorplus.ui.schedule.normal.NormalSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** NormalSettingActivity: the weekly schedule, changing and saving a weekday, and its conflicts. */
@RunWith(RobolectricTestRunner::class)
class NormalSettingActivityTest {

    /**
     * Set in open() before every test. Each test gets a new activity built with the price extra.
     */
    private lateinit var activity: NormalSettingActivity

    /**
     * Monday's slots as the screen shows them on opening: morning and afternoon, both on, with
     * numbers 10 and 8.
     */
    private val monday = listOf("08:00-12:00 1 10", "13:30-17:30 1 8")

    @Before
    fun open() {
        // A fresh backend per test keeps one test's saved schedule out of the next.
        ScheduleTestSupport.freshBackendSignedIn()
        // As ScheduleMainActivity opens it: with the current video booking price.
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), NormalSettingActivity::class.java)
            .putExtra("KEY_BOOK_VIDEO_PRICE", 50)
        activity = Robolectric.buildActivity(NormalSettingActivity::class.java, intent).setup().get()
        // The screen opens on Monday. Waiting for its slots means the first fetch has arrived
        // before any test acts.
        waitUntil("Monday's slots") { slots(days().data) == monday }
    }

    private fun days() = activity.findViewById<RecyclerView>(R.id.dayschedule_recyclerview).adapter as DayscheduleAdapter

    private fun dayRow(position: Int) = row(activity.findViewById(R.id.dayschedule_recyclerview), position)

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    /** Picks the weekday (1 = Monday) in the week strip and waits for its slots. */
    private fun chooseWeekday(weekday: Int) {
        // Week strip rows start at Monday, so weekday 6 (Saturday) is row 5.
        row(activity.findViewById(R.id.week_recyclerview), weekday - 1).performClick()
        // Checks identity (===) with the newest response's schedule, not equality, so the previous
        // day's list is not mistaken for the chosen day's.
        waitUntil("the weekday's slots") { activity.mViewModel.scheduleResponse.value?.data != null && days().data === activity.mViewModel.scheduleResponse.value!!.data!!.schedule }
    }

    @Test
    fun eachWeekdayShowsItsSlots() {
        chooseWeekday(6)
        waitUntil("Saturday's slots") { slots(days().data) == listOf("08:00-12:00 1 10", "13:30-17:30 0 8") }
    }

    @Test
    fun aSlotChangedInItsDialogIsSavedAndThePriceGoesBack() {
        // Tapping a row outside select mode opens SingleChangeScheduleDialog for that slot.
        dayRow(0).performClick()
        val dialog = dialogOf(activity, "SingleChangeScheduleDialog")
        dialog.findViewById<EditText>(R.id.edit_num).setText("12")
        dialog.findViewById<TextView>(R.id.positive).performClick()
        // The dialog's positive only changes the slot on screen. The activity's positive is what
        // saves the weekday.
        click(R.id.positive)

        waitUntil("the save") { ShadowToast.getTextOfLatestToast() == "保存成功." }
        // The backend keeps Monday as "AM 1 12" and "PM 1 8": the morning number changed from 10
        // to 12 and the afternoon stayed as it was.
        assertEquals(listOf("AM 1 12", "PM 1 8"), backendNormal(1))

        // Going back returns RESULT_OK with the video price the screen was opened with.
        activity.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(50, shadowOf(activity).resultIntent.getIntExtra("KEY_RESULT_VIDEO_PRICE", 0))
    }

    @Test
    fun theSelectedSlotsAreChangedTogether() {
        click(R.id.layout_select_all)
        // In select mode positive opens MultipleChangeScheduleDialog, and its number applies to
        // every selected slot.
        click(R.id.positive)
        val dialog = dialogOf(activity, "MultipleChangeScheduleDialog")
        dialog.findViewById<EditText>(R.id.edit_num).setText("3")
        dialog.findViewById<TextView>(R.id.positive).performClick()

        assertEquals(listOf("08:00-12:00 1 3", "13:30-17:30 1 3"), slots(days().data))
        // Once the batch change is applied, positive reads "保存" again.
        assertEquals("保存", activity.findViewById<TextView>(R.id.positive).text.toString())
    }

    @Test
    fun cancellingTheBatchChangeRestoresTheSlots() {
        click(R.id.layout_select_all)
        // In select mode a row tap changes the row on screen (its state reads 0) instead of
        // opening a dialog. Cancel must then bring back the Monday list and leave select mode.
        dayRow(0).performClick()
        assertEquals("08:00-12:00 0 10", slots(days().data)[0])

        click(R.id.cancel)
        assertEquals(monday, slots(days().data))
        assertEquals(false, days().showSelectd)
    }

    @Test
    fun aClosedSlotChangedOnlyInItsNumberStaysClosed() {
        chooseWeekday(6)
        // Saturday's afternoon is off. Changing only its number keeps it off: 8 becomes 5 with
        // state 0.
        dayRow(1).performClick()
        val dialog = dialogOf(activity, "SingleChangeScheduleDialog")
        assertFalse(dialog.findViewById<Switch>(R.id.switch_enable).isChecked)
        dialog.findViewById<EditText>(R.id.edit_num).setText("5")
        dialog.findViewById<TextView>(R.id.positive).performClick()

        assertEquals("13:30-17:30 0 5", slots(days().data)[1])
    }

    @Test
    fun cancellingTheBatchChangeAfterChoosingAnotherDayKeepsThatDaysSlots() {
        click(R.id.layout_select_all)
        // Choosing another day while selecting and then cancelling must keep that day's slots, not
        // bring back Monday's.
        chooseWeekday(6)

        click(R.id.cancel)

        assertEquals(listOf("08:00-12:00 1 10", "13:30-17:30 0 8"), slots(days().data))
    }

    @Test
    fun aFailedFetchOrSaveLeavesNoLoadingShown() {
        TestBackend.whileStopped {
            // Row 5 is Saturday. With the backend stopped, both the fetch and the save fail, and
            // idling the looper lets the loading dialog be removed before each check.
            row(activity.findViewById(R.id.week_recyclerview), 5).performClick()
            waitUntil("the failed fetch") { activity.mViewModel.scheduleResponse.value?.status == Status.ERROR }
            ShadowLooper.idleMainLooper()
            assertNull(activity.supportFragmentManager.findFragmentByTag("loading"))

            click(R.id.positive)
            waitUntil("the failed save") { activity.mViewModel.saveDayScheduleResponse.value?.status == Status.ERROR }
            ShadowLooper.idleMainLooper()
            assertNull(activity.supportFragmentManager.findFragmentByTag("loading"))
        }
    }

    @Test
    fun closingABookedMorningShowsTheConflictingOrders() {
        // The seed books a morning order for tomorrow (order 880009).
        chooseWeekday(backendDay(1).dayOfWeek.value)
        dayRow(0).performClick()
        val dialog = dialogOf(activity, "SingleChangeScheduleDialog")
        // Tapping the switch turns the booked morning off. Saving that makes the backend report
        // the conflicting order instead of saving.
        tap(dialog.findViewById<Switch>(R.id.switch_enable))
        dialog.findViewById<TextView>(R.id.positive).performClick()
        click(R.id.positive)

        waitUntil("the conflict notice") { activity.supportFragmentManager.findFragmentByTag("WarnDialog") != null }
        // WarnDialog's positive starts HandelConflictActivity with a plain start, so
        // nextStartedActivity holds it.
        dialogOf(activity, "WarnDialog").findViewById<TextView>(R.id.positive).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(HandelConflictActivity::class.java.name, started.component!!.className)

        val conflict = Robolectric.buildActivity(HandelConflictActivity::class.java, started).setup().get()
        val orders = conflict.findViewById<RecyclerView>(R.id.conflict_recyclerview).adapter as ConflictOrderAdapter
        // The expected name is read from the backend's patient 2001, so the test does not write
        // the name out itself.
        val patient = TestBackend.server.stateSnapshot().getAsJsonArray("patients").map { it as JsonObject }.first { it["id"].asLong == 2001L }
        assertEquals(listOf(880009L to patient["name"].asString), orders.data.map { it.id to it.patientName })
        // The row shows the same patient name as the adapter's data.
        assertEquals(patient["name"].asString, row(conflict.findViewById(R.id.conflict_recyclerview), 0).findViewById<TextView>(R.id.patient_name).text.toString())
    }
}
