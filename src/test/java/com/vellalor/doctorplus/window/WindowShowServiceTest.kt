/*
 * Builds WindowShowService with Robolectric, finds its floating view among the views the shadow
 * window manager holds, taps it and checks what that broadcasts or starts. The third test sets up
 * HomeActivity against the test backend and raises its accept prompt with a broadcast. The fourth
 * sends a push broadcast and checks the notification and player it leads to.
 * BaseApplication.userCancelVideoOrderId is static, so it is cleared after each test.
 */
package com.vellalor.doctorplus.window

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseApplication
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.home.HomeActivity
import com.vellalor.doctorplus.ui.videoinquiry.VideoTestSupport
import com.vellalor.doctorplus.ui.videoinquiry.advisory.VideoAdvisoryActivity
import com.vellalor.doctorplus.ui.videoinquiry.detail.VideoinquiryDetailActivity
import cn.jpush.android.standin.JPushStandIn
import com.vellalor.doctorplus.util.DateTimeUtil
import com.vellalor.doctorplus.widget.VideoAcceptDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

/**
 * The incoming-call prompt: WindowShowService's awaiting and calling windows, and
 * VideoAcceptDialog as HomeActivity shows it for an order of the backend stand-in, and the
 * ringing of a video call's push.
 */
@RunWith(RobolectricTestRunner::class)
class WindowShowServiceTest {
    /**
     * Its shadow records the broadcasts and started activities that the tests assert on.
     */
    private val app: android.app.Application = RuntimeEnvironment.getApplication()

    @After
    fun clearCancelled() {
        // The third test clears this set itself, but only after its first assertion passes, so the
        // clear here keeps a leftover cancelled id out of later tests.
        BaseApplication.userCancelVideoOrderId.clear()
    }

