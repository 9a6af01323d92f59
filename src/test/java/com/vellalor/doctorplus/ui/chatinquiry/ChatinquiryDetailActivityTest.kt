/*
 * Drives ChatinquiryDetailActivity through Robolectric against the test backend and IM. Each test
 * makes or reuses an order, opens its chat with openChat, clicks views and then polls with
 * waitUntil until the effect shows. Results are read from three places: orderStatus and order read
 * the backend's record, lastSent reads the newest self-sent message of the patient's C2C
 * conversation, and shownMessages reads the chat's adapter. Dialogs are found by fragment tag
 * after the main looper is idled, so each dialog step must come after the click that shows it.
 */
package com.vellalor.doctorplus.ui.chatinquiry

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.imsdk.TIMImageElem
import com.tencent.imsdk.TIMTextElem
import com.tencent.imsdk.standin.ImStandIn
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.chatinquiry.ChatTestSupport.dialog
import com.vellalor.doctorplus.ui.chatinquiry.ChatTestSupport.lastSent
import com.vellalor.doctorplus.ui.chatinquiry.ChatTestSupport.openChat
import com.vellalor.doctorplus.ui.chatinquiry.ChatTestSupport.runningOrder
import com.vellalor.doctorplus.ui.chatinquiry.ChatTestSupport.shownMessages
import com.vellalor.doctorplus.ui.chatinquiry.detail.ChatinquiryDetailActivity
import com.vellalor.doctorplus.ui.consultation.ConsultationTestSupport
import com.vellalor.doctorplus.ui.consultation.ConsultationTestSupport.newOrder
import com.vellalor.doctorplus.ui.consultation.ConsultationTestSupport.order
import com.vellalor.doctorplus.ui.consultation.ConsultationTestSupport.orderStatus
import com.vellalor.doctorplus.ui.make.WestAdvisoryMakeActivity
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import com.vellalor.doctorplus.widget.tencentim.modules.chat.ChatLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * ChatinquiryDetailActivity, the chat of an order, against the backend and IM stand-ins:
 * accepting, cancelling and completing the order, sending text and pictures, the patient's
 * messages and the server's notices, the patient's evaluation and the choice of prescription.
 */
@RunWith(RobolectricTestRunner::class)
class ChatinquiryDetailActivityTest {

    /**
     * Before each test the seed doctor is signed in, set online and logged in to IM as
     * DOCTOR_IM_ID.
     */
    @Before
    fun signIn() = ConsultationTestSupport.signIn()

    /**
     * After each test the notice sink is removed, undoing deliverNoticesThroughIm for the tests
     * that set it, and ImStandIn is reset.
     */
    @After
    fun reset() = ConsultationTestSupport.reset()

    /**
     * Clicks the view with id [id] in this activity; an id missing from the layout makes
     * performClick throw.
     */
    private fun ChatinquiryDetailActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun acceptingStartsTheOrderAndOpensTheInput() {
        // A fresh waiting order from patient 2001; openChat returns only after the order's detail
        // has loaded.
        val id = newOrder(2001)
        val activity = openChat(id)

        activity.click(R.id.right_bottom_button)

        // The backend's status is checked, not the screen: 1 is the value this test waits for
        // after the accept.
        waitUntil("the order running") { orderStatus(id) == 1 }
        val chat = activity.findViewById<ChatLayout>(R.id.chat_layout)
        // The input is polled rather than asserted at once, because it turns visible only after
        // the accept is answered.
        waitUntil("the input shown") { chat.inputLayout.visibility == View.VISIBLE }
        waitUntil("the running time shown") { activity.findViewById<TextView>(R.id.tip).text.startsWith("问诊中") }
    }

    @Test
    fun cancellingWithAReasonCancelsTheOrderAndCloses() {
        val id = newOrder(2002)
        val activity = openChat(id)

        activity.click(R.id.left_bottom_button)
        // The tag is looked up exactly as spelled, CacncelDialog; a different spelling gives null
        // and the cast in dialog() fails.
        val dialog = dialog(activity, "CacncelDialog")
        // layout_want_select is clicked before reason2 is picked.
        dialog.findViewById<View>(R.id.layout_want_select).performClick()
        dialog.findViewById<View>(R.id.reason2).performClick()
        dialog.findViewById<EditText>(R.id.edit_reason).setText("今天门诊太忙")
        dialog.findViewById<View>(R.id.positive).performClick()

        // isFinishing marks that the cancel was answered, so the backend's record can be read
        // after it.
        waitUntil("the cancel answered") { activity.isFinishing }
        assertEquals(3, orderStatus(id))
        // Picking reason2 is recorded as cancelType 1, and the typed text as cancelDesc.
        assertEquals(1, order(id)["cancelType"].asInt)
        assertEquals("今天门诊太忙", order(id)["cancelDesc"].asString)
        assertEquals("取消成功.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun completingEndsTheRunningOrder() {
        // runningOrder accepts the order through the repository first, so the chat opens with the
        // complete button visible.
        val id = runningOrder(2003)
        val activity = openChat(id)
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.complete).visibility)

