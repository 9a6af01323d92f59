/*
 * Tests the doctor's own prescription and drug templates against TestBackend. Tests create their
 * own data with uniquely named templates posted through EditRxTemplateRepository. The list state
 * is read from the backend through TemplateTestSupport and from the rows on screen. Child screens
 * (the edit screen and the medicine search) are built from the intents their parents recorded.
 * Their results are passed back with receiveResult, because Robolectric does not deliver them.
 * Paging is triggered by scrolling to the last row and laying the window out again inside
 * waitUntil. Delete failures are made by stopping the backend, and the tests then check that no
 * "loading" fragment remains.
 */
package com.vellalor.doctorplus.ui.template

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.signIn
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.home.history.PatientsTestSupport.layOut
import com.vellalor.doctorplus.ui.home.history.PatientsTestSupport.rowWith
import com.vellalor.doctorplus.ui.home.history.PatientsTestSupport.texts
import com.vellalor.doctorplus.ui.home.mine.template.drug.ShowDrugTemplateActivity
import com.vellalor.doctorplus.ui.home.mine.template.drug.fragment.ShowDrugTemplateChildFragment
import com.vellalor.doctorplus.ui.home.mine.template.rx.ShowRxTemplateActivity
import com.vellalor.doctorplus.ui.home.mine.template.rx.edit.EditRxTemplateActivity
import com.vellalor.doctorplus.ui.home.mine.template.rx.edit.EditRxTemplateRepository
import com.vellalor.doctorplus.ui.home.mine.template.rx.fragment.ShowRxTemplateChildFragment
import com.vellalor.doctorplus.ui.prescription.makeprescription.searchwesternmedicine.SearchWesternMedicineActivity
import com.vellalor.doctorplus.ui.template.TemplateTestSupport.backendDrugTemplates
import com.vellalor.doctorplus.ui.template.TemplateTestSupport.backendRxTemplates
import com.vellalor.doctorplus.ui.template.TemplateTestSupport.listOn
import com.vellalor.doctorplus.ui.template.TemplateTestSupport.western
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateGoodBean
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import com.vellalor.doctorplus.widget.YesOrNoDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * The doctor's own templates, from "mine": prescription templates listed, paged, added, edited and
 * deleted (ShowRxTemplateActivity, EditRxTemplateActivity), drug templates added through the
 * medicine search and deleted (ShowDrugTemplateActivity), and the checks the edit screen makes.
 */
@RunWith(RobolectricTestRunner::class)
class MineTemplatesTest {

    /**
     * Every test runs signed in. aRefusedTemplatePageIsAskedForAgainAtTheEnd clears the token
     * mid-test and signs in again.
     */
    @Before
    fun signedIn() = signIn()

    /**
     * Builds a good for the Chinese templates made below. Only the code varies, and every other
     * positional value is the same on each call.
     */
    private fun herb(code: String) = RxTemplateGoodBean(code, "", "", "", 0, 1, 10, "", "", 0, "", "", "", 10, "g", "", "", "", "g", "")

    /**
     * Builds a good for the western templates made below. It fills more positional fields than
     * herb, and again only the code varies.
     */
    private fun pill(code: String) = RxTemplateGoodBean(code, "", "", "", 0, 1, 1, "", "", 7, "F01", "每日一次", "qd", 1, "片", "", "U01", "口服", "", "")

    /** A template made through the backend, as a saved edit makes it. */
    private fun template(name: String, chinese: Boolean, vararg goods: RxTemplateGoodBean) =
        assertEquals(com.vellalor.doctorplus.network.vo.Status.SUCCESS,
            TestBackend.await(EditRxTemplateRepository().postAddRxTemplate(chinese, name, goods.toList())).status)

    /**
     * Appends the last five decimal digits of System.nanoTime(); for example, 1234567890 gives
     * prefix + "67890". With 100000 possible suffixes, names from different calls differ in most
     * cases.
     */
    private fun unique(prefix: String) = prefix + (System.nanoTime() % 100000)

    private fun confirmYesOrNo(activity: androidx.fragment.app.FragmentActivity) {
        // Runs queued main-thread work first, so the dialog fragment has been added and can be
        // found by its tag. If it is missing, the cast fails.
        ShadowLooper.idleMainLooper()
        (activity.supportFragmentManager.findFragmentByTag("YesOrNoDialog") as YesOrNoDialog).requireDialog()
            .findViewById<TextView>(R.id.positive).performClick()
    }