    /**
     * Gives null once the service has removed its view, which the click tests check after each
     * tap.
     */
    private fun overlayOf(service: WindowShowService): View? =
        org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE)).views
            .firstOrNull { it.findViewById<View>(R.id.type_text) != null }

    @Test
    fun theAwaitingWindowCallsTheVideoPromptWhenTapped() {
        // An Intent with no extras; the assertions below expect this to give the awaiting window,
        // with the timer hidden.
        val service = Robolectric.buildService(WindowShowService::class.java, Intent()).create().startCommand(0, 1).get()
        val overlay = overlayOf(service)!!
        assertEquals("待接诊", overlay.findViewById<TextView>(R.id.type_text).text.toString())
        assertEquals(View.INVISIBLE, overlay.findViewById<View>(R.id.time_text).visibility)

        overlay.performClick()

        // This is the same action the third test sends by hand to raise HomeActivity's prompt.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "android.intent.action.dsldoctor.ACTION_SHOW_VIDEO_DIALOG" })
        assertEquals(null, overlayOf(service))
    }

    @Test
    fun theCallingWindowTimesTheCallAndReturnsToIt() {
        // The timing value is taken as milliseconds: 65,000 back gives 65 s, that is 00:01:05, and
        // the wait below accepts 00:01:00 to 00:01:09 to allow for ticks.
        val intent = Intent().putExtra(WindowShowService.KEY_WINDOW_TYPE, WindowShowService.TYPE_CALLING)
            .putExtra(WindowShowService.KEY_TIMING_SECONDS, DateTimeUtil.getUnixTime() - 65_000)
            .putExtra(WindowShowService.KEY_ORDERID, 880004L)
            .putExtra(WindowShowService.KEY_ROOMID, 380004)
        val service = Robolectric.buildService(WindowShowService::class.java, intent).create().startCommand(0, 1).get()
        val overlay = overlayOf(service)!!
        assertEquals("接诊中", overlay.findViewById<TextView>(R.id.type_text).text.toString())
        val time = overlay.findViewById<TextView>(R.id.time_text)
        // Polls rather than checking once, so the test does not depend on when the first tick
        // lands.
        waitUntil("the timer") { time.text.startsWith("00:01:0") }

        overlay.performClick()

        val call = shadowOf(app).nextStartedActivity
        assertEquals(VideoAdvisoryActivity::class.java.name, call.component!!.className)
        assertEquals(880004L, call.getLongExtra("KEY_ORDER_ID", 0))
        assertEquals("380004", call.getStringExtra("KEY_ROOM_ID"))
        assertEquals(null, overlayOf(service))
    }

    @Test
    fun theAcceptPromptOnHomeRefusesACancelledOrderAndAcceptsAWaitingOne() {
        TestBackend.signIn()
        // Both are set before setup() so HomeActivity's creation already sees them granted.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as android.os.PowerManager).setIgnoringBatteryOptimizations(app.packageName, true)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val id = TestBackend.server.newWaitingOrder(1001, 2002, 2)
        // The prompt is expected to show and accept this order, not one it picks itself.
        BaseApplication.windowOrderId = id

        // Broadcasts, waits until the dialog fragment tagged "VideoAcceptDialog" is showing, and
        // returns its decor view so its buttons can be tapped.
        fun prompt(): View {
            app.sendBroadcast(Intent("android.intent.action.dsldoctor.ACTION_SHOW_VIDEO_DIALOG"))
            waitUntil("the prompt") { (home.supportFragmentManager.findFragmentByTag("VideoAcceptDialog") as VideoAcceptDialog?)?.dialog?.isShowing == true }
            return (home.supportFragmentManager.findFragmentByTag("VideoAcceptDialog") as VideoAcceptDialog).dialog!!.window!!.decorView
        }

        // With the id marked cancelled, tapping accept must only toast and start no call; the set
        // is cleared before the second prompt so that one goes through.
        BaseApplication.userCancelVideoOrderId.add(id.toString())
        prompt().findViewById<View>(R.id.positive).performClick()
        assertEquals("该订单已取消.", ShadowToast.getTextOfLatestToast())
        BaseApplication.userCancelVideoOrderId.clear()

        val view = prompt()
        assertEquals("刘洋", view.findViewById<TextView>(R.id.name).text.toString())
        view.findViewById<View>(R.id.positive).performClick()
        // Peeks so the intent stays queued for nextStartedActivity on the next line.
        waitUntil("the call") { shadowOf(home).peekNextStartedActivity()?.component?.className == VideoAdvisoryActivity::class.java.name }
        val call = shadowOf(home).nextStartedActivity
        assertEquals(id, call.getLongExtra("KEY_ORDER_ID", 0))
        assertEquals(VideoTestSupport.order(id).get("roomId").asString, call.getStringExtra("KEY_ROOM_ID"))
        // The accept is expected to have moved the backend order to status 1 by the time the call
        // starts.
        assertEquals(1, VideoTestSupport.order(id).get("status").asInt)
    }

    @Test
    fun aVideoCallPushRingsAndItsNotificationOpensTheOrder() {
        val players = mutableListOf<android.media.MediaPlayer>()
        // Every data source reports 1000 ms long with no preparation delay, so a player can
        // prepare and start at once; the listener collects each player created.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }

        // The orderId arrives as the string "880001" in the extras, but the detail intent must
        // carry it as the long 880001.
        app.sendBroadcast(JPushStandIn.notificationIntent(7, "视频问诊", "有患者发起视频问诊", "{\"type\":\"doctorCall\",\"orderId\":\"880001\"}"))
        // Runs the receiver's queued work, so the notification and the player exist before the
        // checks.
        shadowOf(app.mainLooper).idle()

        // single() fails on zero or several, so exactly one notification and, below, exactly one
        // player must result.
        val notice = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.single()
        val open = shadowOf(notice.contentIntent).savedIntent
        assertEquals(VideoinquiryDetailActivity::class.java.name, open.component!!.className)
        assertEquals(880001L, open.getLongExtra("KEY_ORDER_ID", 0))
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.single()).state)
    }
}
