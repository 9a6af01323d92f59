package com.vellalor.doctorplus.ui.videoinquiry

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.tencent.imsdk.standin.ImStandIn
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.standin.TrtcStandIn
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseApplication
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.consultation.ConsultationTestSupport
import com.vellalor.doctorplus.ui.login.LoginActivity
import com.vellalor.doctorplus.ui.make.WestAdvisoryMakeActivity
import com.vellalor.doctorplus.ui.videoinquiry.VideoTestSupport.order
import com.vellalor.doctorplus.ui.videoinquiry.advisory.VideoAdvisoryActivity
import com.vellalor.doctorplus.ui.videoinquiry.advisory.service.FloatVideoWindowService
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import com.vellalor.doctorplus.widget.TRTCVideoViewLayout
import com.vellalor.doctorplus.window.WindowShowService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * VideoAdvisoryActivity: the call through the TRTC stand-in with the sig the backend issues, the
 * floating window, being forced offline, ending the call and prescribing.
 */
@RunWith(RobolectricTestRunner::class)
class VideoAdvisoryActivityTest {
    private val app: android.app.Application = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        TestBackend.signIn()
        // Set to "0" before every test so a value stored by an earlier test does not carry over.
        NonCachedSharedPreferencesManager.containChineseMedicine = "0"
    }

    @After
    fun resetStandIns() {
        // Clears the sink, which deliverNoticesThroughIm may have set in the second-call test.
        TestBackend.server.setNoticeSink(null)
        TrtcStandIn.reset()
        ImStandIn.reset()
        // Cleared so the next test does not start with the flag still set.
        BaseApplication.inVideoActivity = false
    }

    /** Accepts a new waiting video order of patient 2002 and enters its room, as the detail screen does. */
    private fun enterCall(): Pair<Long, ActivityController<VideoAdvisoryActivity>> {
        // Doctor 1001 and patient 2002, matching the doc_1001 and pat_2002 ids used in the
        // assertions.
        val id = TestBackend.server.newWaitingOrder(1001, 2002, 2)
        // Accepting the order through the repository, and waiting for it, gives the backend order
        // a roomId before the activity starts.
        val accepted = com.vellalor.doctorplus.ui.chatinquiry.detail.ChatinquiryDetailRepository()
            .postAcceptOrder(com.vellalor.doctorplus.ui.chatinquiry.detail.bean.OrderRequestBean(id.toString()))
        TestBackend.await(accepted)
        val intent = Intent(app, VideoAdvisoryActivity::class.java)
            .putExtra("KEY_ORDER_ID", id).putExtra("KEY_ROOM_ID", order(id).get("roomId").asString)
        val controller = Robolectric.buildActivity(VideoAdvisoryActivity::class.java, intent).setup()
        // Both must hold: TrtcStandIn is in the room, and the tip shows the text the screen uses
        // during a consultation.
        waitUntil("entering the room") { TrtcStandIn.isInRoom() && controller.get().findViewById<TextView>(R.id.tip).text.startsWith("问诊中") }
        return id to controller
    }

    private fun layout(activity: VideoAdvisoryActivity) = activity.findViewById<TRTCVideoViewLayout>(R.id.mVideoViewLayout)

    @Test
    fun theCallEntersTheRoomWithTheIssuedSigAndShowsThePatient() {
        val (id, controller) = enterCall()
        val activity = controller.get()
        val params = TrtcStandIn.lastEnterRoomParams()
        // The room is entered as doc_1001, with the backend's roomId parsed to an Int and the
        // backend's imSdkAppId.
        assertEquals("doc_1001", params.userId)
        assertEquals(order(id).get("roomId").asString.toInt(), params.roomId)
        assertEquals(TestBackend.server.stateSnapshot().get("imSdkAppId").asInt, params.sdkAppId)
        // The layout's first video view is the one handed to TrtcStandIn as the local preview.
        assertSame(layout(activity).getCloudVideoViewByIndex(0), TrtcStandIn.record().localPreviewView)
        assertEquals(View.VISIBLE, layout(activity).getCloudVideoViewByIndex(0).visibility)

        // Simulates the patient joining. The activity is expected to ask TrtcStandIn for
        // pat_2002's remote view.
        TrtcStandIn.remoteUserEnter("pat_2002")
        waitUntil("the patient's video") { TrtcStandIn.record().remoteViews.containsKey("pat_2002") }

        val patientView = TrtcStandIn.record().remoteViews["pat_2002"]!!
        // The expected id is pat_2002 with a trailing 0. The same value appears as otherViewUserId
        // here and later as KEY_SHOW_USER_ID.
        assertEquals("pat_20020", patientView.userId)
        assertEquals(View.VISIBLE, patientView.visibility)
        assertEquals("pat_20020", activity.otherViewUserId)
    }

    @Test
    fun prescribingMovesThePatientToTheFloatingWindowAndBack() {
        val (id, controller) = enterCall()
        val activity = controller.get()
        TrtcStandIn.remoteUserEnter("pat_2002")
        waitUntil("the patient's video") { TrtcStandIn.record().remoteViews.containsKey("pat_2002") }
        val patientVideo = TrtcStandIn.record().remoteViews["pat_2002"]!!.videoView

        // The screen opens prescribing only with the order's details loaded (fetched again on resume).
        waitUntil("the order's details") { activity.mViewModel.orderDetailResponse.value?.data != null }
        // The bottom button starts prescribing and the floating window together. Both are read
        // from the shadow below.
        activity.findViewById<View>(R.id.bottom_button).performClick()
        val make = shadowOf(activity).nextStartedActivity
        assertEquals(WestAdvisoryMakeActivity::class.java.name, make.component!!.className)
        assertEquals(id, make.getLongExtra("KEY_ORDER_ID", 0))
        // The floating window service receives the patient's view id, so it can show that video.
        val floatIntent = shadowOf(activity).nextStartedService
        assertEquals(FloatVideoWindowService::class.java.name, floatIntent.component!!.className)
        assertEquals("pat_20020", floatIntent.getStringExtra("KEY_SHOW_USER_ID"))

        // Creates the service and delivers the start command that the activity sent.
        val service = Robolectric.buildService(FloatVideoWindowService::class.java, floatIntent).create().startCommand(0, 1).get()
        // Picks, among the views the service added to the window manager, the one that contains
        // float_videoview.
        val overlay = org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowWindowManagerImpl>(service.getSystemService(android.content.Context.WINDOW_SERVICE)).views
            .first { it.findViewById<View>(R.id.float_videoview) != null }
        // The patient's video view now sits inside the floating window's float_videoview.
        assertSame(overlay.findViewById<TXCloudVideoView>(R.id.float_videoview), patientVideo.parent)

        // Returning to the screen must stop the floating service and move the patient's video back
        // into its remote view.
        controller.pause().stop().restart().start().resume()
        assertEquals(FloatVideoWindowService::class.java.name, shadowOf(activity).nextStoppedService.component!!.className)
        assertSame(TrtcStandIn.record().remoteViews["pat_2002"], patientVideo.parent)
    }

    @Test
    fun beingForcedOfflineLeavesTheRoomForTheLoginScreen() {
        val (_, controller) = enterCall()
        val activity = controller.get()

        // Sends the forced-offline action, which the activity is expected to receive while in the
        // call.
        app.sendBroadcast(Intent("android.intent.action.dsldoctor.ACTION_IM_FORCE_OFFLINE"))
        waitUntil("leaving the room") { activity.isFinishing }

        // The room is left exactly once.
        assertEquals(1, TrtcStandIn.record().exitRoomCount)
        assertEquals("您的账号已在其余地方登录！", ShadowToast.getTextOfLatestToast())
        val login = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Flags are compared exactly, so the login intent carries only NEW_TASK and CLEAR_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
    }

    @Test
    fun endingTheCallCompletesTheOrderAndLeavesTheRoom() {
        val (id, controller) = enterCall()
        val activity = controller.get()

        activity.findViewById<View>(R.id.complete).performClick()
        // Idles the looper so the confirm dialog's fragment transaction commits before it is
        // looked up by tag.
        shadowOf(activity.mainLooper).idle()
        val confirm = activity.supportFragmentManager.findFragmentByTag("YesOrNoDialog") as DialogFragment
        confirm.dialog!!.window!!.decorView.findViewById<View>(R.id.positive).performClick()
        waitUntil("the call to end") { activity.isFinishing }

        // The test expects backend status 5 for the order once the call is ended.
        assertEquals(5, order(id).get("status").asInt)
        assertEquals("提交结束问诊成功.", ShadowToast.getTextOfLatestToast())
        assertTrue(!TrtcStandIn.isInRoom())
    }

    @Test
    fun backMinimisesTheCallToTheCallingWindow() {
        val (id, controller) = enterCall()
        val activity = controller.get()

        // Back does not leave the room. It starts WindowShowService with window type 2, the order
        // id and the room id as an Int.
        activity.onBackPressed()

        val window = shadowOf(activity).nextStartedService
        assertEquals(WindowShowService::class.java.name, window.component!!.className)
        assertEquals(2, window.getIntExtra("KEY_WINDOW_TYPE", 0))
        assertEquals(id, window.getLongExtra("KEY_ORDERID", 0))
        assertEquals(order(id).get("roomId").asString.toInt(), window.getIntExtra("KEY_ROOMID", 0))
        assertTrue(TrtcStandIn.isInRoom())
    }

    @Test
    fun aSecondCallAfterAFinishedOneReachesNoFinishedScreen() {
        // Signs in as the consultation tests do and routes backend notices through IM, so the
        // second acceptance produces a notice.
        ConsultationTestSupport.signIn()
        ConsultationTestSupport.deliverNoticesThroughIm()
        val (_, first) = enterCall()
        // The first call is fully destroyed before the second order is created.
        first.pause().stop().destroy()

        // The second order's "doctorCall" notice arrives as that call is accepted.
        enterCall()
        assertTrue(TrtcStandIn.isInRoom())
    }

    @Test
    fun theRoomExtraIsChecked() {
        // No KEY_ROOM_ID. Only create() runs, and it alone must show the error toast and finish.
        val noRoom = Robolectric.buildActivity(VideoAdvisoryActivity::class.java,
            Intent(app, VideoAdvisoryActivity::class.java).putExtra("KEY_ORDER_ID", 880004L)).create()
        assertEquals("错误房间号!", ShadowToast.getTextOfLatestToast())
        assertTrue(noRoom.get().isFinishing)
        // Destroys the finished activity before a second activity is built in the same test.
        noRoom.destroy()

        val (_, controller) = enterCall()
        // A new intent with another room id is delivered to the activity already in a call. After
        // idling, a WarnDialog fragment must be shown.
        controller.newIntent(Intent(app, VideoAdvisoryActivity::class.java).putExtra("KEY_ROOM_ID", "1"))
        shadowOf(controller.get().mainLooper).idle()
        assertTrue(controller.get().supportFragmentManager.findFragmentByTag("WarnDialog") != null)
    }
}