    private fun openRxTemplates() = Robolectric.buildActivity(ShowRxTemplateActivity::class.java).setup().get()

    /**
     * Several pages of the same fragment type can sit in the fragment manager, and the resumed one
     * is picked as the page on screen.
     */
    private inline fun <reified F : androidx.fragment.app.Fragment> shownPage(activity: androidx.fragment.app.FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<F>().first { it.isResumed }

    @Test
    fun prescriptionTemplatesAreListedAndTheNextPageLoadsAtTheEnd() {
        val prefix = unique("页")
        // Adds 22 Chinese templates so the list has more rows than a first page.
        repeat(22) { template("$prefix-$it", true, herb("200101")) }
        // Counts the backend's templates with rxType "1", including any left by earlier runs. This
        // count is the target for the list's item count.
        val all = backendRxTemplates().count { it["rxType"].asString == "1" }
        val activity = openRxTemplates()

        val list = listOn<ShowRxTemplateChildFragment>(activity, 0, "$prefix-0")
        // Each check scrolls to the current last row and lays the window out again, so reaching
        // the end can load another page. The check passes once the adapter holds every counted
        // template.
        waitUntil("every Chinese template after scrolling to the end") {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            layOut(list.rootView)
            list.adapter!!.itemCount == all
        }
        // Guards that the count reached is above 20 rows.
        assertTrue(all > 20)
        // The last of the 22 added names must be in the adapter's data, not only somewhere on
        // screen.
        assertTrue("$prefix-21" in (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as com.vellalor.doctorplus.ui.template.rx.bean.RxTemplateBean).rxName })
    }

    @Test
    fun aRefusedTemplatePageIsAskedForAgainAtTheEnd() {
        val prefix = unique("重试")
        repeat(21) { template("$prefix-$it", true, herb("200101")) }
        val chinese = backendRxTemplates().filter { it["rxType"].asString == "1" }
        val activity = openRxTemplates()
        // Waits on the first template the backend lists for that rxType, which should be on the
        // first page.
        val list = listOn<ShowRxTemplateChildFragment>(activity, 0, chinese.first()["rxName"].asString)
        // Keeps the shown page so its view model's fetch status can be read.
        val page = shownPage<ShowRxTemplateChildFragment>(activity)

        NonCachedSharedPreferencesManager.token = "" // the session ran out: the next page is refused
        // Scrolls to the end until a page fetch made without a token ends in ERROR.
        waitUntil("the refusal") {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            layOut(list.rootView)
            page.viewModel.fetchRxTemplateResponse.value?.status == Status.ERROR
        }
        signIn()
        // Rebinding the last row makes the list reach its end again after the earlier refusal.
        list.adapter!!.notifyItemChanged(list.adapter!!.itemCount - 1) // the last row shown again
        // The list must then grow to the full backend count, which shows the refused page was
        // requested again.
        waitUntil("the next page") { layOut(list.rootView); list.adapter!!.itemCount == chinese.size }
    }

    @Test
    fun aFailedPrescriptionTemplateDeleteLeavesTheListUsable() {
        val activity = openRxTemplates()
        val list = listOn<ShowRxTemplateChildFragment>(activity, 1, "高血压基础方")
        val page = shownPage<ShowRxTemplateChildFragment>(activity)

        // While the backend is stopped, the delete is confirmed and the test waits for the view
        // model to report ERROR.
        TestBackend.whileStopped {
            rowWith(list, "高血压基础方").findViewById<View>(R.id.layout_delete).performClick()
            confirmYesOrNo(activity)
            waitUntil("the failure") { page.viewModel.postDeleteRxTemplateResponse.value?.status == Status.ERROR }
        }
        ShadowLooper.idleMainLooper()
        // After the failure the "loading" fragment must be gone, so the list can be used again.
        assertNull(activity.supportFragmentManager.findFragmentByTag("loading"))
    }

