/*
 * Exercises WestAdvisoryMakeActivity as a consultation opens it, using the shared steps in
 * MakeTestSupport and RxTestSupport to chain child screens and hand their results back. The open
 * helper waits until the patient, the order detail and the prescription goods have all loaded,
 * because the tests read the medicine list straight away. The tests cover posting a prescription
 * and reading it back from the backend's state, the list and the detail screen; mixing in or
 * replacing medicines from a template; the checks made before posting; and what the screen does
 * when the backend is down. Drafts are kept in static fields of the activity, keyed by oldOrderId,
 * so each test resets or deliberately sets them first.
 */
package com.vellalor.doctorplus.ui.make

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.chatinquiry.detail.ChatinquiryDetailActivity
import com.vellalor.doctorplus.ui.make.MakeTestSupport.addDiagnosis
import com.vellalor.doctorplus.ui.make.MakeTestSupport.addWesternMedicine
import com.vellalor.doctorplus.ui.make.MakeTestSupport.recreateWhileDown
import com.vellalor.doctorplus.ui.make.dialog.UseRxDialog
import com.vellalor.doctorplus.ui.prescription.adapter.PrescribeWesternMedicineAdapter
import com.vellalor.doctorplus.ui.make.MakeTestSupport.rows
import com.vellalor.doctorplus.ui.prescription.RxTestSupport
import com.vellalor.doctorplus.ui.prescription.RxTestSupport.handBack
import com.vellalor.doctorplus.ui.prescription.RxTestSupport.rowWith
import com.vellalor.doctorplus.ui.prescription.RxTestSupport.startNext
import com.vellalor.doctorplus.ui.prescription.RxTestSupport.startedBy
import com.vellalor.doctorplus.ui.prescription.RxTestSupport.toast
import com.vellalor.doctorplus.ui.prescription.data.Disease
import com.vellalor.doctorplus.ui.prescription.makeprescription.postprescription.PostPrescriptionActivity
import com.vellalor.doctorplus.ui.prescription.myprescription.PrescriptionDetailActivity
import com.vellalor.doctorplus.ui.prescription.myprescription.PrescriptionListActivity
import com.vellalor.doctorplus.ui.template.TemplateActivity
import com.vellalor.doctorplus.ui.template.TemplateTestSupport.listOn
import com.vellalor.doctorplus.ui.template.TemplateTestSupport.western
import com.vellalor.doctorplus.ui.template.rx.RxTemplateFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** WestAdvisoryMakeActivity, opened as a consultation opens it: a western prescription and its checks. */
@RunWith(RobolectricTestRunner::class)
class WestAdvisoryMakeActivityTest {

    @Before
    fun signIn() {
        TestBackend.signIn()
        // No draft of an earlier test carries over.
        WestAdvisoryMakeActivity.oldOrderId = 0
    }

    private fun open(orderId: Long): WestAdvisoryMakeActivity {
        val make = Robolectric.buildActivity(WestAdvisoryMakeActivity::class.java, Intent()
                .putExtra("KEY_ORDER_ID", orderId).putExtra("KEY_STORE_NO", "1001012048")).setup().get()
        val vm = make.mViewModel
        // Order 880005 comes with a medicine already listed, so the tests wait for the goods as
        // well. Otherwise the list could still be empty when it is read.
        waitUntil("the order's patient, detail and goods") {
            listOf(vm.patientInfoResponse.value, vm.orderDetailResponse.value, vm.prescriptionGoods.value).all { it?.status == Status.SUCCESS }
        }
        return make
    }

