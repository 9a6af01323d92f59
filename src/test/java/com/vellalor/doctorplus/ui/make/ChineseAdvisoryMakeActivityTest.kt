/*
 * Drives ChineseAdvisoryMakeActivity through Robolectric as a consultation opens it, with an order
 * id and a store number in the intent. The main test goes from choosing a diagnosis, a herb with
 * its quantity and advice tags, through posting, and then checks the backend's stored
 * prescription, the prescription list and the detail screen. Screens are chained with startNext
 * and handBack: each child activity is started from its parent's recorded intent, and its result
 * is delivered back before the parent is used again. Asynchronous loads are awaited by polling
 * with waitUntil. Two further tests stop the backend and check that no loading dialog is left
 * behind and that the history button refuses to open.
 */
package com.vellalor.doctorplus.ui.make

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.make.MakeTestSupport.addDiagnosis
import com.vellalor.doctorplus.ui.make.MakeTestSupport.recreateWhileDown
import com.vellalor.doctorplus.ui.make.MakeTestSupport.rows
import com.vellalor.doctorplus.ui.make.MakeTestSupport.search
import com.vellalor.doctorplus.ui.make.appenddesc.AppendDescActivity
import com.vellalor.doctorplus.ui.prescription.RxTestSupport
import com.vellalor.doctorplus.ui.prescription.RxTestSupport.handBack
import com.vellalor.doctorplus.ui.prescription.RxTestSupport.rowWith
import com.vellalor.doctorplus.ui.prescription.RxTestSupport.startNext
import com.vellalor.doctorplus.ui.prescription.RxTestSupport.startedBy
import com.vellalor.doctorplus.ui.prescription.makeprescription.postprescription.PostPrescriptionActivity
import com.vellalor.doctorplus.ui.prescription.makeprescription.searchchinesemedicine.SearchChineseMedicineActivity
import com.vellalor.doctorplus.ui.prescription.myprescription.PrescriptionDetailActivity
import com.vellalor.doctorplus.ui.prescription.myprescription.PrescriptionListActivity
import com.vellalor.doctorplus.ui.template.TemplateActivity
import com.vellalor.doctorplus.ui.videoinquiry.detail.VideoinquiryDetailActivity
import com.vellalor.doctorplus.ui.web.ShowwebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** ChineseAdvisoryMakeActivity, opened as a video consultation opens it: a Chinese prescription. */
@RunWith(RobolectricTestRunner::class)
class ChineseAdvisoryMakeActivityTest {

    @Before
    fun signIn() {
        TestBackend.signIn()
        // This static field is shared with the western screen. Resetting it keeps a draft saved by
        // another test from filling this screen.
        WestAdvisoryMakeActivity.oldOrderId = 0
    }

