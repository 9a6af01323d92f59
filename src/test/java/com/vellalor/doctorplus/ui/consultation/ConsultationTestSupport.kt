package com.vellalor.doctorplus.ui.consultation

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.standin.ImStandIn
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.ui.home.HomeRepository
import org.robolectric.shadows.ShadowLooper

/**
 * Small helpers of the consultation and chat tests: signing the seed doctor in to the backend
 * and the IM stand-ins, the server's notices delivered through IM as the app receives them,
 * fresh orders, and reading lists and the backend's state.
 */
object ConsultationTestSupport {

    const val DOCTOR_ID = 1001L
    /**
     * The ids of the seed doctor in the backend; lastSent and the listener checks rely on them.
     */
    const val DOCTOR_IM_ID = "doc_1001"

    /** Signs the seed doctor in (token stored), online, and logged in to the IM stand-in. */
    fun signIn() {
        // Backend sign-in first, so the online call carries the token, then IM login.
        TestBackend.signIn()
        TestBackend.await(HomeRepository().postSetOnline(true))
        TIMManager.getInstance().login(DOCTOR_IM_ID, ImStandIn.userSigFor(DOCTOR_IM_ID), null)
        // Runs the IM login's callbacks posted to the main looper.
        ShadowLooper.idleMainLooper()
    }

    /** The backend's "administrator" notices reach the app through the IM stand-in, as on a phone. */
    fun deliverNoticesThroughIm() {
        // Every notice the backend sends becomes a custom IM message from the notice's sender.
        TestBackend.server.setNoticeSink { from, json -> ImStandIn.deliver(from, ImStandIn.customMessage(json)) }
    }

    /** Undoes [signIn] and [deliverNoticesThroughIm]. */
    fun reset() {
        // A null sink stops the delivery, so later tests see no notices.
        TestBackend.server.setNoticeSink(null)
        ImStandIn.reset()
    }

    /** A new waiting order of the patient to the seed doctor (type 1 chat, 2 video). */
    fun newOrder(patientId: Long, type: Int = 1): Long = TestBackend.server.newWaitingOrder(DOCTOR_ID, patientId, type)

    /** The order as the backend holds it now. */
    fun order(id: Long): JsonObject = TestBackend.server.stateSnapshot().getAsJsonArray("orders")
        .map { it as JsonObject }.first { it["id"].asLong == id }

    /**
     * Reads a fresh snapshot on each call.
     */
    fun orderStatus(id: Long): Int = order(id)["status"].asInt

    /** The seed doctor's phrases in the backend's state. */
    fun phrases(): List<String> = TestBackend.server.stateSnapshot().getAsJsonArray("phrases")
        .map { it as JsonObject }
        .filter { it["doctorId"].asLong == 0L || it["doctorId"].asLong == DOCTOR_ID }
        .map { it["phrase"].asString }

    /** The message listeners that the app has left registered with the IM stand-in. */
    fun imListeners(): List<*> = TIMManager::class.java.getDeclaredField("messageListeners")
        .apply { isAccessible = true }.get(TIMManager.getInstance()) as List<*>

    /** Lays out [view] at a phone's size, so lists bind their rows. */
    fun layOut(view: View) {
        // Exact 1080 by 1920; a view never measured has no size and binds no rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    /** Scrolls [list] to its last row and lays it out, so its adapter binds that row. */
    fun scrollToEnd(list: RecyclerView) {
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        layOut(list.rootView)
    }
}
