/*
 * Shows a panel of three tappable rows (send_pic, layout_rx and layout_rxhistory) inflated from
 * fragment_custom_inputmore. onViewCreated registers the fragment as their click handler, and
 * onClick forwards each click to the matching callback of the listener set from outside.
 */
package com.vellalor.doctorplus.widget.tencentim.modules.chat.layout.inputmore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.vellalor.doctorplus.R

class CustomInputMoreFragment : Fragment(), View.OnClickListener {

    var onCustomInputMoreClickListener: OnCustomInputMoreClickListener? = null

    companion object {
        fun onNewInstance() : CustomInputMoreFragment {
            return CustomInputMoreFragment()
        }
    }

    interface OnCustomInputMoreClickListener {
        fun onSendPicClick()
        fun onRxClick()
        fun onRxHistoryClick()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_custom_inputmore, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.send_pic).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_rx).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_rxhistory).setOnClickListener(this)
    }

    /**
     * requireView throws if this is called before the view is created or after it is destroyed;
     * the nullable lookup only covers a layout that lacks more_rx_text.
     */
    fun changeMoreFragmentRxText() {
        val view: TextView? = requireView().findViewById(R.id.more_rx_text)
        view?.text = "看处方"
    }

    /**
     * Clicks are dropped until a listener is assigned, and ids other than the three rows fall
     * through the when with no effect.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.send_pic -> onCustomInputMoreClickListener?.onSendPicClick()
            R.id.layout_rx -> onCustomInputMoreClickListener?.onRxClick()
            R.id.layout_rxhistory -> onCustomInputMoreClickListener?.onRxHistoryClick()
        }
    }

}