    @Test
    fun westernPrescriptionIsPostedAndListed() {
        val make = open(880003)
        addDiagnosis(make, "GXY", "高血压")
        addWesternMedicine(make, "布洛芬", "布洛芬缓释胶囊")
        assertTrue(rows(make, R.id.open_recyclerview).single().any { "布洛芬缓释胶囊" in it })

        make.findViewById<View>(R.id.positive).performClick()
        val post = startNext(make, PostPrescriptionActivity::class.java)
        post.findViewById<View>(R.id.commit).performClick()
        waitUntil("the posting") { post.isFinishing }
        handBack(make, post)
        assertTrue(make.isFinishing)

        // The last prescription for this order is the one just posted. Earlier ones for the same
        // order are ignored.
        val rx = TestBackend.server.stateSnapshot().getAsJsonArray("prescriptions").map { it.asJsonObject }
                .last { it.get("orderId").asLong == 880003L }
        // rxType 0 here, against 1 in the Chinese test.
        assertEquals(0, rx.get("rxType").asInt)
        assertEquals("高血压", rx.get("diagnose").asString)
        // The goods code is the one the search row carries for this medicine, the same code that
        // the draft test builds by hand.
        assertEquals("100108", rx.getAsJsonArray("goods")[0].asJsonObject.get("code").asString)

        val list = Robolectric.buildActivity(PrescriptionListActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.recyclerview)
        // The list loads asynchronously, so the test waits for the patient's row.
        waitUntil("the list") { rows(list, R.id.recyclerview).any { "陈静" in it } }
        // The first cell marks the type, here "西".
        assertEquals("西", rows(list, R.id.recyclerview).first { "陈静" in it }[0])
        val opened = startedBy(list) { rowWith(rv, "陈静").performClick() }
        assertEquals(PrescriptionDetailActivity::class.java.name, opened.component?.className)
        val detail = Robolectric.buildActivity(PrescriptionDetailActivity::class.java, opened).setup().get()
        waitUntil("the detail") { rows(detail, R.id.rv_western_medicine).isNotEmpty() }
        assertEquals("高血压", detail.findViewById<android.widget.TextView>(R.id.tv_patient_diagnosis).text.toString())
        assertTrue(rows(detail, R.id.rv_western_medicine).single().any { "布洛芬缓释胶囊" in it })

        // The prescription's consultation is the chat consultation it was made in.
        val consultation = startedBy(detail) { detail.findViewById<View>(R.id.tv_check_inquiry_detail).performClick() }
        // For this order the detail opens the chat consultation screen, where the Chinese test's
        // order opens the video one.
        assertEquals(ChatinquiryDetailActivity::class.java.name, consultation.component?.className)
        assertEquals(880003L, consultation.getLongExtra("KEY_ORDER_ID", 0))
    }

    /** Chooses the template 高血压基础方 (硝苯地平控释片, 阿司匹林肠溶片) and taps [button] of UseRxDialog, labelled [label]. */
    private fun useTemplate(make: WestAdvisoryMakeActivity, button: Int, label: String) {
        make.findViewById<View>(R.id.add_medicine).performClick()
        val template = startNext(make, TemplateActivity::class.java)
        // The template is picked by the select button on its row, not by tapping the row itself.
        rowWith(listOn<RxTemplateFragment>(template, 1, "高血压基础方"), "高血压基础方").findViewById<View>(R.id.select_rx).performClick()
        // Choosing a template finishes the template screen. Its result can be handed back only
        // after that.
        waitUntil("the template handed back") { template.isFinishing }
        handBack(make, template)
        // requireDialog throws if the dialog is not showing, so a missing dialog fails the test
        // here.
        val dialog = (make.supportFragmentManager.findFragmentByTag("UseRxDialog") as UseRxDialog).requireDialog()
        // The label is checked before the tap, so that the button id really is the choice the test
        // means.
        assertEquals(label, dialog.findViewById<TextView>(button).text.toString())
        dialog.findViewById<View>(button).performClick()
    }

    /**
     * Reads the names from the adapter's data rather than from the row texts, so the order of the
     * list and exact duplicates can be compared.
     */
    private fun medicines(make: WestAdvisoryMakeActivity) =
        (make.findViewById<RecyclerView>(R.id.open_recyclerview).adapter as PrescribeWesternMedicineAdapter).data.map { it.itemDescSecondary }

    @Test
    fun aTemplateIsMixedWithTheListedMedicinesOrReplacesThem() {
        val make = open(880005)
        assertEquals(listOf("奥美拉唑肠溶胶囊"), medicines(make))

        useTemplate(make, R.id.positive, "混合使用")
        // Mixing keeps the medicine already listed and appends the template's two medicines after
        // it, in the template's order.
        assertEquals(listOf("奥美拉唑肠溶胶囊", "硝苯地平控释片", "阿司匹林肠溶片"), medicines(make))
        // Mixed again, none of them is listed twice.
        useTemplate(make, R.id.positive, "混合使用")
        assertEquals(3, medicines(make).size)

        useTemplate(make, R.id.negative, "单独使用该处方")
        // Choosing to use the template alone drops the earlier medicine, leaving only the
        // template's two.
        assertEquals(listOf("硝苯地平控释片", "阿司匹林肠溶片"), medicines(make))
    }

