/*
 * Opens VideoinquiryDetailActivity under Robolectric with only an order id, then checks what it
 * shows and starts for each order state. Some tests create fresh waiting orders with
 * newWaitingOrder; others open fixed order ids such as 880001 and 880005, which the backend
 * already holds. Each test first waits, through waitUntil on a text view, for the fetched order to
 * reach the screen. It then clicks a button and checks the started activity, the toast, a dialog
 * fragment found by tag, or the backend order through order(id). Refreshes are driven both by a
 * broadcast and by an IM message. The last tests cover registration as an IM listener and the tip
 * and bottom bar for each state.
 */
package com.vellalor.doctorplus.ui.videoinquiry

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.imsdk.standin.ImStandIn
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.RxHistoryActivity
import com.vellalor.doctorplus.ui.consultation.ConsultationTestSupport.imListeners
import com.vellalor.doctorplus.ui.make.WestAdvisoryMakeActivity
import com.vellalor.doctorplus.ui.videoinquiry.VideoTestSupport.order
import com.vellalor.doctorplus.ui.videoinquiry.advisory.VideoAdvisoryActivity
import com.vellalor.doctorplus.ui.videoinquiry.detail.VideoinquiryDetailActivity
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import com.vellalor.doctorplus.window.WindowShowService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * VideoinquiryDetailActivity, opened from an order as the lists, a push notice or a prescription
 * open it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class VideoinquiryDetailActivityTest {
    private val app: android.app.Application = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        TestBackend.signIn()
        // Reset before every test so a value stored by another test does not leak in.
        NonCachedSharedPreferencesManager.containChineseMedicine = "0"
    }

    @After
    fun resetIm() {
        // Resets IM after each test, since the administrator-message test logs in.
        ImStandIn.reset()
    }

    private fun open(orderId: Long): VideoinquiryDetailActivity =
        Robolectric.buildActivity(
            VideoinquiryDetailActivity::class.java,
            Intent(app, VideoinquiryDetailActivity::class.java).putExtra("KEY_ORDER_ID", orderId)
        ).setup().get()

    /**
     * Reads a TextView's text as a plain String so it can be compared with == and startsWith.
     */
    private fun VideoinquiryDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun acceptingAWaitingVideoOrderStartsTheVideoConsultation() {
        // A fresh waiting order for patient 2002, so accepting it does not disturb the fixed
        // orders.
        val id = TestBackend.server.newWaitingOrder(1001, 2002, 2)
        val activity = open(id)
        // The patient's name shows only once the detail request has come back.
        waitUntil("the order") { activity.text(R.id.name) == "刘洋" }
        assertEquals("视频问诊", activity.text(R.id.actionbar_title))
        assertEquals("来自：小程序", activity.text(R.id.order_source))
        // The waiting tip shows once the timer for the waiting order has started.
        waitUntil("the waiting timer") { activity.text(R.id.tip).startsWith("已等待") }

        // Accepting goes through the backend, so the test waits for the next started activity
        // instead of reading it at once.
        activity.findViewById<View>(R.id.right_bottom_button).performClick()
        waitUntil("the accept") { shadowOf(activity).peekNextStartedActivity() != null }

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(VideoAdvisoryActivity::class.java.name, next.component!!.className)
        assertEquals(id, next.getLongExtra("KEY_ORDER_ID", 0))
        // The room id the activity passes on is the backend's, as a string.
        assertEquals(order(id).get("roomId").asString, next.getStringExtra("KEY_ROOM_ID"))
        assertEquals(1, order(id).get("status").asInt)
        assertEquals("接诊成功.", ShadowToast.getTextOfLatestToast())
        // Accepting stops WindowShowService. The stop is seen on the application's shadow, not the
        // activity's.
        assertEquals(WindowShowService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun thePatientsPicturesOpenInTheImageViewer() {
        val activity = open(880001)
        val pictures = activity.findViewById<RecyclerView>(R.id.recyclerview)
        // Both counts are awaited: the adapter can report the picture before a child view has been
        // laid out.
        waitUntil("the pictures") { pictures.adapter!!.itemCount == 1 && pictures.childCount == 1 }

        pictures.getChildAt(0).findViewById<ImageView>(R.id.item_img).performClick()
        // Idles so the image dialog's fragment transaction commits.
        shadowOf(activity.mainLooper).idle()

        assertNotNull(activity.supportFragmentManager.findFragmentByTag("ShowImagesDialog"))
    }

    @Test
    fun anEndedOrderPrescribesWithItsDiagnosesAndShowsItsPrescriptionHistory() {
        val activity = open(880005)
        waitUntil("the ended order") { activity.text(R.id.tip).startsWith("已结束") }

        // On an ended order the right button prescribes again. It also fills
        // WestAdvisoryMakeActivity's shared oldOrderId and editDiseaseList before the launch.
        activity.findViewById<View>(R.id.right_bottom_button).performClick()
        val make = shadowOf(activity).nextStartedActivity
        assertEquals(WestAdvisoryMakeActivity::class.java.name, make.component!!.className)
        assertEquals(880005L, make.getLongExtra("KEY_ORDER_ID", 0))
        assertEquals("1001012048", make.getStringExtra("KEY_STORE_NO"))
        assertEquals(880005L, WestAdvisoryMakeActivity.oldOrderId)
        assertEquals(listOf("胃炎"), WestAdvisoryMakeActivity.editDiseaseList.map { it.diseaseName })

        // The left button shows the prescription count, here 1, and opens RxHistoryActivity with
        // the patient, the consultation and KEY_SHOW_RECREATE 3.
        assertEquals("已开处方(1)", activity.text(R.id.left_bottom_button))
        activity.findViewById<View>(R.id.left_bottom_button).performClick()
        val history = shadowOf(activity).nextStartedActivity
        assertEquals(RxHistoryActivity::class.java.name, history.component!!.className)
        assertEquals(2005L, history.getLongExtra("KEY_PATIENT_ID", 0))
        assertEquals(880005L, history.getLongExtra("KEY_CONSULTATION_ID", 0))
        assertEquals(3, history.getIntExtra("KEY_SHOW_RECREATE", 0))
    }

    @Test
    fun cancellingAWaitingOrderSendsTheReason() {
        val id = TestBackend.server.newWaitingOrder(1001, 2003, 2)
        val activity = open(id)
        // Both the label and a non-empty name are awaited, so the waiting order's data has loaded.
        waitUntil("the order") { activity.text(R.id.left_bottom_button) == "取消" && activity.text(R.id.name).isNotEmpty() }

        activity.findViewById<View>(R.id.left_bottom_button).performClick()
        shadowOf(activity.mainLooper).idle()
        // The tag is spelled "CacncelDialog", exactly as the activity uses it.
        val dialog = activity.supportFragmentManager.findFragmentByTag("CacncelDialog") as androidx.fragment.app.DialogFragment
        val view = dialog.dialog!!.window!!.decorView
        // Choosing reason3 and confirming leads the backend to record status 3 and cancelType 2.
        view.findViewById<View>(R.id.reason3).performClick()
        view.findViewById<View>(R.id.positive).performClick()
        waitUntil("the cancel") { activity.isFinishing }

        assertEquals("取消成功.", ShadowToast.getTextOfLatestToast())
        assertEquals(3, order(id).get("status").asInt)
        assertEquals(2, order(id).get("cancelType").asInt)
    }

    @Test
    fun aRefreshNoticeShowsThatThePatientCancelled() {
        val id = TestBackend.server.newWaitingOrder(1001, 2004, 2)
        val activity = open(id)
        waitUntil("the waiting order") { activity.text(R.id.tip).startsWith("已等待") }

        // Only the backend changes here. The broadcast is what makes the screen fetch the order
        // again.
        TestBackend.server.patientCancelOrder(id)
        app.sendBroadcast(Intent("android.intent.action.dsldoctor.ACTION_REFRESH_INQUIRY_COUNT"))

        waitUntil("the cancelled order") { activity.text(R.id.tip) == "用户取消" }
        assertEquals("原因:患者取消", activity.text(R.id.cancelType))
        // Once the patient has cancelled, the bottom actions are hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_bottom).visibility)
    }

    @Test
    fun anAdministratorMessageRefreshesTheOrder() {
        val id = TestBackend.server.newWaitingOrder(1001, 2005, 2)
        val activity = open(id)
        waitUntil("the waiting order") { activity.text(R.id.tip).startsWith("已等待") }

        // Logs IM in as the doctor, so the administrator message below is delivered.
        com.tencent.imsdk.TIMManager.getInstance().login("doc_1001", ImStandIn.userSigFor("doc_1001"), object : com.tencent.imsdk.TIMCallBack {
            override fun onError(code: Int, desc: String?) = Unit
            override fun onSuccess() = Unit
        })
        shadowOf(activity.mainLooper).idle()
        TestBackend.server.patientCancelOrder(id)
        // A doctorCount custom message from "administrator" must make the screen fetch the order
        // again, like the broadcast above.
        ImStandIn.deliver("administrator", ImStandIn.customMessage("""{"type":"doctorCount","sound":0}"""))

        waitUntil("the cancelled order") { activity.text(R.id.tip) == "用户取消" }
    }

    @Test
    fun aClosedDetailNoLongerListensToIm() {
        val controller = Robolectric.buildActivity(VideoinquiryDetailActivity::class.java,
            Intent(app, VideoinquiryDetailActivity::class.java).putExtra("KEY_ORDER_ID", 880005L)).setup()
        // After setup the activity is among the IM listeners, and once destroyed it must be gone.
        assertTrue(controller.get() in imListeners())

        controller.pause().stop().destroy()

        assertFalse(controller.get() in imListeners())
    }

    @Test
    fun eachOrderStateShowsItsTipAndActions() {
        val timedOut = open(880008)
        waitUntil("timed out") { timedOut.text(R.id.tip) == "超时未接诊" }
        // A timed-out order hides the bottom actions and shows the reason block.
        assertEquals(View.GONE, timedOut.findViewById<View>(R.id.layout_bottom).visibility)
        assertEquals(View.VISIBLE, timedOut.findViewById<View>(R.id.layout_reason).visibility)

        val doctorCancelled = open(880007)
        waitUntil("doctor cancelled") { doctorCancelled.text(R.id.tip) == "医生取消" }
        assertEquals("原因:医生临时有事", doctorCancelled.text(R.id.cancelType))

        val ongoing = open(880004)
        // Either tip is accepted; only the hidden bottom bar is asserted for this order.
        waitUntil("ongoing") { ongoing.text(R.id.tip).startsWith("已结束") || ongoing.text(R.id.tip).startsWith("问诊中") }
        assertEquals(View.GONE, ongoing.findViewById<View>(R.id.layout_bottom).visibility)

        val booked = open(880009)
        waitUntil("booked") { booked.text(R.id.tip) == "预约用户未开始问诊" }
        // A booked order shows its booking time and hides the right button.
        assertEquals(View.VISIBLE, booked.findViewById<View>(R.id.layout_booktime).visibility)
        assertEquals(View.GONE, booked.findViewById<View>(R.id.right_bottom_button).visibility)
    }
}
