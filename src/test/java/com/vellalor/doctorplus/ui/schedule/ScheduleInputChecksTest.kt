/*
 * Drives the schedule screens under Robolectric and checks that video booking cannot be turned on,
 * and a weekly schedule cannot be saved or left, without a video price. Each test starts from
 * freshBackendSignedIn and waits for the screen's asynchronous load. Results are then read from
 * toasts, from widget state, and from backendConfig or backendNormal snapshots of the backend.
 */
package com.vellalor.doctorplus.ui.schedule

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.backendConfig
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.backendNormal
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.dialogOf
import com.vellalor.doctorplus.ui.schedule.ScheduleTestSupport.tap
import com.vellalor.doctorplus.ui.schedule.adapter.DayscheduleAdapter
import com.vellalor.doctorplus.ui.schedule.normal.NormalSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The schedule screens' checks on input: video booking needs a price. */
@RunWith(RobolectricTestRunner::class)
class ScheduleInputChecksTest {

    /**
     * Runs before each test, so every case starts with the seed doctor signed in.
     */
    @Before
    fun signIn() = ScheduleTestSupport.freshBackendSignedIn()

    @Test
    fun thePricingDialogTakesNoEmptyPrice() {
        val activity = Robolectric.buildActivity(ScheduleMainActivity::class.java).setup().get()
        val video = activity.findViewById<Switch>(R.id.switch_video)
        // The switch reads checked only once the service configuration has arrived, so tapping
        // earlier would act on an unloaded screen.
        waitUntil("the service configuration") { video.isChecked }
        // The first tap turns video booking off, which needs no price. The test waits for the
        // backend flag to read 0 so that the second tap starts from off.
        tap(video)
        waitUntil("video booking off") { backendConfig()["videoBookFalg"].asInt == 0 }

        // Turning it back on does not write the flag directly. It opens the PricingDialog, which
        // is looked up by its fragment tag.
        tap(video)
        val dialog = dialogOf(activity, "PricingDialog")
        dialog.findViewById<EditText>(R.id.edit_price).setText("")
        dialog.findViewById<TextView>(R.id.positive).performClick()
        // Runs the main-looper work posted by the click, so the toast and dialog state are settled
        // before the asserts.
        ShadowLooper.idleMainLooper()

        // An empty price is refused: a toast asks for the price, the dialog stays up, the switch
        // stays off and videoBookFalg is still 0.
        assertEquals("请输入问诊价格", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertFalse(video.isChecked)
        assertEquals(0, backendConfig()["videoBookFalg"].asInt)
    }

    @Test
    fun theWeeklyScheduleIsNeitherSavedNorReturnedWithoutAPrice() {
        // Opened from the video switch of a doctor without a weekly schedule: no price yet.
        val intent = Intent(RuntimeEnvironment.getApplication(), NormalSettingActivity::class.java)
        val activity = Robolectric.buildActivity(NormalSettingActivity::class.java, intent).setup().get()
        val days = activity.findViewById<RecyclerView>(R.id.dayschedule_recyclerview).adapter as DayscheduleAdapter
        // Monday's slots load asynchronously, and the adapter's data stays empty until they
        // arrive.
        waitUntil("Monday's slots") { days.data.isNotEmpty() }
        // Snapshot of the backend's Monday slots (weekday 1), compared after the refused save to
        // show that nothing was written.
        val before = backendNormal(1)
        // Changes Monday's first slot in memory only, so any save reaching the backend would make
        // its slots differ from before.
        days.data[0].num = 12

        activity.findViewById<View>(R.id.positive).performClick()
        assertEquals("请先输入视频预约定价", ShadowToast.getTextOfLatestToast())
        // A short real-time pause plus a looper drain gives any request that slipped out time to
        // land before the comparison.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals(before, backendNormal(1))

        // Once saved, leaving still asks for the price.
        activity.findViewById<EditText>(R.id.edit_videobook_price).setText("60")
        activity.findViewById<View>(R.id.positive).performClick()
        // With a price of 60 the save goes through, and the success toast marks that it has
        // finished.
        waitUntil("the save") { ShadowToast.getTextOfLatestToast() == "保存成功." }
        activity.findViewById<EditText>(R.id.edit_videobook_price).setText("")
        // Clearing the price after a successful save and pressing back is refused with the same
        // toast, and the activity does not finish.
        activity.onBackPressed()
        assertEquals("请先输入视频预约定价", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
