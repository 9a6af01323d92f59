/*
 * Shows a vertical RecyclerView backed by MessageAdapter and fills it with four empty strings, so
 * four identical item_message rows appear. The view model is never observed, and both item clicks
 * and view clicks run empty handlers.
 */
package com.vellalor.doctorplus.ui.home.message

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.ui.home.message.adapter.MessageAdapter

class MessageFragment : BaseFragment<MessageViewModel>() {
    private lateinit var messageAdapter: MessageAdapter
    companion object {
        fun onNewInstance(): MessageFragment {
            return MessageFragment()
        }
    }

    override fun getContentViewId(): Int = R.layout.fragment_message

    override fun isShareViewModel(): Boolean = false

    override fun subscribeUi(viewModel: MessageViewModel) {

    }


    override fun initView() {
        with(requireView().findViewById<RecyclerView>(R.id.recyclerview)){
            this.layoutManager = LinearLayoutManager(activity)
        }
        // The adapter starts with no list; its rows come from the setNewData call after it is
        // attached.
        messageAdapter = MessageAdapter(null)
        messageAdapter.setOnItemClickListener { _, _, _ ->  }
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = messageAdapter
        messageAdapter.setNewData(listOf("","","",""))
    }

    override fun onClick(v: View?) {

    }

}
