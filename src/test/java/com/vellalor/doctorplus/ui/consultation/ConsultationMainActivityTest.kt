/*
 * Exercises ConsultationMainActivity's pager pages, each holding a RecyclerView: waiting at 0,
 * running at 1, booked video at 2 and other at 3. open() builds the activity and stores it in the
 * activity field, which list, waitIds and marked read, so each test that uses them calls open()
 * first. list selects a page and polls until that page's RecyclerView can be found. Orders are
 * made in the backend through ConsultationTestSupport and the lists are polled until they show
 * them. The last test reads TIMManager's listener list to check that a destroyed screen is removed
 * from it.
 */
package com.vellalor.doctorplus.ui.consultation

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.chatinquiry.detail.ChatinquiryDetailActivity
import com.vellalor.doctorplus.ui.chatinquiry.detail.ChatinquiryDetailRepository
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.OrderRequestBean
import com.vellalor.doctorplus.ui.consultation.ConsultationTestSupport.imListeners
import com.vellalor.doctorplus.ui.consultation.ConsultationTestSupport.layOut
import com.vellalor.doctorplus.ui.consultation.ConsultationTestSupport.newOrder
import com.vellalor.doctorplus.ui.consultation.ing.adapter.ConsultationIngAdapter
import com.vellalor.doctorplus.ui.consultation.other.adapter.ConsultationOtherAdapter
import com.vellalor.doctorplus.ui.consultation.wait.adapter.ConsultationWaitAdapter
import com.vellalor.doctorplus.ui.videoinquiry.ing.adapter.VideoinquiryListAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * ConsultationMainActivity and its tabs against the backend and IM stand-ins: the waiting,
 * running, booked and other orders, the tabs' marks, and the notices and broadcasts that refresh
 * the waiting list.
 */
@RunWith(RobolectricTestRunner::class)
class ConsultationMainActivityTest {

    /**
     * Set by open(); as a lateinit property it throws if list, waitIds or marked reads it before
     * open().
     */
    private lateinit var activity: ConsultationMainActivity

    @Before
    fun signIn() = ConsultationTestSupport.signIn()

    @After
    fun reset() = ConsultationTestSupport.reset()

    private fun open(): ConsultationMainActivity =
        Robolectric.buildActivity(ConsultationMainActivity::class.java).setup().get().also { activity = it }

    /** The list of the page at [tab], shown first. */
    private fun list(tab: Int, id: Int): RecyclerView {
        // The page is selected first because its RecyclerView may not be found until that page is
        // shown.
        activity.findViewById<ViewPager>(R.id.viewpager).currentItem = tab
        waitUntil("page $tab") { activity.findViewById<RecyclerView>(id) != null }
        return activity.findViewById(id)
    }

    /**
     * Ids in the waiting list's adapter; each call also switches the pager back to page 0.
     */
    private fun waitIds() = (list(0, R.id.wait_recyclerview).adapter as ConsultationWaitAdapter).data.map { it.id }

    /**
     * A tab counts as marked when the unread dot in its custom view is visible; a missing tab or
     * custom view throws.
     */
    private fun marked(tab: Int) = activity.findViewById<TabLayout>(R.id.tablayout).getTabAt(tab)!!.customView!!
        .findViewById<ImageView>(R.id.item_unread_falg).visibility == View.VISIBLE