    @Test
    fun aDeletedPrescriptionTemplateIsGone() {
        val name = unique("待删处方")
        // Western template, so it is listed on tab 1.
        template(name, false, pill("100102"))
        val activity = openRxTemplates()
        val list = listOn<ShowRxTemplateChildFragment>(activity, 1, name)

        rowWith(list, name).findViewById<View>(R.id.layout_delete).performClick()
        confirmYesOrNo(activity)

        // Checks the row is gone on screen, and the next line checks it is also gone on the
        // backend.
        waitUntil("the template gone") { name !in texts(list) }
        assertFalse(backendRxTemplates().any { it["rxName"].asString == name })
    }

    @Test
    fun anAddedPrescriptionTemplateIsListed() {
        val name = unique("新处方")
        val activity = openRxTemplates()
        val list = listOn<ShowRxTemplateChildFragment>(activity, 1, "高血压基础方")
        activity.supportFragmentManager.fragments.filterIsInstance<ShowRxTemplateChildFragment>().first { it.isResumed }
            .requireView().findViewById<View>(R.id.to_add_rx_template).performClick()
        // The add request is consumed and kept, so its result can be given back with the same
        // intent later.
        val add = shadowOf(activity).nextStartedActivityForResult
        // The default is true, so the check passes only if the extra was set to false from tab 1.
        assertFalse(add.intent.getBooleanExtra("KEY_IS_CHINESE", true))

        val edit = Robolectric.buildActivity(EditRxTemplateActivity::class.java, add.intent).setup().get()
        edit.findViewById<EditText>(R.id.edit_rxname).setText(name)
        edit.findViewById<View>(R.id.to_add_drug).performClick()
        val search = shadowOf(edit).nextStartedActivityForResult
        assertEquals(SearchWesternMedicineActivity::class.java.name, search.intent.component!!.className)
        // Hands back a western medicine as the search screen's result.
        shadowOf(edit).receiveResult(search.intent, Activity.RESULT_OK, android.content.Intent().putExtra("KEY_RESULT_MEDICINE_DATA", western("100104", "盐酸二甲双胍片")))
        edit.findViewById<View>(R.id.save_rx_template).performClick()

        waitUntil("the template saved") { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // The saved template's goods on the backend must be exactly the one medicine added.
        assertEquals(listOf("100104"), backendRxTemplates().first { it["rxName"].asString == name }.getAsJsonArray("goodList").map { (it as com.google.gson.JsonObject)["code"].asString })
        // Passes RESULT_OK with no data back to the list screen, which must then list the new
        // template.
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, null)
        waitUntil("the new template listed") { layOut(list.rootView); name in texts(list) }
    }

    @Test
    fun anEditedPrescriptionTemplateShowsItsChange() {
        val name = unique("待改处方")
        val changed = unique("已改处方")
        template(name, false, pill("100105"))
        val activity = openRxTemplates()
        val list = listOn<ShowRxTemplateChildFragment>(activity, 1, name)

        rowWith(list, name).findViewById<View>(R.id.layout_edit).performClick()
        val editing = shadowOf(activity).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(EditRxTemplateActivity::class.java, editing.intent).setup().get()
        // The edit screen fills in the stored template after setup, so the test waits until the
        // medicine for code 100105 is shown.
        waitUntil("the template loaded") { layOut(edit.window.decorView); "阿莫西林胶囊" in texts(edit.window.decorView) }
        assertEquals(name, edit.findViewById<EditText>(R.id.edit_rxname).text.toString())
        edit.findViewById<EditText>(R.id.edit_rxname).setText(changed)
        edit.findViewById<View>(R.id.save_rx_template).performClick()

        waitUntil("the change saved") { edit.isFinishing }
        // Passes on the edit screen's own result code, not a fixed RESULT_OK.
        shadowOf(activity).receiveResult(editing.intent, shadowOf(edit).resultCode, null)
        waitUntil("the new name listed") { layOut(list.rootView); changed in texts(list) && name !in texts(list) }
        assertTrue(backendRxTemplates().any { it["rxName"].asString == changed })
    }