        activity.click(R.id.complete)
        // Completing asks for confirmation in a YesOrNoDialog, and its positive button ends the
        // order.
        dialog(activity, "YesOrNoDialog").findViewById<View>(R.id.positive).performClick()

        waitUntil("the order ended") { activity.isFinishing }
        // 5 is the status the backend holds once the consultation has ended.
        assertEquals(5, orderStatus(id))
        assertEquals("提交结束咨询成功.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun typedTextIsSentToThePatient() {
        val activity = openChat(runningOrder(2004))

        activity.findViewById<EditText>(R.id.chat_message_input).setText("请按时服药")
        activity.click(R.id.send_btn)

        // lastSent returns null unless the newest message of pat_2004's conversation is the
        // doctor's own, and as? turns a non-text element into null, so the wait passes only on
        // this exact text.
        waitUntil("the text sent") { (lastSent("pat_2004")?.getElement(0) as? TIMTextElem)?.text == "请按时服药" }
        assertTrue("请按时服药" in shownMessages(activity))
    }

    @Test
    fun aPictureChosenFromTheGalleryIsSentToThePatient() {
        val activity = openChat(runningOrder(2005))

        // more_btn comes before send_pic, so these two clicks keep this order.
        activity.click(R.id.more_btn)
        activity.click(R.id.send_pic)
        val gallery = shadowOf(activity).nextStartedActivityForResult
        // The request code is checked so that the result below reaches the activity under the same
        // request.
        assertEquals(ChatinquiryDetailActivity.requestSelectSendImageCode, gallery.requestCode)
        val picture = LocalMedia().apply { path = "/sdcard/DCIM/report.jpg" }
        // The picked file is handed back packed by PictureSelector with RESULT_OK, as the gallery
        // screen would return it.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(picture)))

        waitUntil("the picture sent") { (lastSent("pat_2005")?.getElement(0) as? TIMImageElem)?.path == "/sdcard/DCIM/report.jpg" }
    }

    @Test
    fun aPatientsMessageShowsInTheChat() {
        val activity = openChat(runningOrder(2006))

        // Plays a text message from pat_2006 into the doctor's IM session.
        ImStandIn.deliver("pat_2006", ImStandIn.textMessage("医生，我今天还是头疼"))

        waitUntil("the patient's message shown") { "医生，我今天还是头疼" in shownMessages(activity) }
    }

    @Test
    fun thePatientsCancelNoticeThroughImEndsTheChat() {
        // The sink is set before the order exists, so the server's notices about this order go out
        // through IM.
        ConsultationTestSupport.deliverNoticesThroughIm()
        val id = runningOrder(2007)
        val activity = openChat(id)

        // The cancel is made on the server; the open chat learns of it only from the notice sent
        // over IM.
        TestBackend.server.patientCancelOrder(id)

        waitUntil("the chat ended") { activity.findViewById<TextView>(R.id.tip).text.startsWith("已结束") }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_bottom).visibility)
    }

    @Test
    fun theEvaluationShowsThePatientsComment() {
        // Order 880005 already exists in the backend, with a patient evaluation, so no order is
        // made here.
        val activity = openChat(880005)

        activity.click(R.id.layout_show_evaluation)

        // The dialog appears only after a load, and dialog() casts without a null check, so the
        // fragment is awaited first.
        waitUntil("the evaluation") { activity.supportFragmentManager.findFragmentByTag("PatientEvaluationDialog") != null }
        val dialog = dialog(activity, "PatientEvaluationDialog")
        assertEquals("黄敏", dialog.findViewById<TextView>(R.id.patient_name).text.toString())
        assertTrue(dialog.findViewById<TextView>(R.id.context).text.isNotEmpty())
    }

    @Test
    fun prescribingOffersTheTypeAndOpensTheWesternScreen() {
        // With this preference set to "1", the type dialog shows the traditional choice, as
        // asserted below.
        NonCachedSharedPreferencesManager.containChineseMedicine = "1"
        val activity = openChat(880005)

        activity.click(R.id.right_bottom_button)
        val dialog = dialog(activity, "SelectRxtypeDialog")
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.traditional_medicine).visibility)
        dialog.findViewById<View>(R.id.modern_medicine).performClick()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WestAdvisoryMakeActivity::class.java.name, next.component!!.className)
        // The western screen gets the order id and the store number as these extras.
        assertEquals(880005L, next.getLongExtra("KEY_ORDER_ID", 0))
        assertEquals("1001012048", next.getStringExtra("KEY_STORE_NO"))
    }
}
