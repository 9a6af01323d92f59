/*
 * Checks ChineseShareorderActivity, which turns Chinese medicines, a dose count and advice into a
 * share order posted to the backend, then opens ShareorderQrcodeActivity with the response. open
 * starts the screen from a CreateShraeRxDefaultBean holding a store, a patient and a disease.
 * giveResult feeds a medicine list, a single drug or advice text back as if the called screen had
 * answered, while doses and commit act on the screen's own views. Outcomes are read from toasts,
 * started intents, the view model's LiveData, and the shareOrders and prescriptions arrays of the
 * backend's state snapshot.
 */
package com.vellalor.doctorplus.ui.share

import android.content.Intent
import android.text.Editable
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.make.appenddesc.AppendDescActivity
import com.vellalor.doctorplus.ui.prescription.data.ChineseMedicine
import com.vellalor.doctorplus.ui.prescription.data.Disease
import com.vellalor.doctorplus.ui.share.ShareTestSupport.giveResult
import com.vellalor.doctorplus.ui.share.bean.CreateShraeRxDefaultBean
import com.vellalor.doctorplus.ui.share.bean.ShareorderResponseData
import com.vellalor.doctorplus.ui.share.chineseorder.ChineseShareorderActivity
import com.vellalor.doctorplus.ui.share.qrcode.ShareorderQrcodeActivity
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateGoodBean
import com.vellalor.doctorplus.ui.videoinquiry.advisory.adapter.SelectChineseGoodAdapter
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

/** ChineseShareorderActivity: medicines, doses and advice become a share order with a QR code. */
@RunWith(RobolectricTestRunner::class)
class ChineseShareorderActivityTest {

    private lateinit var activity: ChineseShareorderActivity

    /**
     * The backend is only signed in here, not reset, so tests compare shareOrders against the
     * count taken at their own start.
     */
    @Before
    fun open() {
        TestBackend.signIn()
        val bean = CreateShraeRxDefaultBean(storeNo = "1001012049", patientName = "张伟", patientPhone = "13700000001",
            diseaseList = listOf(Disease("感冒", "J00")))
        val intent = Intent(RuntimeEnvironment.getApplication(), ChineseShareorderActivity::class.java)
            .putExtra(ChineseShareorderActivity.KEY_DEFAULT_BEAN, bean)
        activity = Robolectric.buildActivity(ChineseShareorderActivity::class.java, intent).setup().get()
    }

    /**
     * Puts [mom] in as the code and, as the first field, [mom] without its first character;
     * "Z200101" gives "200101". perNumber becomes the per-dose quantity and "g" the unit, and
     * every other field is blank or 0.
     */
    private fun good(mom: String, name: String, perNumber: Int) = RxTemplateGoodBean(mom.drop(1), mom, name, "", 0, 0, 0, "饮片", "", 0, "", "", "",
        perNumber, "", "", "", "", "g", "")

    /** TemplateActivity hands back a whole prescription template (its result code 1). */
    private fun addMedicines() {
        activity.findViewById<android.view.View>(R.id.add_medicine).performClick()
        // Both goods, 10 and 6 per dose, arrive together as one Parcelable list.
        giveResult(activity, Intent().putParcelableArrayListExtra("KEY_RESULT_LIST_BEAN", arrayListOf(good("Z200101", "黄芪", 10), good("Z200102", "当归", 6))), 1)
    }

    private fun writeAdvice() {
        activity.findViewById<android.view.View>(R.id.layout_desc).performClick()
        // The advice comes back with a trailing "&&". The first test expects the posted
        // rxZyDocdesc to hold it without that suffix.
        giveResult(activity, Intent().putExtra(AppendDescActivity.KEY_RESULT_DESC, "饭后温服&&"))
    }

    private fun doses(text: String) = activity.findViewById<EditText>(R.id.et_chinese_num).setText(text)

    private fun commit() = activity.findViewById<android.view.View>(R.id.commit).performClick()

    /**
     * Counts share orders in the backend snapshot at the moment of the call.
     */
    private fun shareOrders() = TestBackend.server.stateSnapshot().getAsJsonArray("shareOrders").size()