    @Test
    fun inputIsCheckedBeforePosting() {
        // The ended consultation's last prescription fills in its medicine (奥美拉唑肠溶胶囊).
        val make = open(880005)
        assertTrue(rows(make, R.id.open_recyclerview).single().any { "奥美拉唑肠溶胶囊" in it })
        addDiagnosis(make, "WY", "胃炎")

        // A medicine chosen twice
        addWesternMedicine(make, "奥美拉唑", "奥美拉唑肠溶胶囊")
        // Adding a medicine that is already listed only shows this toast.
        assertEquals("已选择过该药物.", toast())
        // The repeated medicine is not added, so the list still has one row.
        assertEquals(1, rows(make, R.id.open_recyclerview).size)

        // An empty chief complaint
        val complain = make.findViewById<EditText>(R.id.patient_complain)
        // The complaint is kept so that it can be restored before the next check. That way only
        // the missing medicine can cause the last refusal.
        val complaint = complain.text.toString()
        complain.setText("")
        make.findViewById<View>(R.id.positive).performClick()
        assertEquals("患者主述不能为空.", toast())

        // No medicine added
        complain.setText(complaint)
        // Deletes the only medicine, which leaves the list empty.
        rowWith(make.findViewById(R.id.open_recyclerview), "奥美拉唑").findViewById<View>(R.id.img_delete_western_medicine).performClick()
        make.findViewById<View>(R.id.positive).performClick()
        assertEquals("请先添加药物.", toast())
    }

    @Test
    fun aFailedRecreateFetchLeavesNoLoading() {
        val make = open(880003)
        recreateWhileDown(make, make.mViewModel)
        assertNull(make.supportFragmentManager.findFragmentByTag("loading"))
    }

    @Test
    fun withoutThePatientInfoTheHistoryAndThePostingWait() {
        // This order's draft from an earlier visit: complaint, diagnosis and a 3-day medicine.
        WestAdvisoryMakeActivity.oldOrderId = 880003
        WestAdvisoryMakeActivity.editPatientComplain = "头痛"
        WestAdvisoryMakeActivity.editDiseaseList = mutableListOf(Disease("高血压", "I10"))
        // The draft medicine is built by TemplateTestSupport.western with its day count set to 3.
        WestAdvisoryMakeActivity.editwestMedicineList = mutableListOf(western("100108", "布洛芬缓释胶囊").copy(day = 3))
        // With the backend stopped, the patient info fetch fails while the draft is still present.
        TestBackend.whileStopped {
            val make = Robolectric.buildActivity(WestAdvisoryMakeActivity::class.java, Intent()
                    .putExtra("KEY_ORDER_ID", 880003L).putExtra("KEY_STORE_NO", "1001012048")).setup().get()
            waitUntil("the failed patient info") { make.mViewModel.patientInfoResponse.value?.status == Status.ERROR }

            make.findViewById<View>(R.id.check_rx_history).performClick()
            assertEquals("信息还未初始化，请稍后", toast())
            // The toast record is cleared so that the next assertion cannot pass on the toast from
            // the history button.
            ShadowToast.reset()
            make.findViewById<View>(R.id.positive).performClick()
            assertEquals("信息还未初始化，请稍后", toast())
            // The refused posting must not start any screen for a result.
            assertNull(shadowOf(make).peekNextStartedActivityForResult())
        }
    }

    @Test
    fun medicinesEditedInTheDraftStayWhenTheOrderIsOpenedAgain() {
        val first = open(880005)
        addWesternMedicine(first, "布洛芬", "布洛芬缓释胶囊")
        // Finishing the first screen leaves its edited medicines in the static draft for order
        // 880005.
        first.finish()

        val make = Robolectric.buildActivity(WestAdvisoryMakeActivity::class.java, Intent()
                .putExtra("KEY_ORDER_ID", 880005L).putExtra("KEY_STORE_NO", "1001012048")).setup().get()
        val vm = make.mViewModel
        waitUntil("the order's patient and any goods") {
            // The goods only need to have settled, whether they succeeded or failed, before the
            // list is read.
            vm.patientInfoResponse.value?.status == Status.SUCCESS && vm.prescriptionGoods.value?.status != Status.LOADING
        }
        // The medicine added in the first visit comes first, followed by the order's own medicine,
        // and neither is listed twice.
        assertEquals(listOf("布洛芬缓释胶囊", "奥美拉唑肠溶胶囊"), medicines(make))
    }
}
