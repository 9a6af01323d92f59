package com.vellalor.doctorplus.ui.chatinquiry

import android.app.Dialog
import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import org.robolectric.RuntimeEnvironment
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.ui.chatinquiry.detail.ChatinquiryDetailActivity
import com.vellalor.doctorplus.ui.chatinquiry.detail.ChatinquiryDetailRepository
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.OrderRequestBean
import com.vellalor.doctorplus.ui.consultation.ConsultationTestSupport
import com.vellalor.doctorplus.widget.tencentim.modules.chat.layout.message.MessageListAdapter
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/** Helpers of the chat tests: opening an order's chat, its dialogs, and what the chat shows and sent. */
object ChatTestSupport {

    /** Opens the chat of [orderId] as an order of the consultation lists does, its detail loaded. */
    fun openChat(orderId: Long): ChatinquiryDetailActivity {
        // The order id travels under KEY_ORDER_ID, the same extra a waiting row puts when clicked,
        // so the chat loads the order as it does from the list.
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatinquiryDetailActivity::class.java)
            .putExtra(ChatinquiryDetailActivity.KEY_ORDER_ID, orderId)
        val activity = Robolectric.buildActivity(ChatinquiryDetailActivity::class.java, intent).setup().get()
        // The tests read buttons and the tip, which follow the order's detail, so only a SUCCESS
        // status ends the wait, not any answer.
        waitUntil("the order's detail") { activity.mViewModel.orderDetailResponse.value?.status == Status.SUCCESS }
        return activity
    }

    /** A new order of the patient that the doctor has accepted. */
    fun runningOrder(patientId: Long): Long {
        val id = ConsultationTestSupport.newOrder(patientId)
        // Accepting goes through the repository and awaits its answer, so the order is running
        // before a chat is opened on it.
        TestBackend.await(ChatinquiryDetailRepository().postAcceptOrder(OrderRequestBean(id.toString())))
        return id
    }

    /** The shown dialog of the fragment tagged [tag]. */
    fun dialog(activity: ChatinquiryDetailActivity, tag: String): Dialog {
        // Runs the posted transaction that shows the dialog; without it findFragmentByTag gives
        // null and the cast throws.
        ShadowLooper.idleMainLooper()
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireDialog()
    }

    /** The row of the dialog's list at [position], laid out. */
    fun dialogRow(dialog: Dialog, position: Int): View {
        // Rows are bound only by a layout pass; without it findViewHolderForAdapterPosition gives
        // null and the !! throws.
        ConsultationTestSupport.layOut(dialog.window!!.decorView)
        return dialog.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The contents (text, or an image's path) of the messages the chat shows. */
    fun shownMessages(activity: ChatinquiryDetailActivity): List<String> =
        (activity.findViewById<RecyclerView>(R.id.chat_message_layout).adapter as MessageListAdapter).data.map { it.content }

    /** The newest message of the doctor's conversation with the patient [patientImId]. */
    fun lastSent(patientImId: String): TIMMessage? =
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, patientImId).lastMsg?.takeIf { it.isSelf }
}
