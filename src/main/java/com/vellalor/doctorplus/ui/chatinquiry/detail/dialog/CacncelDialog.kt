/*
 * Lets the user pick one of four preset cancel reasons and type extra text, then reports both to
 * the listener on confirm. Tapping the selector row reveals the reason list. Picking a reason
 * shows its label in the tip view, stores its index 0–3 in cancelType and hides the list again.
 * The negative button closes without reporting.
 */
package com.vellalor.doctorplus.ui.chatinquiry.detail.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.vellalor.doctorplus.R

class CacncelDialog : DialogFragment() {

    /**
     * Set through the setter. When it is null, confirming only dismisses.
     */
    private var onCacncelDialogClickListener: OnCacncelDialogClickListener? = null

    fun setOnCacncelDialogClickListener(listener: OnCacncelDialogClickListener) {
        onCacncelDialogClickListener = listener
    }

    /**
     * Index of the chosen reason. It starts at 0, so confirming without a pick reports 0 whatever
     * the tip view shows from the layout.
     */
    private var cancelType = 0



    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext())
        val view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_cancel_order, null, false)
        val layoutSelect = view.findViewById<LinearLayout>(R.id.layout_select)
        view.findViewById<LinearLayout>(R.id.layout_want_select).setOnClickListener {
            layoutSelect.visibility = View.VISIBLE
        }
        val tipView = view.findViewById<TextView>(R.id.tip_view)
        val editReason = view.findViewById<EditText>(R.id.edit_reason)
        // Each reason row writes its index and label, then collapses the list. Tapping reason3,
        // for example, gives cancelType 2 and the label 当前繁忙.
        view.findViewById<TextView>(R.id.reason1).setOnClickListener {
            cancelType = 0
            tipView.text = "等待时间太长"
            layoutSelect.visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.reason2).setOnClickListener {
            cancelType = 1
            tipView.text = "有其他紧急事情要处理"
            layoutSelect.visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.reason3).setOnClickListener {
            cancelType = 2
            tipView.text = "当前繁忙"
            layoutSelect.visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.reason4).setOnClickListener {
            cancelType = 3
            tipView.text = "其他"
            layoutSelect.visibility = View.GONE
        }


        view.findViewById<TextView>(R.id.negative).setOnClickListener {
            dismiss()
        }

        // The typed reason is sent as is, even when empty, together with the last picked index,
        // and the dialog then closes.
        view.findViewById<TextView>(R.id.positive).setOnClickListener {
            onCacncelDialogClickListener?.onPositive(cancelType, editReason.text.toString())
            dismiss()
        }

        dialog.setContentView(view)

        return dialog
    }


    companion object {

        /**
         * Creates the dialog with no arguments. The listener is attached afterwards through
         * setOnCacncelDialogClickListener.
         */
        fun onNewInstance(): CacncelDialog {
            val dialog = CacncelDialog()
            return dialog
        }
    }

    interface OnCacncelDialogClickListener {
        fun onPositive(cancelType: Int, reason: String)
    }
}
