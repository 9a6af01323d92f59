/*
 * Checks PatientDetailActivity opened with a MyPatientBean taken from HistoryRepository's grouped
 * list. It covers the details shown, moving the patient into a group through
 * ChangePatientGroupActivity and carrying its result back, a failed move, the consultations list
 * and the prescriptions screen. Robolectric only records started activities, so each one is built
 * by hand from the captured intent. Results are delivered with receiveResult. Consultation counts
 * and group links are read from the backend's snapshot when checked, because other tests add
 * orders.
 */
package com.vellalor.doctorplus.ui.home.history

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.RxHistoryActivity
import com.vellalor.doctorplus.ui.home.history.PatientsTestSupport.DOCTOR_ID
import com.vellalor.doctorplus.ui.home.history.PatientsTestSupport.layOut
import com.vellalor.doctorplus.ui.home.history.PatientsTestSupport.rowWith
import com.vellalor.doctorplus.ui.home.history.PatientsTestSupport.texts
import com.vellalor.doctorplus.ui.home.history.bean.MyPatientBean
import com.vellalor.doctorplus.ui.home.history.change.ChangePatientGroupActivity
import com.vellalor.doctorplus.ui.home.history.patient.detail.PatientDetailActivity
import com.vellalor.doctorplus.ui.home.history.patient.inquirylist.PatientInquiryListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * PatientDetailActivity as the patients list opens it: the patient's details, moving the patient
 * to a group (ChangePatientGroupActivity), the patient's consultations (PatientInquiryListActivity)
 * and prescriptions (RxHistoryActivity).
 */
@RunWith(RobolectricTestRunner::class)
class PatientDetailActivityTest {

    /**
     * Each test signs in before anything reads the backend.
     */
    @Before
    fun signedIn() = TestBackend.signIn()

    /** The patient as the grouped list hands it to the details. */
    private fun patient(id: Long): MyPatientBean =
        TestBackend.await(HistoryRepository().fetchMyPatientByGroup()).data!!.list.flatMap { it.patientList }.first { it.id == id }

    /**
     * The bean is fetched from the backend's grouped list rather than built by hand, so it carries
     * what the list would hand over.
     */
    private fun open(id: Long) = Robolectric.buildActivity(PatientDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PatientDetailActivity::class.java).putExtra(PatientDetailActivity.KEY_BEAN, patient(id))).setup().get()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** How many of the doctor's orders the backend holds for the patient now (other tests add some). */
    private fun consultations(patientId: Long) = TestBackend.server.stateSnapshot().getAsJsonArray("orders").map { it as JsonObject }
        .count { it["doctorId"].asLong == DOCTOR_ID && it["patientId"].asLong == patientId }

    @Test
    fun aPatientMovedToAGroupShowsUnderIt() {
        // Patient 2003 starts without a group, so 未分组 is shown; the consultation count in the
        // label is read from the backend at the time of the check.
        val detail = open(2003)
        assertEquals(listOf("陈静", "女", "未分组", "问诊记录（${consultations(2003)}）"), listOf(R.id.name, R.id.sex, R.id.group_name, R.id.user_inquiry_list).map { text(detail, it) })

        detail.findViewById<View>(R.id.layout_group).performClick()
        // The group choice is started for a result. Its intent must carry the patient id under
        // KEY_PATIENT_ID, where the default 0 would mean it is absent.
        val choosing = shadowOf(detail).nextStartedActivityForResult
        assertEquals(2003L, choosing.intent.getLongExtra(ChangePatientGroupActivity.KEY_PATIENT_ID, 0))
        val change = Robolectric.buildActivity(ChangePatientGroupActivity::class.java, choosing.intent).setup().get()
        val groups = change.findViewById<RecyclerView>(R.id.group_recyclerview)
        waitUntil("the groups") { layOut(change.window.decorView); "慢病随访" in texts(groups) }
        rowWith(groups, "慢病随访").performClick()

        // The change screen finishing is taken as the move having been saved; only then are its
        // resultCode and resultIntent read.
        waitUntil("the move saved") { change.isFinishing }
        // receiveResult hands the change screen's result back to the detail screen, which must
        // then show 慢病随访.
        shadowOf(detail).receiveResult(choosing.intent, shadowOf(change).resultCode, shadowOf(change).resultIntent)
        assertEquals("慢病随访", text(detail, R.id.group_name))
        val link = TestBackend.server.stateSnapshot().getAsJsonArray("patientGroups").map { it as JsonObject }
            .first { it["doctorId"].asLong == DOCTOR_ID && it["patientId"].asLong == 2003L }
        // The backend's patientGroups must link this doctor's patient 2003 to group id 2.
        assertEquals(2L, link["groupId"].asLong)
        // A fresh fetch of the grouped list must place the patient under 慢病随访.
        val listed = TestBackend.await(HistoryRepository().fetchMyPatientByGroup()).data!!.list.first { it.groupsName == "慢病随访" }
        assertTrue(listed.patientList.any { it.id == 2003L })
    }

    @Test
    fun aFailedMoveLeavesTheGroupsToChooseAgain() {
        val change = Robolectric.buildActivity(ChangePatientGroupActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ChangePatientGroupActivity::class.java).putExtra(ChangePatientGroupActivity.KEY_PATIENT_ID, 2003L)).setup().get()
        val groups = change.findViewById<RecyclerView>(R.id.group_recyclerview)
        waitUntil("the groups") { layOut(change.window.decorView); "慢病随访" in texts(groups) }

        // The click is made inside whileStopped, and its response must end with Status.ERROR.
        TestBackend.whileStopped {
            rowWith(groups, "慢病随访").performClick()
            waitUntil("the failure") { change.mViewModel.postAddPatientToGroupResponse.value?.status == Status.ERROR }
        }
        ShadowLooper.idleMainLooper()
        // After the failure, no loading fragment may remain and the screen must stay open for
        // another choice.
        assertNull(change.supportFragmentManager.findFragmentByTag("loading"))
        assertFalse(change.isFinishing)
    }

    @Test
    fun thePatientsConsultationsAreListed() {
        val detail = open(2001)
        detail.findViewById<View>(R.id.user_inquiry_list).performClick()

        val opened = shadowOf(detail).nextStartedActivity
        assertEquals(PatientInquiryListActivity::class.java.name, opened.component!!.className)
        val inquiries = Robolectric.buildActivity(PatientInquiryListActivity::class.java, opened).setup().get()
        val list = inquiries.findViewById<RecyclerView>(R.id.inquiry_recyclerview)
        // The adapter's itemCount is compared rather than attached rows, which may not all fit;
        // the expected count is this doctor's orders for patient 2001.
        waitUntil("the consultations") { layOut(inquiries.window.decorView); list.adapter!!.itemCount == consultations(2001) }
        // At least two visible rows must show the patient's name 张伟.
        assertTrue(texts(list).count { it == "张伟" } >= 2)
    }

    @Test
    fun thePatientsPrescriptionsOpenForThatPatient() {
        val detail = open(2004)
        detail.findViewById<View>(R.id.user_rx_list).performClick()

        val opened = shadowOf(detail).nextStartedActivity
        assertEquals(RxHistoryActivity::class.java.name, opened.component!!.className)
        // The patient id travels under RxHistoryActivity.KEY_PATIENT_ID; the default 0 would mean
        // it is missing.
        assertEquals(2004L, opened.getLongExtra(RxHistoryActivity.KEY_PATIENT_ID, 0))
    }
}