    @Test
    fun chinesePrescriptionIsPostedAndListed() {
        val make = Robolectric.buildActivity(ChineseAdvisoryMakeActivity::class.java, Intent()
                .putExtra("KEY_ORDER_ID", 880004L).putExtra("KEY_STORE_NO", "1001012048")).setup().get()
        val vm = make.mViewModel
        // Both the patient and the order detail must have loaded before the diagnosis is added,
        // because the screen's later steps read them.
        waitUntil("the order's patient and detail") {
            listOf(vm.patientInfoResponse.value, vm.orderDetailResponse.value).all { it?.status == Status.SUCCESS }
        }
        addDiagnosis(make, "2XTNB", "2型糖尿病")

        // 黄芪 from the template screen's search, 10 g in the quantity dialog
        make.findViewById<View>(R.id.add_medicine).performClick()
        val template = startNext(make, TemplateActivity::class.java)
        template.findViewById<View>(R.id.layout_search_medicine).performClick()
        val herbs = startNext(template, SearchChineseMedicineActivity::class.java)
        rowWith(search(herbs, "黄芪", "黄芪"), "黄芪").performClick()
        // Results are handed back from the innermost screen outward: the herb search delivers to
        // the template screen, and only then does the template screen deliver to the prescribing
        // screen.
        handBack(template, herbs)
        handBack(make, template)
        // The quantity dialog exists only after the template's result has reached the prescribing
        // screen, so it is looked up here by its tag.
        val dialog = make.supportFragmentManager.findFragmentByTag("AddChineseMedicineDialog") as DialogFragment
        // The quantity 10 entered here is what appears later as number 10 in the stored goods and
        // as "黄芪 10克" in the detail.
        dialog.dialog!!.findViewById<EditText>(R.id.tv_chinese_medicine_num).setText("10")
        dialog.dialog!!.findViewById<View>(R.id.tv_add_chinese_medicine_sure).performClick()
        assertTrue(rows(make, R.id.open_recyclerview).single().any { "黄芪" in it })

        // The doctor's advice, one tag of each group
        make.findViewById<View>(R.id.layout_zy_docdesc).performClick()
        val advice = startNext(make, AppendDescActivity::class.java)
        // The tag lists come from the backend, so the clicks wait until the usage list has rows.
        waitUntil("the advice tags") { rows(advice, R.id.usage_recyclerview).isNotEmpty() }
        rowWith(advice.findViewById(R.id.list_recyclerview), "多饮水").performClick()
        rowWith(advice.findViewById(R.id.frequency_recyclerview), "每日两次").performClick()
        rowWith(advice.findViewById(R.id.usage_recyclerview), "口服").performClick()
        advice.findViewById<View>(R.id.commit).performClick()
        handBack(make, advice)
        // The expected text is the three chosen tags, each followed by a full-width comma,
        // including a comma after the last tag.
        assertEquals("多饮水，每日两次，口服，", make.findViewById<TextView>(R.id.edit_zy_docdesc).text.toString())

        make.findViewById<View>(R.id.positive).performClick()
        val post = startNext(make, PostPrescriptionActivity::class.java)
        post.findViewById<View>(R.id.commit).performClick()
        // Posting is asynchronous; the posting screen finishes itself only once the request has
        // completed.
        waitUntil("the posting") { post.isFinishing }
        handBack(make, post)
        // Handing back the posting result closes the prescribing screen as well.
        assertTrue(make.isFinishing)

        // Takes the last prescription for this order, so prescriptions left for the same order by
        // other tests do not matter.
        val rx = TestBackend.server.stateSnapshot().getAsJsonArray("prescriptions").map { it.asJsonObject }
                .last { it.get("orderId").asLong == 880004L }
        // rxType is 1 here, while the western test expects 0.
        assertEquals(1, rx.get("rxType").asInt)
        // No dose is entered in this test, so the assertion fixes the dose that the screen posts
        // without any input.
        assertEquals(3, rx.get("zyDose").asInt)
        assertEquals(10, rx.getAsJsonArray("goods")[0].asJsonObject.get("number").asInt)

        val list = Robolectric.buildActivity(PrescriptionListActivity::class.java).setup().get()
        waitUntil("the list") { rows(list, R.id.recyclerview).any { "杨帆" in it } }
        // The first cell of the patient's row marks the type as "中", where the western test
        // expects "西".
        assertEquals("中", rows(list, R.id.recyclerview).first { "杨帆" in it }[0])
        // startedBy returns the intent that the click started. The detail screen is then built
        // from that intent, as the app would open it.
        val opened = startedBy(list) { rowWith(list.findViewById<RecyclerView>(R.id.recyclerview), "杨帆").performClick() }
        val detail = Robolectric.buildActivity(PrescriptionDetailActivity::class.java, opened).setup().get()
        val herbsText = detail.findViewById<TextView>(R.id.tv_chinese_medicine)
        waitUntil("the detail") { herbsText.text.isNotEmpty() }
        assertEquals("黄芪 10克", herbsText.text.toString())
        assertEquals("多饮水，每日两次，口服，", detail.findViewById<TextView>(R.id.tv_doctor_advice).text.toString())

        // What the detail opens: the original prescription's page and the video consultation.
        val page = startedBy(detail) { detail.findViewById<View>(R.id.tv_show_original_medicines).performClick() }
        assertEquals(ShowwebActivity::class.java.name, page.component?.className)
        // The page's URL must name the posted prescription by the id that the backend assigned to
        // it.
        assertTrue(page.getStringExtra("KEY_URL")!!.contains("prescriptionId=${rx.get("id").asLong}"))
        val consultation = startedBy(detail) { detail.findViewById<View>(R.id.tv_check_inquiry_detail).performClick() }
        assertEquals(VideoinquiryDetailActivity::class.java.name, consultation.component?.className)
        assertEquals(880004L, consultation.getLongExtra("KEY_ORDER_ID", 0))
    }

    /**
     * Unlike the western test's open, this helper does not wait for any load; each caller waits
     * for what it needs.
     */
    private fun open(orderId: Long) = Robolectric.buildActivity(ChineseAdvisoryMakeActivity::class.java, Intent()
            .putExtra("KEY_ORDER_ID", orderId).putExtra("KEY_STORE_NO", "1001012048")).setup().get()

    @Test
    fun aFailedRecreateFetchLeavesNoLoading() {
        val make = open(880004)
        // Only the patient info is awaited, since the recreate flow depends on it.
        waitUntil("the order's patient") { make.mViewModel.patientInfoResponse.value?.status == Status.SUCCESS }
        recreateWhileDown(make, make.mViewModel)
        assertNull(make.supportFragmentManager.findFragmentByTag("loading"))
    }

    @Test
    fun withTheBackendDownTheAdviceLeavesNoLoadingAndTheHistoryWaits() {
        TestBackend.whileStopped {
            val advice = Robolectric.buildActivity(AppendDescActivity::class.java, Intent().putExtra(AppendDescActivity.KEY_OLD_DESC, "")).setup().get()
            waitUntil("the failed advice tags") { advice.mViewModel.doctorAdviceResponseData.value?.status == Status.ERROR }
            // Runs the main looper's pending work, such as a dismissal of the dialog, before
            // checking that no loading fragment remains.
            ShadowLooper.idleMainLooper()
            assertNull(advice.supportFragmentManager.findFragmentByTag("loading"))

            val make = open(880004)
            waitUntil("the failed patient info") { make.mViewModel.patientInfoResponse.value?.status == Status.ERROR }
            make.findViewById<View>(R.id.check_rx_history).performClick()
            // With the patient info failed, the history button only shows this toast and opens
            // nothing.
            assertEquals("信息还未初始化，请稍后", RxTestSupport.toast())
        }
    }
}
