/*
 * Drives TemplateActivity under Robolectric the way the prescribing screens launch it, then checks
 * what it hands back to its caller. Each test builds the activity from an intent that carries the
 * Chinese flag, the store number and usually the order source. It switches the pager tab through
 * listOn, which waits until the expected row shows, and then clicks a row or a button. The test
 * then reads the next started activity, or the result code and intent, from the Robolectric
 * shadow. Child screens other than the prescription detail are never run: their results are fed
 * back with receiveResult, so only the activity's own result handling is exercised. signIn runs
 * before every test.
 */
package com.vellalor.doctorplus.ui.template

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.signIn
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.home.history.PatientsTestSupport.layOut
import com.vellalor.doctorplus.ui.template.TemplateTestSupport.listOn
import com.vellalor.doctorplus.ui.template.TemplateTestSupport.western
import com.vellalor.doctorplus.ui.home.history.PatientsTestSupport.rowWith
import com.vellalor.doctorplus.ui.home.history.PatientsTestSupport.texts
import com.vellalor.doctorplus.ui.home.mine.template.drug.fragment.ShowDrugTemplateChildRepository
import com.vellalor.doctorplus.ui.home.mine.template.drug.fragment.bean.AddDrugTemplateRequestBean
import com.vellalor.doctorplus.ui.prescription.data.ChineseMedicine
import com.vellalor.doctorplus.ui.prescription.data.WesternMedicine
import com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.AddWesternMedicineActivity
import com.vellalor.doctorplus.ui.prescription.makeprescription.searchchinesemedicine.SearchChineseMedicineActivity
import com.vellalor.doctorplus.ui.prescription.makeprescription.searchwesternmedicine.SearchWesternMedicineActivity
import com.vellalor.doctorplus.ui.template.drug.DrugTemplateFragment
import com.vellalor.doctorplus.ui.template.rx.RxTemplateFragment
import com.vellalor.doctorplus.ui.template.rxdetail.RxTemplateDetailActivity
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateGoodBean
import com.vellalor.doctorplus.ui.template.special.SpecialTemplateFragment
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

/**
 * TemplateActivity as the prescribing screens open it: a drug template, a prescription template
 * (straight from the list or from its detail) or a searched medicine goes back to the caller
 * under the keys the caller reads.
 */
@RunWith(RobolectricTestRunner::class)
class TemplateActivityTest {

    /**
     * Store number sent as KEY_STORE_NO. The usage and search tests assert that the same value
     * reaches the screens the activity starts, so launch and assertions must use this one field.
     */
    private val storeNo = "1001012048"

    /**
     * Signs in against the test backend before each test, so every page starts from a signed-in
     * session.
     */
    @Before
    fun signedIn() = signIn()

