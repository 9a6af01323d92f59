package com.vellalor.doctorplus.widget.tencentim.modules.chat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMValueCallBack
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.util.DebugLog
import com.vellalor.doctorplus.widget.tencentim.modules.chat.base.ChatInfo
import com.vellalor.doctorplus.widget.tencentim.modules.chat.layout.input.InputLayout
import com.vellalor.doctorplus.widget.tencentim.modules.chat.layout.message.MessageListAdapter
import com.vellalor.doctorplus.widget.tencentim.modules.message.MessageInfo
import com.vellalor.doctorplus.widget.tencentim.modules.message.MessageInfoUtil

/**
 * The chat with one patient over Tencent IM: the message list above the [inputLayout]. Once
 * [initDefault] has run and [chatInfo] names the conversation, it shows that conversation's
 * messages, adds the patient's new ones as they arrive, and sends what the doctor types or picks.
 * [exitChat] stops listening.
 */
class ChatLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), TIMMessageListener {

    val inputLayout: InputLayout
    private val messageList: RecyclerView
    private val messageAdapter = MessageListAdapter(null)
    private var conversation: TIMConversation? = null

    /** The conversation shown; setting it loads its messages. */
    var chatInfo: ChatInfo? = null
        set(value) {
            // Setting null keeps the current conversation, because loadChatMessages returns
            // without looking one up.
            field = value
            loadChatMessages()
        }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.layout_chat, this, true)
        inputLayout = findViewById(R.id.chat_input_layout)
        messageList = findViewById(R.id.chat_message_layout)
    }

    /** Sets up the list and the input and starts listening for new messages. */
    fun initDefault() {
        // Guarded so that a second call doesn't replace the adapter and drop its rows.
        if (messageList.adapter == null) {
            messageList.layoutManager = LinearLayoutManager(context)
            messageList.adapter = messageAdapter
        }
        inputLayout.messageHandler = { sendMessage(it, false) }
        TIMManager.getInstance().addMessageListener(this)
    }

    /**
     * Sends [msg] in the current conversation and shows it; with [retry] the message is already
     * in the list (a failed one sent again) and is not added twice.
     */
    fun sendMessage(msg: MessageInfo, retry: Boolean) {
        // Before a conversation is loaded, nothing is sent or shown.
        val conversation = conversation ?: return
        // The message is listed before the SDK answers. A failure only toasts, and the row stays
        // for a retry.
        if (!retry) {
            messageAdapter.addData(listOf(msg))
            scrollToEnd()
        }
        conversation.sendMessage(msg.timMessage, object : TIMValueCallBack<TIMMessage> {
            override fun onError(code: Int, desc: String?) {
                DebugLog.e("sendMessage failed: $code $desc")
                Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(t: TIMMessage?) {
                // The sent message's timestamp replaces the local one. A null message keeps it.
                msg.msgTime = t?.timestamp() ?: msg.msgTime
            }
        })
    }

    /** Stops listening for new messages and forgets the conversation. */
    fun exitChat() {
        TIMManager.getInstance().removeMessageListener(this)
        // Once this is null, sendMessage does nothing and onNewMessages matches no conversation.
        conversation = null
    }

    override fun onNewMessages(msgs: MutableList<TIMMessage>?): Boolean {
        val info = chatInfo ?: return false
        msgs?.forEach { msg ->
            val conv = msg.conversation ?: return@forEach
            // The type and peer must match chatInfo, and the conversation must be the very object
            // loaded for it. Messages of other chats are left alone.
            if (conv.type == info.type && conv.peer == info.id && conv === conversation) {
                MessageInfoUtil.timMessage2MessageInfo(msg)?.let {
                    messageAdapter.addData(listOf(it))
                    scrollToEnd()
                }
                // A matching message is marked read even when its kind isn't shown.
                conv.setReadMessage(msg, null)
            }
        }
        // Other listeners (the screens' notice handlers) still get the messages.
        return false
    }

    private fun loadChatMessages() {
        val info = chatInfo ?: return
        val conv = TIMManager.getInstance().getConversation(info.type, info.id)
        conversation = conv
        // At most MESSAGE_PAGE (20) messages are loaded, and nothing here loads earlier ones.
        conv.getMessage(MESSAGE_PAGE, null, object : TIMValueCallBack<List<TIMMessage>> {
            override fun onError(code: Int, desc: String?) {
                DebugLog.e("getMessage failed: $code $desc")
            }

            override fun onSuccess(t: List<TIMMessage>?) {
                // An answer for a conversation replaced since then, by a new chatInfo or exitChat,
                // is dropped.
                if (conversation !== conv) return
                // The history comes newest first; the list shows it oldest first.
                val list = t.orEmpty().reversed().mapNotNull { MessageInfoUtil.timMessage2MessageInfo(it) }
                messageAdapter.setNewData(list.toMutableList())
                scrollToEnd()
                conv.setReadMessage(null, null)
            }
        })
    }

    private fun scrollToEnd() {
        // Skipped on an empty list, where the last position would be -1.
        if (messageAdapter.itemCount > 0) messageList.scrollToPosition(messageAdapter.itemCount - 1)
    }

    companion object {
        private const val MESSAGE_PAGE = 20
    }
}
