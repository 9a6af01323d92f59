/*
 * Follows ShareRxCreateActivity from its default store through to the share order. A patient is
 * chosen through SelectPatientActivity, a virtual store through SelectStoreActivity, and a
 * diagnosis is handed back as if from SearchDiseaseActivity. The sequence relies on how the
 * helpers use Robolectric's list of requests: startNext only peeks the latest started request, and
 * giveResult consumes it. Each result is therefore given before the next screen is asked for. Once
 * the three earlier requests are consumed, the last one read is the ChineseShareorderActivity
 * start, whose CreateShraeRxDefaultBean must carry all three choices.
 */
package com.vellalor.doctorplus.ui.share

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.prescription.data.Disease
import com.vellalor.doctorplus.ui.prescription.makeprescription.searchdisease.SearchDiseaseActivity
import com.vellalor.doctorplus.ui.share.ShareTestSupport.giveResult
import com.vellalor.doctorplus.ui.share.ShareTestSupport.page
import com.vellalor.doctorplus.ui.share.ShareTestSupport.resultOf
import com.vellalor.doctorplus.ui.share.ShareTestSupport.rowTexts
import com.vellalor.doctorplus.ui.share.ShareTestSupport.rowWith
import com.vellalor.doctorplus.ui.share.ShareTestSupport.startNext
import com.vellalor.doctorplus.ui.share.bean.CreateShraeRxDefaultBean
import com.vellalor.doctorplus.ui.share.chineseorder.ChineseShareorderActivity
import com.vellalor.doctorplus.ui.share.selectpatient.SelectPatientActivity
import com.vellalor.doctorplus.ui.share.selectpatient.history.PatientHistoryFragment
import com.vellalor.doctorplus.ui.share.selectstore.SelectStoreActivity
import com.vellalor.doctorplus.ui.share.selectstore.virtual.SelectVirtualStoreFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** ShareRxCreateActivity: the patient, the store and the diagnoses, handed on to the share order. */
@RunWith(RobolectricTestRunner::class)
class ShareRxCreateActivityTest {

    @Test
    fun patientStoreAndDiagnosesGoOnToTheShareOrder() {
        // Signs in before the activity is built, so the activity's first loads run signed in.
        TestBackend.signIn()
        val activity = Robolectric.buildActivity(ShareRxCreateActivity::class.java).setup().get()
        val storeName = activity.findViewById<TextView>(R.id.store_name)
        // Waits for the default store name, which arrives after setup.
        waitUntil("the default store") { storeName.text.toString() == "医加大药房（文三路店）" }

        activity.findViewById<View>(R.id.select_patient).performClick()
        val patients = startNext(activity, SelectPatientActivity::class.java)
        val history = page<PatientHistoryFragment>(patients).requireView().findViewById<RecyclerView>(R.id.recyclerview)
        // it is a row's list of texts, so this is an exact match on one text. rowWith below only
        // needs a substring.
        waitUntil("past patients") { rowTexts(history).any { "张伟" in it } }
        rowWith(history, "张伟").findViewById<View>(R.id.select).performClick()
        // Consumes the SelectPatientActivity request and delivers its result, then runs the main
        // looper so the activity applies it before the phone check.
        giveResult(activity, resultOf(patients))
        // Checks that the patient's phone comes from the picked patient's row in the history list.
        assertEquals("13700000001", activity.findViewById<EditText>(R.id.patient_phone).text.toString())

        activity.findViewById<View>(R.id.layout_select_store).performClick()
        val stores = startNext(activity, SelectStoreActivity::class.java)
        val cloud = page<SelectVirtualStoreFragment>(stores).requireView().findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil("the cloud store") { rowTexts(cloud).isNotEmpty() }
        rowWith(cloud, "医加云药房").performClick()
        giveResult(activity, resultOf(stores))
        assertEquals("医加云药房", storeName.text.toString())

        activity.findViewById<View>(R.id.chinese_shareorder).performClick()
        // The share order is refused while there is no diagnosis, and no further request should be
        // started.
        assertEquals("请添加诊断.", ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.add_diagnose).performClick()
        // The request is only peeked here. giveResult on the next line consumes it and delivers a
        // Disease as the search screen's result.
        assertEquals(SearchDiseaseActivity::class.java.name, shadowOf(activity).peekNextStartedActivityForResult().intent.component!!.className)
        giveResult(activity, Intent().putExtra("KEY_RESULT_DISEASE_DATA", Disease("急性上呼吸道感染", "J06.9")))

        activity.findViewById<View>(R.id.chinese_shareorder).performClick()

        // With the patient, store and disease requests all consumed by giveResult, the next
        // recorded request is the share-order start.
        val next = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ChineseShareorderActivity::class.java.name, next.component!!.className)
        val bean = next.getParcelableExtra<CreateShraeRxDefaultBean>(ChineseShareorderActivity.KEY_DEFAULT_BEAN)!!
        assertEquals("9000000001", bean.storeNo)
        assertEquals("张伟", bean.patientName)
        assertEquals("13700000001", bean.patientPhone)
        // Only the ICD codes are compared, in the order the diagnoses were added.
        assertEquals(listOf("J06.9"), bean.diseaseList.map { it.icd })
    }
}
