/*
 * Drives HomeActivity and SettingActivity under Robolectric against TestBackend's server. It
 * checks that the homepage and mine tabs show what the backend's state holds, that their rows and
 * buttons start the expected activities, and that settings dials customer service and signs out.
 * Each test signs in and grants overlay and battery-optimization permissions on the shadows first.
 * Afterwards ImStandIn and JPushStandIn are reset. Expected values are read from stateSnapshot
 * through HomeTestSupport when each check runs, so the assertions follow whatever data the backend
 * holds instead of fixed numbers.
 */
package com.vellalor.doctorplus.ui.home

import android.content.Context
import android.os.PowerManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.testing.TestBackend.signIn
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import org.robolectric.RuntimeEnvironment
import cn.jpush.android.standin.JPushStandIn
import com.google.android.material.tabs.TabLayout
import com.tencent.imsdk.standin.ImStandIn
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseApplication
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.ui.home.HomeTestSupport.doctor
import com.vellalor.doctorplus.ui.home.HomeTestSupport.records
import com.vellalor.doctorplus.ui.home.homepage.HomepageFragment
import com.vellalor.doctorplus.ui.home.homepage.achievements.AchievementsActivity
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.DoctorarticleActivity
import com.vellalor.doctorplus.ui.home.mine.MineFragment
import com.vellalor.doctorplus.ui.home.mine.feedback.FeedbackActivity
import com.vellalor.doctorplus.ui.home.mine.setting.SettingActivity
import com.vellalor.doctorplus.ui.login.LoginActivity
import com.vellalor.doctorplus.ui.tactic.detail.TacticDetailActivity
import com.vellalor.doctorplus.ui.web.ShowwebActivity
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings

/** The homepage and mine tabs inside the home screen, and the settings they lead to. */
@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {
    /**
     * The cast requires Robolectric's application to be a BaseApplication; the instance is used
     * for the power service and for JPushStandIn state.
     */
    private val app = RuntimeEnvironment.getApplication() as BaseApplication

    @Before
    fun setUp() {
        // Both permissions are set on the shadows before home() builds an activity, so they are
        // already in place when its lifecycle runs.
        signIn()
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).setIgnoringBatteryOptimizations(app.packageName, true)
    }

    @After
    fun tearDown() {
        // JUnit runs this after every test, failing ones included, so ImStandIn and JPushStandIn
        // state from one test cannot reach the next.
        ImStandIn.reset()
        JPushStandIn.reset()
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views exist
     * when a test reads them.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * Only rows attached as children count, not the adapter's item count, so the result depends on
     * layout and on how many rows fit.
     */
    private fun rows(home: HomeActivity, id: Int): List<View> {
        val list = home.findViewById<RecyclerView>(id)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun homepageShowsTheDoctorModulesAchievementsAndTactics() {
        val home = home()
        waitUntil("doctor") { home.findViewById<TextView>(R.id.doctor_name).text.toString() == doctor().get("name").asString }
        // Only module records whose enable is 1 become rows; for example, three records with
        // enable 1, 0, 1 expect two rows.
        waitUntil("modules") { rows(home, R.id.consultation_recyclerview).size == records("modules").count { it.get("enable").asInt == 1 } }
        waitUntil("tactics") { rows(home, R.id.tactics_recyclerview).size == records("tactics").size }
        waitUntil("visits") { home.findViewById<TextView>(R.id.visit_count).text.toString() == doctor().get("visitCount").asString }
    }

    @Test
    fun theLastTacticsPageIsNotFollowedByAnother() {
        val home = home()
        waitUntil("tactics") { rows(home, R.id.tactics_recyclerview).size == records("tactics").size }
        // Draining the main looper lets anything posted after the tactics arrived run before the
        // page number is read.
        ShadowLooper.idleMainLooper()
        val homepage = home.supportFragmentManager.fragments.filterIsInstance<HomepageFragment>().single()
        // The page number must still be 1, showing that no further page was requested after the
        // last one.
        assertEquals(1L, homepage.viewModel.fetchTacticsPageNum.value)
    }

    @Test
    fun homepageOpensItsScreens() {
        val home = home()
        // Both lists must have attached rows before anything can be clicked.
        waitUntil("modules") { rows(home, R.id.consultation_recyclerview).isNotEmpty() && rows(home, R.id.tactics_recyclerview).isNotEmpty() }

        // The module row is found by its shown name 我的文章, not by position, so reordering the
        // modules does not break the test.
        rows(home, R.id.consultation_recyclerview).first { it.findViewById<TextView>(R.id.module_name).text == "我的文章" }.performClick()
        // nextStartedActivity removes the intent it returns, so each assertion sees only the
        // intent from the click just before it.
        assertEquals(DoctorarticleActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.findViewById<View>(R.id.layout_achievements).performClick()
        assertEquals(AchievementsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        rows(home, R.id.tactics_recyclerview)[0].performClick()
        assertEquals(TacticDetailActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun mineShowsTheIncomeAndOpensItsScreens() {
        val home = home()
        // Tab index 2 is the mine tab; all_cash is read with ?. because findViewById returns null
        // while the view is absent.
        home.findViewById<TabLayout>(R.id.tablayout).getTabAt(2)!!.select()
        // Pay records of doctor 1001 are summed, with records whose isTui is 1 counted negative.
        // For example, getCash 100 plus a record of 30 with isTui 1 gives 70.0, shown as ￥70.00.
        val total = records("payRecords").filter { it.get("doctorId").asLong == 1001L }
            .sumOf { (if (it.get("isTui").asInt == 1) -1 else 1) * it.get("getCash").asDouble }
        waitUntil("income") { home.findViewById<TextView>(R.id.all_cash)?.text.toString() == String.format("￥%.2f", total) }

        home.findViewById<View>(R.id.layout_feedback).performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        val mine = home.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        // The about-us response must have data before the click, because the started intent's
        // KEY_URL_DATA is then compared with the backend's introduce value.
        waitUntil("about us") { mine.viewModel.aboutusResponse.value?.data != null }
        home.findViewById<View>(R.id.layout_about).performClick()
        val about = shadowOf(home).nextStartedActivity
        assertEquals(ShowwebActivity::class.java.name, about.component!!.className)
        assertEquals(TestBackend.server.stateSnapshot().get("introduce").asString, about.getStringExtra("KEY_URL_DATA"))
    }

    @Test
    fun settingsCallServiceAndSignOut() {
        // SettingActivity is built on its own, without a HomeActivity behind it.
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.layout_customer_service).performClick()
        // Only the intent's action is checked, not the number dialed.
        assertEquals(android.content.Intent.ACTION_DIAL, shadowOf(setting).nextStartedActivity.action)

        setting.findViewById<View>(R.id.logout).performClick()
        // Logout needs confirmation in the dialog tagged YesOrNoDialog; confirmDialog idles the
        // looper and presses its positive button.
        setting.confirmDialog("YesOrNoDialog")
        // peekNextStartedActivity leaves the intent queued, so it can be taken below and used to
        // launch LoginActivity.
        waitUntil("login") { shadowOf(setting).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        assertEquals("", NonCachedSharedPreferencesManager.token)

        // An alias is set first, so the null afterwards shows that launching LoginActivity cleared
        // it.
        JPushStandIn.stateOf(app).alias = "1001"
        Robolectric.buildActivity(LoginActivity::class.java, shadowOf(setting).nextStartedActivity).setup()
        assertEquals(null, JPushStandIn.alias(app))
    }
}