    /** Opened as WestAdvisoryMakeActivity / ChineseAdvisoryMakeActivity open it. */
    private fun open(chinese: Boolean, continueChinese: Boolean = false): TemplateActivity {
        // Order source is the string "0" here. The page-count test near the end builds the same
        // intent without it.
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), TemplateActivity::class.java)
            .putExtra("KEY_IS_CHINESE", chinese).putExtra("KEY_STORE_NO", storeNo).putExtra("KEY_ORDERSOURCE", "0")
        // The extra is added only when requested, so the other tests run with the key absent
        // rather than set to false.
        if (continueChinese) intent.putExtra("KEY_CONTINUE_CHINESE", true)
        // setup() runs create, start, post-create, resume and visible, so the pager and its first
        // fragments exist when the test looks for them.
        return Robolectric.buildActivity(TemplateActivity::class.java, intent).setup().get()
    }

    @Test
    fun aWesternDrugTemplateGetsItsUsageThenGoesBackToTheCaller() {
        val activity = open(chinese = false)
        // Tab 0 holds the drug templates. listOn waits until the row text shows before the click,
        // because the list fills from the backend after setup.
        rowWith(listOn<DrugTemplateFragment>(activity, 0, "硝苯地平控释片"), "硝苯地平控释片").performClick()

        // A western drug template is not returned at once: the activity first starts
        // AddWesternMedicineActivity for a result, passing the clicked medicine and the store
        // number.
        val usage = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AddWesternMedicineActivity::class.java.name, usage.intent.component!!.className)
        // Item 100101 is the code of the clicked row, so the row's own medicine is forwarded to
        // the usage screen.
        assertEquals("100101", usage.intent.getParcelableExtra<WesternMedicine>("KEY_MEDICINE_DATA")!!.item)
        assertEquals(storeNo, usage.intent.getStringExtra("KEY_STORE_NO"))

        // Feeds back the usage screen's answer. The activity must then finish with RESULT_OK and
        // pass the same KEY_RESULT_MEDICINE_DATA parcel on to its caller.
        shadowOf(activity).receiveResult(usage.intent, Activity.RESULT_OK, Intent().putExtra("KEY_RESULT_MEDICINE_DATA", western("100101", "硝苯地平控释片")))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("100101", shadowOf(activity).resultIntent.getParcelableExtra<WesternMedicine>("KEY_RESULT_MEDICINE_DATA")!!.item)
    }

    @Test
    fun aChineseDrugTemplateGoesBackUnderTheChineseKey() {
        // Adds herb 200103 to the doctor's drug templates and waits for the request, so the
        // Chinese list has this row to click.
        TestBackend.await(ShowDrugTemplateChildRepository().postAddDrugTemplate(AddDrugTemplateRequestBean("200103", "1")))
        val activity = open(chinese = true)
        rowWith(listOn<DrugTemplateFragment>(activity, 0, "党参"), "党参").performClick()

        // There is no usage step on the Chinese path: the click alone finishes the activity, with
        // the herb under TemplateActivity.KEY_RESULT_CHINESE_DRUG.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val drug = shadowOf(activity).resultIntent.getParcelableExtra<ChineseMedicine>(TemplateActivity.KEY_RESULT_CHINESE_DRUG)!!
        // Comparing pairs checks id and name in one assertion, and both values appear on failure.
        assertEquals("200103" to "党参", drug.goodsId to drug.goodsName)
    }

    @Test
    fun aPrescriptionTemplateUsedFromTheListGoesBackWhole() {
        val activity = open(chinese = false)
        // Tab 1 holds the prescription templates. On each row, select_rx uses the template
        // directly and check_rx opens its detail.
        rowWith(listOn<RxTemplateFragment>(activity, 1, "高血压基础方"), "高血压基础方").findViewById<View>(R.id.select_rx).performClick()

        // The finish is awaited rather than checked right after the click, because using a
        // template involves a request before anything is returned.
        waitUntil("the template handed back") { activity.isFinishing }
        // A whole template comes back with RESULT_FIRST_USER, while single medicines in the other
        // tests come back with RESULT_OK.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).resultCode)
        val goods = shadowOf(activity).resultIntent.getParcelableArrayListExtra<RxTemplateGoodBean>("KEY_RESULT_LIST_BEAN")!!
        // Codes are compared as an ordered list: 100101, then 100103.
        assertEquals(listOf("100101", "100103"), goods.map { it.code })
    }

    @Test
    fun aPrescriptionTemplateUsedFromItsDetailGoesBackWhole() {
        val activity = open(chinese = false)
        rowWith(listOn<RxTemplateFragment>(activity, 1, "高血压基础方"), "高血压基础方").findViewById<View>(R.id.check_rx).performClick()

        val check = shadowOf(activity).nextStartedActivityForResult
        // The detail screen is built from the exact intent the list activity started, so it loads
        // the template the row asked for.
        val detail = Robolectric.buildActivity(RxTemplateDetailActivity::class.java, check.intent).setup().get()
        // Lays the window out on every poll so that newly bound rows are measured and visible to
        // texts.
        waitUntil("the template's medicines") { layOut(detail.window.decorView); "阿司匹林肠溶片" in texts(detail.window.decorView) }
        detail.findViewById<View>(R.id.use_rx).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)

        // The detail's own result intent is handed back unchanged. The list activity must then
        // turn it into RESULT_FIRST_USER with the goods under KEY_RESULT_LIST_BEAN.
        shadowOf(activity).receiveResult(check.intent, Activity.RESULT_OK, shadowOf(detail).resultIntent)
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).resultCode)
        val goods = shadowOf(activity).resultIntent.getParcelableArrayListExtra<RxTemplateGoodBean>("KEY_RESULT_LIST_BEAN")!!
        assertEquals(listOf("100101", "100103"), goods.map { it.code })
    }

    @Test
    fun theSpecialDrugsTabComesFirstWithTheSpecialDrugs() {
        val activity = open(chinese = false)
        // Page titles are read from the pager adapter for positions 0 to 2, which fixes the tab
        // order that the indexes in the other tests rely on.
        assertEquals(listOf("常用药物", "常用处方", "特殊药物"), (0..2).map { activity.findViewById<ViewPager>(R.id.viewpager).adapter!!.getPageTitle(it) })
        val list = listOn<SpecialTemplateFragment>(activity, 2, "非布司他片")

        // listOn set the pager to tab 2. The pager must still be there once the list has loaded.
        assertEquals(2, activity.findViewById<ViewPager>(R.id.viewpager).currentItem)
        // The special list holds one drug and lacks another, so this is a filtered list and not
        // the general one.
        assertTrue("奥美拉唑肠溶胶囊" in texts(list) && "阿司匹林肠溶片" !in texts(list))
    }

    @Test
    fun aSearchedWesternMedicineGoesBackToTheCaller() {
        val activity = open(chinese = false)
        // The search row starts SearchWesternMedicineActivity for a result, passing the store
        // number.
        activity.findViewById<View>(R.id.layout_search_medicine).performClick()

        val search = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SearchWesternMedicineActivity::class.java.name, search.intent.component!!.className)
        assertEquals(storeNo, search.intent.getStringExtra("KEY_STORE_NO"))
        // A searched western medicine goes back with RESULT_OK and no usage step, unlike a western
        // drug template.
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("KEY_RESULT_MEDICINE_DATA", western("100108", "布洛芬缓释胶囊")))

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("100108", shadowOf(activity).resultIntent.getParcelableExtra<WesternMedicine>("KEY_RESULT_MEDICINE_DATA")!!.item)
    }

    @Test
    fun continuingAChinesePrescriptionOpensTheSearchAndPassesItsHerbOn() {
        // With KEY_CONTINUE_CHINESE set, the activity starts the Chinese search during setup, so
        // no click comes before the next started activity is read.
        val activity = open(chinese = true, continueChinese = true)

        val search = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SearchChineseMedicineActivity::class.java.name, search.intent.component!!.className)
        // Only goodsId of this herb is checked afterwards.
        val herb = ChineseMedicine("200108", "川芎", "Z200108", "饮片", "g", 0, null)
        // The search screen's answer is delivered under KEY_RESUEST_DRUG_DATA, spelled exactly so.
        // The activity must pass the herb on under KEY_RESULT_CHINESE_DRUG.
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("KEY_RESUEST_DRUG_DATA", herb))

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("200108", shadowOf(activity).resultIntent.getParcelableExtra<ChineseMedicine>(TemplateActivity.KEY_RESULT_CHINESE_DRUG)!!.goodsId)
    }

    /**
     * single() throws unless exactly one RxTemplateFragment is attached.
     */
    private fun rxPage(activity: TemplateActivity) = activity.supportFragmentManager.fragments.filterIsInstance<RxTemplateFragment>().single()

    @Test
    fun withoutAnOrderSourceTheOnlyPageOfPrescriptionTemplatesIsAskedForOnce() {
        // Same intent as open(), but without KEY_ORDERSOURCE.
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), TemplateActivity::class.java)
            .putExtra("KEY_IS_CHINESE", false).putExtra("KEY_STORE_NO", storeNo)
        val activity = Robolectric.buildActivity(TemplateActivity::class.java, intent).setup().get()
        // Waits for the first page of prescription templates to show.
        listOn<RxTemplateFragment>(activity, 1, "高血压基础方")
        // Time for a request of page 2 to be made and answered, were it made.
        repeat(100) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        // nextPageNum must still be 2 after the wait, which the test takes to mean that only page
        // 1 was requested.
        assertEquals(2, rxPage(activity).viewModel.nextPageNum)
    }

    @Test
    fun aTemplateThatCannotBeFetchedLeavesNoLoading() {
        val activity = open(chinese = false)
        // The row is found while the backend is still up.
        val row = rowWith(listOn<RxTemplateFragment>(activity, 1, "高血压基础方"), "高血压基础方")
        // While the block runs the backend is stopped, so the template request made by select_rx
        // fails.
        TestBackend.whileStopped {
            row.findViewById<View>(R.id.select_rx).performClick()
            // Waits until the page's view model reports Status.ERROR for the detail request.
            waitUntil("the failed template") { rxPage(activity).viewModel.rxTemplateDetailResponse.value?.status == Status.ERROR }
        }
        // Idles the main looper once more so any pending work posted by the failure runs before
        // the checks.
        ShadowLooper.idleMainLooper()
        // No fragment tagged "loading" may remain, and the activity stays open because nothing was
        // handed back.
        assertNull(activity.supportFragmentManager.findFragmentByTag("loading"))
        assertFalse(activity.isFinishing)
    }
}
