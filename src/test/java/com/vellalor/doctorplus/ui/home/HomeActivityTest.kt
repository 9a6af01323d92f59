/*
 * Tests HomeActivity, the three-tab shell, with the backend, IM and push layers driven from the
 * test. setUp signs in, clears BaseApplication.bindJpush and grants the overlay permission and the
 * battery-optimization exemption; the last test takes the overlay permission back to see it
 * requested. Most tests build the home with home(), then poll with waitUntil until the backend
 * record read through doctor() or records(), the view model's LiveData or a started intent shows
 * the effect, and only then assert. tearDown removes the notice sink and resets ImStandIn and
 * JPushStandIn.
 */
package com.vellalor.doctorplus.ui.home

import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.testing.TestBackend.signIn
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import cn.jpush.android.standin.JPushStandIn
import com.google.android.material.tabs.TabLayout
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.standin.ImStandIn
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseApplication
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.ui.home.HomeTestSupport.doctor
import com.vellalor.doctorplus.ui.home.HomeTestSupport.records
import com.vellalor.doctorplus.ui.login.LoginActivity
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import com.vellalor.doctorplus.window.WindowShowService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings

/** The tab shell: tabs, the online switch, the update check, IM, notices, pushes, being kicked out. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    /**
     * The application as BaseApplication, whose companion fields the tests set and read.
     */
    private val app = RuntimeEnvironment.getApplication() as BaseApplication

    @Before
    fun setUp() {
        signIn()
        BaseApplication.bindJpush = false
        ShadowSettings.setCanDrawOverlays(true)
        // Marks the app as exempt from battery optimizations in the shadow PowerManager.
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).setIgnoringBatteryOptimizations(app.packageName, true)
    }

    @After
    fun tearDown() {
        TestBackend.server.setNoticeSink(null)
        ImStandIn.reset()
        JPushStandIn.reset()
    }

    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * The resource id the switch's drawable was created from, compared with icon_online and
     * icon_offline.
     */
    private fun switchIcon(home: HomeActivity) = shadowOf(home.findViewById<ImageView>(R.id.switch_line).drawable).createdFromResId

    /**
     * IM sign-in counts as done once TIMManager's logged-in user equals imUserId in the doctor's
     * backend record.
     */
    private fun waitSignedInToIm() = waitUntil("IM sign-in") { TIMManager.getInstance().loginUser == doctor().get("imUserId").asString }

    /** The number on the homepage's consultation module. */
    private fun consultationBadge(home: HomeActivity): String {
        val list = home.findViewById<RecyclerView>(R.id.consultation_recyclerview)
        // first throws until the consultation module's row is laid out, which is why callers wrap
        // this in runCatching while they wait.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.module_name).text == "问诊中心" }
        return row.findViewById<TextView>(R.id.modult_count).text.toString()
    }

    /**
     * Backend orders for doctor 1001 with status 0, the number the badge is compared with.
     */
    private fun waitingOrders() = records("orders").count { it.get("doctorId").asLong == 1001L && it.get("status").asInt == 0 }

    @Test
    fun tabsSwitchPagesAndTheTitleBar() {
        val home = home()
        val tabs = home.findViewById<TabLayout>(R.id.tablayout)
        assertEquals(3, tabs.tabCount)
        assertEquals("我的患者", tabs.getTabAt(1)!!.customView!!.findViewById<TextView>(R.id.item_base_sliding_tab_txt).text)

        tabs.getTabAt(2)!!.select()
        assertEquals(2, home.findViewById<ViewPager>(R.id.viewpager).currentItem)
        // Selecting tab 2 moves the pager, retitles the bar and hides the online switch layout.
        assertEquals("我的", home.findViewById<TextView>(R.id.actionbar_title).text)
        assertEquals(View.INVISIBLE, home.findViewById<LinearLayout>(R.id.layout_switch_line).visibility)
    }

    @Test
    fun switchGoesOfflineAfterTheTipAndOnlineAtOnce() {
        val home = home()
        // The online call made at startup must succeed first, so the switch starts from online.
        waitUntil("online") { home.mViewModel.postSetOnline.value?.status == Status.SUCCESS }

        home.findViewById<ImageView>(R.id.switch_line).performClick()
        // Going offline needs the YesOrNoDialog confirmed; after that acceptFlag must become 0 and
        // the icon must switch.
        home.confirmDialog("YesOrNoDialog")
        waitUntil("offline") { doctor().get("acceptFlag").asInt == 0 && switchIcon(home) == R.mipmap.icon_offline }

        // Going online again has no dialog step, yet acceptFlag must turn back to 1.
        home.findViewById<ImageView>(R.id.switch_line).performClick()
        waitUntil("online again") { doctor().get("acceptFlag").asInt == 1 && switchIcon(home) == R.mipmap.icon_online }
    }

    @Test
    fun theNewVersionIsOfferedAndItsDownloadOpensTheInstaller() {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = home()
        waitUntil("update dialog") { home.supportFragmentManager.findFragmentByTag("ShowUpdateDialog") != null }
        home.confirmDialog("ShowUpdateDialog")

        // The installer intent is only peeked while waiting, then taken with nextStartedActivity.
        waitUntil("installer") { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The package is handed to the installer through the app's fileprovider authority.
        assertEquals("com.vellalor.doctorplus.fileprovider", install.data!!.authority)
    }

    @Test
    fun anOlderVersionOnTheServerIsNotOffered() {
        // The installed version is set to 1.10.0, so the version on the server counts as older.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.10.0"
        val home = home()
        waitUntil("update info") { home.mViewModel.updateinfoResponse.value?.status == Status.SUCCESS }
        // Idling the looper lets any pending dialog transaction run before the absence is
        // asserted.
        ShadowLooper.idleMainLooper()
        assertNull(home.supportFragmentManager.findFragmentByTag("ShowUpdateDialog"))
    }

    @Test
    fun signsInToImWithTheIssuedSig() {
        home()
        waitSignedInToIm()
        waitUntil("connected") { BaseApplication.imConnected }
    }

    @Test
    fun administratorNoticesRefreshTheCountAndOpenTheFloatingWindow() {
        // Server notices are delivered through IM as custom messages from the sender the server
        // gives.
        TestBackend.server.setNoticeSink { from, json -> ImStandIn.deliver(from, ImStandIn.customMessage(json)) }
        val home = home()
        waitSignedInToIm()
        waitUntil("badge") { runCatching { consultationBadge(home) }.isSuccess }

        // A video order (type 2) for doctor 1001 and patient 2001; its notice must start
        // WindowShowService and set windowOrderId to this order.
        val orderId = TestBackend.server.newWaitingOrder(1001, 2001, 2)
        waitUntil("window service") { shadowOf(app).peekNextStartedService()?.component?.className == WindowShowService::class.java.name }
        assertEquals(orderId, BaseApplication.windowOrderId)
        waitUntil("new count") { consultationBadge(home) == waitingOrders().toString() }
        // Cancelling the order takes it out of the waiting orders again.
        TestBackend.server.patientCancelOrder(orderId)
    }

    @Test
    fun aClosedHomeNoLongerHandlesNotices() {
        // The controller is kept so the same home can be destroyed once IM sign-in is done.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        waitSignedInToIm()
        controller.pause().stop().destroy()

        // A doctorCall notice for order 4242 after destroy; if the home still handled it,
        // windowOrderId would become 4242.
        ImStandIn.deliver("administrator", ImStandIn.customMessage("{\"type\":\"doctorCall\",\"orderId\":\"4242\",\"roomId\":4242}"))
        ShadowLooper.idleMainLooper()
        assertNotEquals(4242L, BaseApplication.windowOrderId)
    }

    @Test
    fun refreshBroadcastsReloadTheCountAndTheOnlineState() {
        val home = home()
        waitUntil("online") { home.mViewModel.postSetOnline.value?.status == Status.SUCCESS }
        waitUntil("badge") { runCatching { consultationBadge(home) }.isSuccess }
        val orderId = TestBackend.server.newWaitingOrder(1001, 2002, 1)
        // No notice sink is set, so the badge picks up the new order through this broadcast's
        // reload.
        home.sendBroadcast(Intent("android.intent.action.dsldoctor.ACTION_REFRESH_INQUIRY_COUNT"))
        waitUntil("new count") { consultationBadge(home) == waitingOrders().toString() }
        TestBackend.server.patientCancelOrder(orderId)

        // Offline is set directly in the backend, so the icon can change only through the
        // ACTION_REFRESH_ONLINE broadcast.
        assertEquals(Status.SUCCESS, TestBackend.await(HomeRepository().postSetOnline(false)).status)
        home.sendBroadcast(Intent("android.intent.action.dsldoctor.ACTION_REFRESH_ONLINE"))
        waitUntil("offline icon") { switchIcon(home) == R.mipmap.icon_offline }
    }

    @Test
    fun pushesReachTheHomeAndTheAliasIsTheDoctor() {
        val home = home()
        // The push alias is the doctor id 1001 as text.
        waitUntil("alias bound") { JPushStandIn.alias(app) == "1001" }
        waitUntil("online") { home.mViewModel.postSetOnline.value?.status == Status.SUCCESS }

        assertEquals(Status.SUCCESS, TestBackend.await(HomeRepository().postSetOnline(false)).status)
        // An empty custom message goes first, and the acceptChange message after it must still
        // turn the icon offline.
        app.sendBroadcast(JPushStandIn.customMessageIntent(""))
        app.sendBroadcast(JPushStandIn.customMessageIntent("{\"type\":\"acceptChange\"}"))
        waitUntil("offline icon") { switchIcon(home) == R.mipmap.icon_offline }
    }

    @Test
    fun beingForcedOfflineLeadsBackToLogin() {
        val home = home()
        waitSignedInToIm()
        ImStandIn.forceOffline()
        waitUntil("login") { shadowOf(home).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        // The login intent must clear the task, and the stored token must be emptied.
        assertTrue(shadowOf(home).nextStartedActivity.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("", NonCachedSharedPreferencesManager.token)
    }

    @Test
    fun withoutTheOverlayPermissionItIsAskedFor() {
        // Revoked before the home is built; the home asks through a YesOrNoDialog and, once it is
        // confirmed, opens the overlay settings for a result.
        ShadowSettings.setCanDrawOverlays(false)
        val home = home()
        home.confirmDialog("YesOrNoDialog")
        val asked = shadowOf(home).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.action)
    }
}
