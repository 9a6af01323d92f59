package com.vellalor.doctorplus.widget.tencentim.modules.chat.layout.input

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.widget.tencentim.modules.chat.layout.inputmore.CustomInputMoreFragment
import com.vellalor.doctorplus.widget.tencentim.modules.message.MessageInfo
import com.vellalor.doctorplus.widget.tencentim.modules.message.MessageInfoUtil

/**
 * The input bar of the chat: the common-phrase entry (send_phrase, wired by the screen), the text
 * field with its send button, and the "more" button that opens the panel of
 * CustomInputMoreFragment (picture, prescription, prescription history). What the doctor sends
 * goes to [messageHandler], which the ChatLayout sets.
 */
class InputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** Sends a built message; set by the ChatLayout. */
    var messageHandler: ((MessageInfo) -> Unit)? = null

    private val textInput: EditText
    private val sendButton: Button
    private val moreButton: ImageView
    private val moreGroups: FrameLayout
    /**
     * Created the first time the panel opens, then reused.
     */
    private var moreFragment: CustomInputMoreFragment? = null
    /**
     * Kept so that a panel created after the listener was set still gets it.
     */
    private var moreClickListener: CustomInputMoreFragment.OnCustomInputMoreClickListener? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.layout_chat_input, this, true)
        textInput = findViewById(R.id.chat_message_input)
        sendButton = findViewById(R.id.send_btn)
        moreButton = findViewById(R.id.more_btn)
        moreGroups = findViewById(R.id.more_groups)

        // The send button shows only while there is text to send, in place of the more button.
        textInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only text counts as none and keeps the more button.
                val hasText = !s.isNullOrBlank()
                sendButton.visibility = if (hasText) View.VISIBLE else View.GONE
                moreButton.visibility = if (hasText) View.GONE else View.VISIBLE
            }
        })
        sendButton.setOnClickListener {
            val text = textInput.text.toString()
            // Blank text is not sent. Other text goes out as typed, untrimmed.
            if (text.isNotBlank()) {
                messageHandler?.invoke(MessageInfoUtil.buildTextMessage(text))
                // Clearing the field fires afterTextChanged, which brings the more button back.
                textInput.setText("")
            }
        }
        moreButton.setOnClickListener {
            if (moreGroups.visibility == View.VISIBLE) {
                moreGroups.visibility = View.GONE
            } else {
                // hideSoftInput also hides the panel. The next call shows it again, with the
                // keyboard closed.
                hideSoftInput()
                showMoreFragment()
            }
        }
    }

    /** The listener of the "more" panel's entries. */
    fun setOnMoreFragmentClick(listener: CustomInputMoreFragment.OnCustomInputMoreClickListener) {
        moreClickListener = listener
        // A panel that already exists gets the new listener too.
        moreFragment?.onCustomInputMoreClickListener = listener
    }

    /** Closes the keyboard and the "more" panel. */
    fun hideSoftInput() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(textInput.windowToken, 0)
        textInput.clearFocus()
        moreGroups.visibility = View.GONE
    }

    /** Sends the picture chosen at the local [path]. */
    fun notifyImageLocalPath(path: String) {
        messageHandler?.invoke(MessageInfoUtil.buildImageMessage(path))
        // The panel closes once a picture is sent.
        moreGroups.visibility = View.GONE
    }

    private fun showMoreFragment() {
        // The panel only opens when the context is a FragmentActivity.
        val activity = context as? FragmentActivity ?: return
        if (moreFragment == null) {
            moreFragment = CustomInputMoreFragment.onNewInstance().also {
                it.onCustomInputMoreClickListener = moreClickListener
                // The fragment is attached at once, even after the activity's state was saved, so
                // the panel is ready when it becomes visible.
                activity.supportFragmentManager.beginTransaction()
                    .replace(R.id.more_groups, it)
                    .commitNowAllowingStateLoss()
            }
        }
        moreGroups.visibility = View.VISIBLE
    }
}