    @Test
    fun waitingOrdersShowTheirCountdownMarkTheirTabAndOpenTheirChat() {
        val id = newOrder(2006)
        open()
        // The order shows only once the waiting list has loaded it from the backend.
        waitUntil("the new order waiting") { id in waitIds() }
        assertTrue(marked(0))

        val list = list(0, R.id.wait_recyclerview)
        val position = waitIds().indexOf(id)
        // The row must be scrolled into view and laid out before findViewHolderForAdapterPosition
        // returns a holder for the !! below.
        list.scrollToPosition(position)
        layOut(list.rootView)
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        assertTrue(row.findViewById<TextView>(R.id.status_text).text.endsWith("后自动结束"))
        row.performClick()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ChatinquiryDetailActivity::class.java.name, next.component!!.className)
        // A click on the row opens the chat and passes the order id as KEY_ORDER_ID.
        assertEquals(id, next.getLongExtra(ChatinquiryDetailActivity.KEY_ORDER_ID, 0))
    }

    @Test
    fun aNewOrderNoticeThroughImRefreshesTheWaitingList() {
        // The sink is set before open(), so the notice about the order made below reaches the
        // activity through IM.
        ConsultationTestSupport.deliverNoticesThroughIm()
        open()
        // Waiting for the first load to finish means that the later order can only appear through
        // the notice.
        waitUntil("the waiting orders") { waitIds().isNotEmpty() }

        val id = newOrder(2007)

        waitUntil("the noticed order listed") { id in waitIds() }
    }

    @Test
    fun theRefreshBroadcastRefreshesTheWaitingList() {
        open()
        waitUntil("the waiting orders") { waitIds().isNotEmpty() }
        val id = newOrder(2008)

        // No notice sink is set here, so the new order reaches the list through the reload this
        // broadcast triggers.
        activity.sendBroadcast(Intent("android.intent.action.dsldoctor.ACTION_REFRESH_INQUIRY_COUNT"))

        waitUntil("the order listed after the broadcast") { id in waitIds() }
    }

    @Test
    fun anAcceptedOrderIsListedAsRunningNotWaiting() {
        val id = newOrder(2003)
        // Accepted before open(), so the first load already counts the order as running.
        TestBackend.await(ChatinquiryDetailRepository().postAcceptOrder(OrderRequestBean(id.toString())))
        open()

        val ing = list(1, R.id.ing_recyclerview)
        waitUntil("the accepted order running") { id in (ing.adapter as ConsultationIngAdapter).data.map { it.id } }
        assertTrue(marked(1))
        assertFalse(id in waitIds())
    }

    @Test
    fun otherOrdersLoadThePageAfterTheFirstWhenScrolledToTheEnd() {
        // Cancels 21 orders by the patient, so the other list holds more than one page of 20.
        repeat(21) { TestBackend.server.patientCancelOrder(newOrder(2004)) }
        open()

        val other = list(3, R.id.other_recyclerview)
        val adapter = other.adapter as ConsultationOtherAdapter
        waitUntil("the first page") { adapter.data.size == 20 }
        assertEquals("用户取消", adapter.data[0].statusDesc)

        // Binding the last row is what makes the list request the next page.
        ConsultationTestSupport.scrollToEnd(other)

        // Any count above 20 shows that the second page was appended.
        waitUntil("the second page") { adapter.data.size > 20 }
    }

    @Test
    fun bookedVideoConsultationsAreListedAndMarkTheirTab() {
        open()

        val book = list(2, R.id.book_recyclerview)
        // Consultations 880009 and 880010 already exist in the backend as booked video
        // consultations.
        waitUntil("the booked consultations") {
            (book.adapter as VideoinquiryListAdapter).data.map { it.id }.containsAll(listOf(880009L, 880010L))
        }
        assertTrue(marked(2))
    }

    @Test
    fun aChatOrderInTheRowOfAVideoOrderShowsItsCountdown() {
        val chat = newOrder(2005)
        // type = 2 makes a video order, which shares the waiting list with chat orders.
        val video = newOrder(2002, type = 2)
        open()
        waitUntil("both orders waiting") { waitIds().containsAll(listOf(chat, video)) }
        val list = list(0, R.id.wait_recyclerview)
        val adapter = list.adapter as ConsultationWaitAdapter
        val beans = adapter.data.associateBy { it.id }

        // The list refreshed: the chat order now takes the row that showed the video order.
        adapter.setNewData(mutableListOf(beans[video]!!))
        // Binding the video order first leaves the holder at position 0 in the video row's state.
        layOut(list.rootView)
        // Binding the chat order into the same holder checks that the countdown comes back and the
        // video block is hidden, not kept from the earlier bind.
        adapter.setNewData(mutableListOf(beans[chat]!!))
        layOut(list.rootView)

        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.layout_countdown).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.layout_can_video).visibility)
    }

    @Test
    fun aClosedScreenNoLongerListensToIm() {
        // The controller is kept so that the same instance can be destroyed and then looked up.
        val controller = Robolectric.buildActivity(ConsultationMainActivity::class.java).setup()
        assertTrue(controller.get() in imListeners())

        controller.pause().stop().destroy()

        // After destroy the same instance must be gone from TIMManager's message listeners.
        assertFalse(controller.get() in imListeners())
    }
}