    @Test
    fun postedShareOrderOpensItsQrCode() {
        val before = shareOrders()
        addMedicines()
        doses("3")
        writeAdvice()

        commit()
        // The QR screen is started for a result only after the post succeeds, so its pending
        // intent marks completion.
        waitUntil("the QR screen") { shadowOf(activity).peekNextStartedActivityForResult() != null }

        val next = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ShareorderQrcodeActivity::class.java.name, next.component!!.className)
        // The response handed to the QR screen must carry the same qrCode as the newest share
        // order in the backend.
        val shown = next.getParcelableExtra<ShareorderResponseData>(ShareorderQrcodeActivity.KEY_BEAN)!!
        val state = TestBackend.server.stateSnapshot()
        assertEquals(before + 1, shareOrders())
        val order = state.getAsJsonArray("shareOrders").last() as JsonObject
        assertEquals(order["qrCode"].asString, shown.qrCode)
        // The order links to its prescription by prescriptionId. That prescription keeps the dose
        // count 3, the advice without its suffix, the default bean's store number and both goods.
        val rx = state.getAsJsonArray("prescriptions").map { it as JsonObject }.first { it["id"].asLong == order["prescriptionId"].asLong }
        assertEquals(3, rx["zyDose"].asInt)
        assertEquals("饭后温服", rx["rxZyDocdesc"].asString)
        assertEquals("1001012049", rx["storeNo"].asString)
        assertEquals(2, rx.getAsJsonArray("goods").size())
    }

    @Test
    fun commitWantsMedicinesADoseCountAndAdvice() {
        // Each commit stops at the first missing input, in a fixed order: medicines, the dose
        // count, a dose count that is not 0, then the advice. None of these attempts posts an
        // order.
        val before = shareOrders()
        commit()
        assertEquals("请添加药品", ShadowToast.getTextOfLatestToast())
        addMedicines()
        commit()
        assertEquals("请输入剂数.", ShadowToast.getTextOfLatestToast())
        doses("0")
        commit()
        assertEquals("剂数无法为零.", ShadowToast.getTextOfLatestToast())
        doses("3")
        commit()
        assertEquals("请输入医嘱.", ShadowToast.getTextOfLatestToast())
        assertEquals(before, shareOrders())
    }

    @Test
    fun aFailedCommitLeavesNoLoading() {
        addMedicines()
        doses("3")
        writeAdvice()
        // The commit fails while the backend is stopped. Its ERROR status is awaited inside the
        // block, and the looper is drained afterwards, before checking that the loading fragment
        // is gone.
        TestBackend.whileStopped {
            commit()
            waitUntil("the failed commit") { activity.mViewModel.postChineseShareorderResponse.value?.status == Status.ERROR }
        }
        ShadowLooper.idleMainLooper()
        assertNull(activity.supportFragmentManager.findFragmentByTag("loading"))
    }

    @Test
    fun continuingRefusesAQuantityBelowOne() {
        activity.findViewById<View>(R.id.add_medicine).performClick()
        // A single drug comes back under KEY_RESULT_CHINESE_DRUG and opens
        // AddChineseMedicineDialog so its quantity can be set.
        giveResult(activity, Intent().putExtra("KEY_RESULT_CHINESE_DRUG", ChineseMedicine("200101", "黄芪", "Z200101", "饮片", "g", 0, null)))
        val dialog = (activity.supportFragmentManager.findFragmentByTag("AddChineseMedicineDialog") as DialogFragment).requireDialog()
        // A quantity of 0, decreased once more and then left through the cancel control, is
        // refused with a toast, and the medicine list stays empty.
        dialog.findViewById<EditText>(R.id.tv_chinese_medicine_num).setText("0")
        dialog.findViewById<View>(R.id.img_chinese_medicine_decrease).performClick()
        dialog.findViewById<View>(R.id.tv_add_chinese_medicine_cancel).performClick()

        assertEquals("数量不能为0", ShadowToast.getTextOfLatestToast())
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount)
    }

    @Test
    fun anEditedQuantityReachesTheScreenOnceAfterTheListRedraws() {
        addMedicines()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        val adapter = list.adapter as SelectChineseGoodAdapter
        ShareTestSupport.layOut(list.rootView)
        // A changed remark sets the same list again (ReeditRemarkDialog's result), so the rows are bound again.
        adapter.setNewData(adapter.data)
        // The second layout rebinds the rows for the list that was set again. The counting
        // listener is swapped in only after this, so the count covers just the edit below.
        ShareTestSupport.layOut(list.rootView)
        // Keeps the screen's own listener and wraps it in a counting one that still forwards each
        // callback to the screen.
        val screen = adapter.mListener!!
        var edits = 0
        adapter.mListener = object : SelectChineseGoodAdapter.OnItemEditTextChangedListener {
            override fun onEditTextAfterTextChanged(editTextInput: Editable, position: Int) {
                edits++
                screen.onEditTextAfterTextChanged(editTextInput, position)
            }
        }

        // Typing 12 into the first row's quantity must trigger exactly one callback and set the
        // first good's num to 12.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.edit_num).setText("12")

        assertEquals(1, edits)
        assertEquals(12, adapter.data[0].num)
    }
}