    @Test
    fun theEditScreenRefusesATemplateWithoutNameOrMedicinesAndAMedicineTwice() {
        val before = backendRxTemplates().size
        val edit = Robolectric.buildActivity(EditRxTemplateActivity::class.java,
            android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), EditRxTemplateActivity::class.java).putExtra("KEY_IS_CHINESE", false)).setup().get()
        val save = edit.findViewById<View>(R.id.save_rx_template)

        // With nothing filled in, the name is checked first.
        save.performClick()
        assertEquals("请输入处方名", ShadowToast.getTextOfLatestToast())

        edit.findViewById<EditText>(R.id.edit_rxname).setText(unique("空处方"))
        save.performClick()
        // With a name but no goods, saving is refused for the missing medicines.
        assertEquals("请添加药品", ShadowToast.getTextOfLatestToast())

        // Adds the same medicine twice through two search results.
        repeat(2) {
            edit.findViewById<View>(R.id.to_add_drug).performClick()
            val search = shadowOf(edit).nextStartedActivityForResult
            shadowOf(edit).receiveResult(search.intent, Activity.RESULT_OK, android.content.Intent().putExtra("KEY_RESULT_MEDICINE_DATA", western("100106", "复方甘草片")))
        }
        assertEquals("该处方已有该药物.", ShadowToast.getTextOfLatestToast())
        // The second add is refused with a toast, and the list keeps one row.
        assertEquals(1, edit.findViewById<RecyclerView>(R.id.rx_good_recyclerview).adapter!!.itemCount)
        // Runs any queued main-thread work before comparing the backend count, which must be
        // unchanged after the refused saves.
        ShadowLooper.idleMainLooper()
        assertEquals(before, backendRxTemplates().size)
    }

    @Test
    fun aDrugTemplateIsAddedThroughTheMedicineSearch() {
        val activity = Robolectric.buildActivity(ShowDrugTemplateActivity::class.java).setup().get()
        val list = listOn<ShowDrugTemplateChildFragment>(activity, 1, "硝苯地平控释片")
        activity.supportFragmentManager.fragments.filterIsInstance<ShowDrugTemplateChildFragment>().first { it.isResumed }
            .requireView().findViewById<View>(R.id.to_add_drug_template).performClick()

        val searching = shadowOf(activity).nextStartedActivityForResult
        // The default is false, so the extra must have been set to true when the drug-template
        // screen started the search.
        assertTrue(searching.intent.getBooleanExtra("KEY_SKIP_USAGE", false))
        val search = Robolectric.buildActivity(SearchWesternMedicineActivity::class.java, searching.intent).setup().get()
        search.findViewById<EditText>(R.id.search_keyword).setText("氯雷他定")
        val found = search.findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil("the medicine found") { layOut(search.window.decorView); "氯雷他定片" in texts(found) }
        rowWith(found, "氯雷他定片").performClick()
        // Passes on the search screen's own result code and data.
        shadowOf(activity).receiveResult(searching.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)

        waitUntil("the drug template listed") { layOut(list.rootView); "氯雷他定片" in texts(list) }
        // The backend must now hold the code of the medicine that was picked.
        assertTrue("100109" in backendDrugTemplates())
    }

    @Test
    fun aFailedDrugTemplateDeleteLeavesTheListUsable() {
        val activity = Robolectric.buildActivity(ShowDrugTemplateActivity::class.java).setup().get()
        val list = listOn<ShowDrugTemplateChildFragment>(activity, 1, "硝苯地平控释片")
        val page = shownPage<ShowDrugTemplateChildFragment>(activity)

        // Same failure path as the prescription delete, but read from postDeleteDrugResponse.
        TestBackend.whileStopped {
            rowWith(list, "硝苯地平控释片").findViewById<View>(R.id.delete).performClick()
            confirmYesOrNo(activity)
            waitUntil("the failure") { page.viewModel.postDeleteDrugResponse.value?.status == Status.ERROR }
        }
        ShadowLooper.idleMainLooper()
        assertNull(activity.supportFragmentManager.findFragmentByTag("loading"))
    }

    @Test
    fun aDeletedDrugTemplateIsGone() {
        val activity = Robolectric.buildActivity(ShowDrugTemplateActivity::class.java).setup().get()
        val list = listOn<ShowDrugTemplateChildFragment>(activity, 1, "奥美拉唑肠溶胶囊")

        rowWith(list, "奥美拉唑肠溶胶囊").findViewById<View>(R.id.delete).performClick()
        confirmYesOrNo(activity)

        // Lays the window out again on each check, so the rebound rows no longer show the deleted
        // drug.
        waitUntil("the drug template gone") { layOut(list.rootView); "奥美拉唑肠溶胶囊" !in texts(list) }
        // The backend must no longer list that drug's code.
        assertFalse("100107" in backendDrugTemplates())
    }
}
