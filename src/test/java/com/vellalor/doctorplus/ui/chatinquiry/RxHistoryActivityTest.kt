/*
 * Tests RxHistoryActivity, the patient's past prescriptions, both as the chat of order 880005
 * opens it and started on its own. The first test makes a round trip: the chat starts the history
 * for a result, the history is built from that same intent, a row's recreate button sets
 * RESULT_OK, and that result intent is handed back to the chat, which then opens
 * WestAdvisoryMakeActivity. The second test replaces the adapter's data to check how a row binds a
 * western prescription that has no goods. Both tests wait until prescription 660001 has loaded
 * before they touch any row.
 */
package com.vellalor.doctorplus.ui.chatinquiry

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.chatinquiry.ChatTestSupport.openChat
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.RxHistoryActivity
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.adapter.RxHistoryAdapter
import com.vellalor.doctorplus.ui.consultation.ConsultationTestSupport
import com.vellalor.doctorplus.ui.make.WestAdvisoryMakeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The prescription history as the chat opens it: the patient's past prescriptions, and one of
 * them written again through the prescribing screen.
 */
@RunWith(RobolectricTestRunner::class)
class RxHistoryActivityTest {

    @Before
    fun signIn() = ConsultationTestSupport.signIn()

    @After
    fun reset() = ConsultationTestSupport.reset()

    @Test
    fun aPastPrescriptionChosenAgainOpensThePrescribingScreenWithIt() {
        val chat = openChat(880005)
        val left = chat.findViewById<TextView>(R.id.left_bottom_button)
        // The left bottom button's label carries the count of the patient's prescriptions, here
        // one.
        assertEquals("他的处方(1)", left.text.toString())
        left.performClick()
        val started = shadowOf(chat).nextStartedActivityForResult
        assertEquals(RxHistoryActivity::class.java.name, started.intent.component!!.className)

        // Built from the exact intent the chat started, so the history gets the chat's extras.
        val history = Robolectric.buildActivity(RxHistoryActivity::class.java, started.intent).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.rx_history_recyclerview)
        waitUntil("the prescriptions") { (list.adapter as RxHistoryAdapter).data.any { it.id == 660001L } }
        // Rows bind only after a layout pass, so findViewHolderForAdapterPosition would return
        // null without it.
        ConsultationTestSupport.layOut(list.rootView)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.recreate_order).performClick()
        // Clicking recreate only sets the history's result; the test carries it to the chat by
        // hand on the next line.
        assertEquals(Activity.RESULT_OK, shadowOf(history).resultCode)

        // Delivered under the intent that was started for a result, so the chat matches it to its
        // pending request.
        shadowOf(chat).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(history).resultIntent)

        val next = shadowOf(chat).nextStartedActivity
        assertEquals(WestAdvisoryMakeActivity::class.java.name, next.component!!.className)
        // The chosen prescription's id reaches the prescribing screen as
        // KEY_RECREATE_PRESCRIPTION_ID.
        assertEquals(660001L, next.getLongExtra("KEY_RECREATE_PRESCRIPTION_ID", 0))
    }

    @Test
    fun aWesternPrescriptionWithoutGoodsShowsNoneOfTheRowBefore() {
        // As the chat of order 880005 opens it.
        val intent = Intent(RuntimeEnvironment.getApplication(), RxHistoryActivity::class.java)
            .putExtra(RxHistoryActivity.KEY_PATIENT_ID, 2005L).putExtra(RxHistoryActivity.KEY_CONSULTATION_ID, 880005L)
        // The extras are those the chat passes for order 880005: patient 2005 and consultation
        // 880005.
        val history = Robolectric.buildActivity(RxHistoryActivity::class.java, intent).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.rx_history_recyclerview)
        val adapter = list.adapter as RxHistoryAdapter
        waitUntil("the prescriptions") { adapter.data.any { it.id == 660001L } }
        val western = adapter.data.first { it.id == 660001L }
        // With only the western prescription in the list it sits at position 0, and its non-empty
        // goods name shows that the row fills the field when goods exist.
        adapter.setNewData(mutableListOf(western))
        ConsultationTestSupport.layOut(list.rootView)
        val name = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.good_name)
        assertNotEquals("", name.text.toString())

        // The same row is bound again from a copy with an empty goods list; the name must become
        // empty rather than keep the text from the previous bind.
        adapter.setNewData(mutableListOf(western.copy(prescriptionGoodsinfoList = emptyList())))
        ConsultationTestSupport.layOut(list.rootView)

        assertEquals("", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.good_name).text.toString())
    }
}
