/*
 * Hosts MyPatientFragment in a bare AppCompatActivity and checks its two pager pages against the
 * backend's data. The 过往就诊人 page lists patients nested under foldable group rows, and the 粉丝 page
 * lists fans. Clicking a row starts the matching detail activity. pageList switches the pager and
 * waits until the shown page's RecyclerView contains an expected text, laying out the window on
 * every check so rows get bound. One test detaches and reattaches the fragment to check that its
 * pages come back.
 */
package com.vellalor.doctorplus.ui.home.history

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.home.history.PatientsTestSupport.layOut
import com.vellalor.doctorplus.ui.home.history.PatientsTestSupport.rowWith
import com.vellalor.doctorplus.ui.home.history.PatientsTestSupport.texts
import com.vellalor.doctorplus.ui.home.history.bean.MyPatientBean
import com.vellalor.doctorplus.ui.home.history.fans.FansFragment
import com.vellalor.doctorplus.ui.home.history.fans.detail.FansDetailActivity
import com.vellalor.doctorplus.ui.home.history.manage.GroupManageActivity
import com.vellalor.doctorplus.ui.home.history.patient.detail.PatientDetailActivity
import com.vellalor.doctorplus.ui.template.TemplateTestSupport.findList
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * MyPatientFragment, the home screen's patients tab: its "过往就诊人" page (HistoryFragment, the
 * patients by group) and its "粉丝" page (FansFragment), each row opening its details.
 */
@RunWith(RobolectricTestRunner::class)
class MyPatientFragmentTest {

    /**
     * A plain AppCompatActivity, so the window holds only MyPatientFragment's views.
     */
    private lateinit var host: AppCompatActivity

    @Before
    fun open() {
        TestBackend.signIn()
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow adds the fragment synchronously, so its views exist when setup finishes.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MyPatientFragment.onNewInstance()).commitNow()
    }

    /** The list of the page shown at [index] in the tab's pager, once it shows [text]. */
    private fun pageList(index: Int, text: String): RecyclerView {
        val pager = host.findViewById<ViewPager>(R.id.my_patient_viewpager)
        // The page's fragment may only appear later, so the page list is looked up inside the wait
        // rather than here.
        pager.currentItem = index
        var list: RecyclerView? = null
        waitUntil(text) {
            // Layout is redone on every check, because rows are bound only when laid out.
            layOut(host.window.decorView)
            val tab = host.supportFragmentManager.fragments.single { it is MyPatientFragment }
            // Page fragments may sit in the activity's manager or in the tab's child manager, so
            // both are searched. The first resumed fragment whose view is a direct child of the
            // pager is taken as the page.
            list = (host.supportFragmentManager.fragments + tab.childFragmentManager.fragments)
                .firstOrNull { it.isResumed && it !is MyPatientFragment && it.view?.parent === pager }?.view
                ?.let { findList(it as android.view.ViewGroup) }
            // A found list is not enough: its rows must also contain the expected text before it
            // is returned.
            list != null && text in texts(list!!)
        }
        return list!!
    }

    @Test
    fun theHistoryPageListsPatientsByGroupAndAPatientOpensTheirDetails() {
        val pager = host.findViewById<ViewPager>(R.id.my_patient_viewpager)
        // Titles come from the pager adapter in page order 0, then 1.
        assertEquals(listOf("过往就诊人", "粉丝"), (0..1).map { pager.adapter!!.getPageTitle(it) })
        val groups = pageList(0, "张伟")
        val group = rowWith(groups, "高血压患者")

        // Patients are nested: each group row holds its own patient_history_item_recyclerview,
        // which is searched for 张伟.
        rowWith(group.findViewById(R.id.patient_history_item_recyclerview), "张伟").performClick()
        val detail = shadowOf(host).nextStartedActivity
        assertEquals(PatientDetailActivity::class.java.name, detail.component!!.className)
        // The MyPatientBean passed under KEY_BEAN must carry id 2001.
        assertEquals(2001L, detail.getParcelableExtra<MyPatientBean>(PatientDetailActivity.KEY_BEAN)!!.id)

        group.findViewById<View>(R.id.layout_extend).performClick()
        // The group row is looked up again after each layout, since the row view may have been
        // rebound after folding.
        waitUntil("the group folded") { layOut(groups.rootView); rowWith(groups, "高血压患者").findViewById<View>(R.id.patient_history_item_recyclerview).visibility == View.GONE }
        host.findViewById<View>(R.id.group_manage).performClick()
        assertEquals(GroupManageActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun thePagesComeBackWhenTheTabIsShownAgain() {
        pageList(0, "张伟")
        val tab = host.supportFragmentManager.fragments.single { it is MyPatientFragment }
        // Detaching and reattaching destroys and recreates the fragment's view, so the pages must
        // be rebuilt; the fans page must then still load.
        host.supportFragmentManager.beginTransaction().detach(tab).commitNow()
        host.supportFragmentManager.beginTransaction().attach(tab).commitNow()

        rowWith(pageList(1, "健康达人"), "健康达人")
    }

    @Test
    fun theFansPageListsFansAndAFanOpensTheirDetails() {
        rowWith(pageList(1, "健康达人"), "健康达人").performClick()

        val opened = shadowOf(host).nextStartedActivity
        assertEquals(FansDetailActivity::class.java.name, opened.component!!.className)
        // FansDetailActivity is launched with the exact intent the row click produced, so it shows
        // the fan the list passed.
        val detail = Robolectric.buildActivity(FansDetailActivity::class.java, opened).setup().get()
        // The nickname and the phone shown as 136****1234 are compared together as a pair.
        assertEquals("健康达人" to "136****1234",
            detail.findViewById<android.widget.TextView>(R.id.nickname).text.toString() to detail.findViewById<android.widget.TextView>(R.id.phone).text.toString())
    }
}
